/*
 * Finds the app's generated resource id classes by name through reflection and returns integer ids
 * from them by field name. The first call to a(Context) creates one shared instance from that
 * context's application context, and later calls return that same instance. Any class that cannot
 * be found stays null, and its message is passed to b.b.
 */
package com.umeng.a.a;

import android.content.Context;

public class d {
    /**
     * Passed as the first argument of every b.b call.
     */
    private static final String a = "com.umeng.a.a.d";
    private static d b_3;
    private static Class<?> d;
    private static Class<?> e = null;
    private static Class<?> f = null;
    private static Class<?> g = null;
    private static Class<?> h = null;
    private static Class<?> i = null;
    private static Class<?> j = null;
    private static Class<?> k = null;
    private Context c;

    private d(Context context) {
        this.c = context.getApplicationContext();
        try {
            e = Class.forName(this.c.getPackageName() + ".R$drawable");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            f = Class.forName(this.c.getPackageName() + ".R$layout");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            d = Class.forName(this.c.getPackageName() + ".R$id");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            g = Class.forName(this.c.getPackageName() + ".R$anim");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            h = Class.forName(this.c.getPackageName() + ".R$style");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            i = Class.forName(this.c.getPackageName() + ".R$string");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            j = Class.forName(this.c.getPackageName() + ".R$array");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
        try {
            k = Class.forName(this.c.getPackageName() + ".R$raw");
        } catch (ClassNotFoundException ex) {
            b.b(a, ex.getMessage());
        }
    }

    /**
     * Reads the named static int field. A null class throws IllegalArgumentException; any other
     * lookup failure, such as an unknown field name, returns -1 instead. getInt ignores its
     * argument for static fields.
     */
    private int a(Class<?> resClass, String field) {
        if (resClass == null) {
            b.b(a, "getRes(null," + field + ")");
            throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have added neccessary resources. Also make sure you have " + this.c.getPackageName() + ".R$* configured in obfuscation. field=" + field);
        }
        try {
            return resClass.getField(field).getInt(field);
        } catch (Exception ex) {
            b.b(a, "getRes(" + resClass.getName() + ", " + field + ")");
            b.b(a, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
            b.b(a, ex.getMessage());
            return -1;
        }
    }

    /**
     * The context is used only on the first call; later contexts are ignored.
     */
    public static d a(Context context) {
        if (b_3 == null) {
            b_3 = new d(context);
        }
        return b_3;
    }

    /**
     * Looks up a drawable id; b(String) does the same for raw resources.
     */
    public int a(String name) {
        return a(e, name);
    }

    public int b(String name) {
        return a(k, name);
    }
}
