/*
 * Both values are read from the native library when this interface is initialized, which loads
 * xpvtlibJNI first.
 */
package com.quavera.xpos;

public interface xpvtlibConstants {
    static final int NULL = xpvtlibJNI.NULL_get();
    static final int RESPOND_BUFFER_MAX = xpvtlibJNI.RESPOND_BUFFER_MAX_get();
}
