package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a;

/** Stand-in: the push message tracker (reports a message as handled). */
public class h {
    private static h tracker;

    public static synchronized h a(Context context) {
        if (tracker == null) {
            tracker = new h();
        }
        return tracker;
    }

    public void b(a message) {
    }
}
