/*
 * Posts and removes one status-bar notification that, when tapped, opens the stored context's own
 * class. The context is held only through a weak reference, so setActivity must be called first,
 * and both showNotification and cancelNotification do nothing once the reference is gone. The
 * notification is keyed by the fixed TAG string plus mTagid, so show and cancel must use the same
 * id to match. setParam supplies the icon, title and text beforehand.
 */
package com.zallerel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * 触发notification功能
 *
 * TAG：XJ
 */
public class XJNotificationExtend {
    private final String TAG = "XJ";
    private WeakReference<Context> mContextReference = null;
    private int mIcon = 0;
     /**
      * Notification id paired with TAG; defaults to 529 unless the two-argument setActivity
      * replaces it.
      */
     private int mTagid = 529;
    private String mTitle = "", mContent = "";;

    public XJNotificationExtend() {
    }

    public void setActivity(Context context) {
        if (null != mContextReference) {
            mContextReference.clear();
        }
        mContextReference = new WeakReference<Context>(context);
    }

    public void setActivity(Context context, int tag) {
        if (null != mContextReference) {
            mContextReference.clear();
        }
        mContextReference = new WeakReference<Context>(context);
        mTagid = tag;
    }

    public void setParam(int iconId, String title, String content) {
        mIcon = iconId;
        mTitle = title;
        mContent = content;
    }

    public Context getContext() {
        if (null == mContextReference) {
            return null;
        }
        return mContextReference.get();
    }

    /**
     * 触发notification
     */
    public void showNotification() {
        if (null == mContextReference || null == mContextReference.get()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // The explicit target is the context's runtime class; the MAIN action and LAUNCHER
        // category mirror a home-screen launch.
        Intent intent = new Intent(mContextReference.get(), mContextReference.get().getClass());
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        PendingIntent pIntent = PendingIntent.getActivity(mContextReference.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // API 16 and above build through Notification.Builder; older versions fill the bare
        // Notification through setLatestEventInfo, called by reflection, and any failure there is
        // only printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {    // Build.VERSION_CODES.JELLY_BEAN(Android 4.1 API 16)
            notification = new Notification.Builder(mContextReference.get()).setContentTitle(mTitle).setContentText(mContent).
                            setContentIntent(pIntent).setSmallIcon(mIcon).setWhen(System.currentTimeMillis()).setAutoCancel(false).build();
        } else {
            notification.icon = mIcon;
            Class clazz = notification.getClass();
            try {
                Method method_notify = clazz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                method_notify.invoke(notification, mContextReference.get(), mTitle, mContent, pIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Assigning flags replaces the builder's own flag bits: the result is ongoing, auto-cancel
        // on tap, and lights, whatever setAutoCancel said.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(TAG, mTagid, notification);
    }

    /**
     * 取消消息
     */
    public void cancelNotification() {
        if (null == mContextReference || null == mContextReference.get()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes only the notification matching the current TAG and mTagid pair.
        notificationManager.cancel(TAG, mTagid);
    }
}
