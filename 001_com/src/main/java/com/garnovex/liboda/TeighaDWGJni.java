/*
 * Java entry points to the native DWG library: the static block loads it once and only logs if it
 * is absent, after which any native call throws UnsatisfiedLinkError. The shown caller runs init,
 * open, read, close and finit in that order.
 */
package com.garnovex.liboda;

import android.util.Log;

import java.util.List;

public class TeighaDWGJni {
    static {
        try {
            System.loadLibrary("garnovex_liboda_jni");
        } catch(UnsatisfiedLinkError e) {
            Log.e("JNI", "WARNING: Could not load garnovex_liboda_jni.so");
        }
    }

    public static native boolean init();
    public static native boolean open(String filePath);
    public static native List<OdaDataBean> read();
    public static native boolean close();
    public static native boolean finit();
}
