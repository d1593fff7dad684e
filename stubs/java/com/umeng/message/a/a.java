package com.umeng.message.a;

/** Stand-in: a push message (title e, text f, custom text l, builder id r). */
public class a {
    public String e;
    public String f;
    public String l;
    public int r;
}
