/*
 * Exposes the native NAVFILE string and, through the constants interface, NULL and
 * RESPOND_BUFFER_MAX.
 */
package com.quavera.xpos;

public class xpvtlib implements xpvtlibConstants {
    public static String getNAVFILE() {
        return xpvtlibJNI.NAVFILE_get();
    }

}
