package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a;

/** Stand-in: the push agent's notification click handler. */
public class j {
    public void a(Context context, a message) {
    }
}
