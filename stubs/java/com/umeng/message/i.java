package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.a.a;

/** Stand-in: the push agent's message handler (message arrived, notification to show). */
public class i {
    public void a(Context context, a message) {
    }

    /** The notification to post; the stand-in has none of its own. */
    public Notification b(Context context, a message) {
        return null;
    }

    /** Small icon resource of a message's notification. */
    public int i(Context context, a message) {
        return context.getApplicationInfo().icon;
    }

    /** Large icon of a message's notification. */
    public Bitmap j(Context context, a message) {
        return null;
    }
}
