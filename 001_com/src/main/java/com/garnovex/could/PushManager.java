/*
 * Wraps a push-service object in a singleton: getInstance stores the context and the object
 * returned by f.a, and every other method calls into that object. registerPushCallbacks installs
 * callbacks that log a string, toast message objects, build a custom notification layout and toast
 * clicks. setAlias and removeAlias make their calls on AsyncTask background threads and log only
 * success.
 */
package com.garnovex.could;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;
import com.umeng.message.a_2;
import com.umeng.message.f;
import com.umeng.message.h;
import com.umeng.message.i;
import com.umeng.message.j;

public class PushManager {

    /**
     * Assigned only by the first getInstance call, so calling any other method before it throws
     * NullPointerException.
     */
    private static f pushService;
    private static Context appContext;

    public static PushManager instance;

    /**
     * Keeps the first context exactly as passed, not its application context. Later calls ignore
     * their argument.
     */
    public static PushManager getInstance(Context context) {

        if (instance == null) {
            instance = new PushManager();
            appContext = context;
            pushService = f.a(appContext);
        }

        return instance;
    }

    public void startPush() {
        pushService.a();
        pushService.h();
    }

    public void setAlias(String userAlias, String type) {
        // Passing new Void[0] makes the varargs params the Void[] itself, so the cast in
        // doInBackground holds.
        new SetAliasTask(userAlias, type).execute(new Void[0]);
    }

    public void registerPushCallbacks() {
        pushService.a(true);
        pushService.a(new a_2() {
            @Override
            public void a(String deviceToken) {
                Log.i("Show", deviceToken);
            }
        });

        i messageHandler = new i() {

            @Override
            public void a(Context context, com.umeng.message.a.a uMessage) {
                // Posting to the main looper lets the toast be shown from whatever thread runs
                // this callback.
                Handler handler = new Handler(appContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        h.a(appContext).b(uMessage);
                        Toast.makeText(context, uMessage.l, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Notification b(Context context, com.umeng.message.a.a msg) {
                // Only r equal to 1 gets the custom layout, filled with e as title, f as text and
                // two icons from the inherited i and j methods. Every other value falls back to
                // the superclass.
                switch (msg.r) {
                    case 1:// 通知栏样式
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        notificationView.setTextViewText(R.id.notification_title, msg.e);
                        notificationView.setTextViewText(R.id.notification_text, msg.f);
                        notificationView.setImageViewBitmap(R.id.notification_large_icon, j(context, msg));
                        notificationView.setImageViewResource(R.id.notification_small_icon, i(context, msg));
                        builder.setContent(notificationView);
                        builder.setAutoCancel(true);

                        Notification notification = builder.build();
                        //set the notification's contentView
                        notification.contentView = notificationView;

                        return notification;
                    default:
                        return super.b(context, msg);
                }
            }
        };

        pushService.a(messageHandler);
        j clickHandler = new j() {
            @Override
            public void a(Context context, com.umeng.message.a.a uMessage) {
                Toast.makeText(context, uMessage.l, Toast.LENGTH_LONG).show();
            }
        };
        pushService.b(clickHandler);
    }

    public void removeAlias(String userAlias, String aliasType) {
        new RemoveAliasTask(userAlias, aliasType).execute(new Void[0]);
    }

    /**
     * A raw AsyncTask. doInBackground forwards to setAliasInBackground, and onPostExecute on the
     * main thread casts the result back to Boolean.
     */
    private class SetAliasTask extends AsyncTask {
        String alias;
        String aliasType;

        public SetAliasTask(String alias, String aliasType) {
            this.alias = alias;
            this.aliasType = aliasType;
        }

        protected Boolean setAliasInBackground(Void... params) {

            try {
                return pushService.a(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception yields false, so onPostExecute always receives a Boolean.
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            onAliasResult((Boolean) result);
        }

        protected void onAliasResult(Boolean isSuccess) {
            // Only TRUE is logged. False and null pass silently.
            if (Boolean.TRUE.equals(isSuccess)) {
                Log.i("Show", "alias was set successfully.");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return setAliasInBackground((Void[]) params);
        }
    }

    /**
     * Mirrors SetAliasTask but calls b instead of a. Failures are likewise not reported.
     */
    private class RemoveAliasTask extends AsyncTask {
        String alias;
        String aliasType;

        public RemoveAliasTask(String alias, String aliasType) {
            this.alias = alias;
            this.aliasType = aliasType;
        }

        protected Boolean removeAliasInBackground(Void... params) {

            try {
                return pushService.b(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            onRemoveAliasResult((Boolean) result);
        }

        protected void onRemoveAliasResult(Boolean isSuccess) {
            if (Boolean.TRUE.equals(isSuccess)) {
                Log.i("Show", "alias was set successfully.");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return removeAliasInBackground((Void[]) params);
        }
    }
}
