/*
 * Holds the native entry points for every proxy in this package, plus the static methods that
 * native code calls back into. Instance entry points take the raw native address followed by the
 * proxy it came from; constructor entries return a new address, and delete entries take one.
 * Loading this class loads the native library and initializes the module, so every proxy, constant
 * and listener depends on that static block succeeding.
 */
package com.quavera.xpos;

public class xpvtlibJNI {
    public final static native long new_CxPVTPosition();

    public final static native void delete_CxPVTPosition(long jarg1);

    public final static native String CxPVTPosition_GetVersion(long jarg1, CxPVTPosition jarg1_);

    public final static native boolean CxPVTPosition_IsxPosSol(long jarg1, CxPVTPosition jarg1_);

    public final static native void CxPVTPosition_RegxPVTOutputListener(long jarg1, CxPVTPosition jarg1_, long jarg2, xPVTOutputListener jarg2_);

    public final static native void CxPVTPosition_SetLog(long jarg1, CxPVTPosition jarg1_, String jarg2);

    public final static native void CxPVTPosition_SetSatelliteSystem(long jarg1, CxPVTPosition jarg1_, boolean jarg2, boolean jarg3, boolean jarg4, boolean jarg5, boolean jarg6);

    public final static native void CxPVTPosition_SetxPVTParams(long jarg1, CxPVTPosition jarg1_, int jarg2, int jarg3, int jarg4, boolean jarg5, boolean jarg6);

    public final static native void CxPVTPosition_UnRegxPVTOutputListener(long jarg1, CxPVTPosition jarg1_);

    public final static native void CxPVTPosition_aa(long jarg1, CxPVTPosition jarg1_, byte[] jarg2, int jarg3);

    public final static native void CxPVTPosition_bb(long jarg1, CxPVTPosition jarg1_, byte[] jarg2, int jarg3);

    public final static native boolean CxPVTPosition_cc(long jarg1, CxPVTPosition jarg1_, String jarg2, int jarg3, int jarg4);

    public final static native boolean CxPVTPosition_dd(long jarg1, CxPVTPosition jarg1_);

    public final static native boolean CxPVTPosition_ee(long jarg1, CxPVTPosition jarg1_);

    public final static native boolean CxPVTPosition_ff(long jarg1, CxPVTPosition jarg1_);

    public final static native boolean CxPVTPosition_gg(long jarg1, CxPVTPosition jarg1_, String jarg2, int jarg3);

    public final static native void CxPVTPosition_hh(long jarg1, CxPVTPosition jarg1_, byte[] jarg2, int jarg3);

    public final static native void CxPVTPosition_ii(long jarg1, CxPVTPosition jarg1_, byte[] jarg2, int jarg3, byte[] jarg4, int jarg5);

    public final static native void xPVTOutputListener_OnGNSSDecodeRespondBack(long jarg1, xPVTOutputListener jarg1_, long jarg2, RespondData jarg2_);

    public final static native void xPVTOutputListener_OnRTCMDecodeRespondBack(long jarg1, xPVTOutputListener jarg1_, long jarg2, RespondData jarg2_);

    public final static native void xPVTOutputListener_OnRTKRespondBack(long jarg1, xPVTOutputListener jarg1_, long jarg2, RespondData jarg2_);

    /**
     * take_or_release true gives Java ownership of the native object and false gives it up;
     * xPVTOutputListener calls this after updating its own flag.
     */
    public final static native void xPVTOutputListener_change_ownership(xPVTOutputListener obj, long cptr, boolean take_or_release);

    /**
     * Links the native object at cptr to the Java listener obj so native callbacks dispatch to
     * obj; mem_own mirrors the proxy's ownership flag.
     */
    public final static native void xPVTOutputListener_director_connect(xPVTOutputListener obj, long cptr, boolean mem_own, boolean weak_global);

    public final static native long new_xPVTOutputListener();

    public final static native void delete_xPVTOutputListener(long jarg1);

    public final static native String RespondData_Buffer_get(long jarg1, RespondData jarg1_);

    public final static native int RespondData_nLength_get(long jarg1, RespondData jarg1_);

    public final static native void RespondData_Buffer_set(long jarg1, RespondData jarg1_, String jarg2);

    public final static native void RespondData_nLength_set(long jarg1, RespondData jarg1_, int jarg2);

    public final static native long new_RespondData();

    public final static native void delete_RespondData(long jarg1);

    public final static native String NAVFILE_get();

    public final static native int RESPOND_BUFFER_MAX_get();

    public final static native int NULL_get();

    /**
     * Runs once from the static block, right after the library loads and before any other native
     * call through this class.
     */
    public final static native void swig_module_init();

    // Callbacks invoked from native code for director dispatch
    public static void SwigDirector_xPVTOutputListener_OnGNSSDecodeRespondBack(xPVTOutputListener self, long responddata) {
        // A zero address becomes null, so overrides must accept a null RespondData; any other
        // address is wrapped without ownership, so the Java side never frees data it was handed.
        self.OnGNSSDecodeRespondBack((responddata == 0) ? null : new RespondData(responddata, false));
    }

    public static void SwigDirector_xPVTOutputListener_OnRTCMDecodeRespondBack(xPVTOutputListener self, long responddata) {
        // Same dispatch as the GNSS callback, routed to the RTCM override.
        self.OnRTCMDecodeRespondBack((responddata == 0) ? null : new RespondData(responddata, false));
    }

    public static void SwigDirector_xPVTOutputListener_OnRTKRespondBack(xPVTOutputListener self, long responddata) {
        // Same dispatch again, routed to the RTK override.
        self.OnRTKRespondBack((responddata == 0) ? null : new RespondData(responddata, false));
    }

    static {
        // On Android this looks up libxpvtlib.so; if the library is missing, the first use of this
        // class throws UnsatisfiedLinkError.
        System.loadLibrary("xpvtlib");
        swig_module_init();
    }

}
