/*
 * Wraps a native positioning object behind a long address: each method forwards that address, the
 * proxy itself and its arguments to a static entry in xpvtlibJNI and returns whatever comes back.
 * Results are delivered through an xPVTOutputListener registered with RegxPVTOutputListener, not
 * through return values. The native object is freed at most once, in delete or at finalization,
 * and only when this wrapper owns it.
 */
package com.quavera.xpos;

public class CxPVTPosition {
    /**
     * Native address of the wrapped object; it is zero after delete, and any later method call
     * then passes zero to native code.
     */
    public long swigCPtr;
    /**
     * True only when this wrapper must free the native object; the no-argument constructor sets
     * it, while wrappers around a borrowed pointer pass false.
     */
    public boolean swigCMemOwn;

    public CxPVTPosition(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public CxPVTPosition() {
        this(xpvtlibJNI.new_CxPVTPosition(), true);
    }

    public static long getCPtr(CxPVTPosition obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Synchronized and idempotent: clearing the ownership flag before the native free, and zeroing
     * the pointer after it, make a second call, including the one from finalize, do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                xpvtlibJNI.delete_CxPVTPosition(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public String GetVersion() {
        return xpvtlibJNI.CxPVTPosition_GetVersion(swigCPtr, this);
    }

    public boolean IsxPosSol() {
        return xpvtlibJNI.CxPVTPosition_IsxPosSol(swigCPtr, this);
    }

    /**
     * Only the listener's native address and the proxy are passed; this class stores no reference
     * to l, so the caller must keep it reachable or its finalizer frees its native side. A null l
     * passes address 0.
     */
    public void RegxPVTOutputListener(xPVTOutputListener l) {
        xpvtlibJNI.CxPVTPosition_RegxPVTOutputListener(swigCPtr, this, xPVTOutputListener.getCPtr(l), l);
    }

    public void SetLog(String log_dir) {
        xpvtlibJNI.CxPVTPosition_SetLog(swigCPtr, this, log_dir);
    }

    public void SetSatelliteSystem(boolean support_GPS, boolean support_BDS, boolean support_GLO, boolean support_GAL, boolean support_QZS) {
        xpvtlibJNI.CxPVTPosition_SetSatelliteSystem(swigCPtr, this, support_GPS, support_BDS, support_GLO, support_GAL, support_QZS);
    }

    public void SetxPVTParams(int satellites_num_threshold, int aged_time, int elmask, boolean is_rtk, boolean is_ppp) {
        xpvtlibJNI.CxPVTPosition_SetxPVTParams(swigCPtr, this, satellites_num_threshold, aged_time, elmask, is_rtk, is_ppp);
    }

    public void UnRegxPVTOutputListener() {
        xpvtlibJNI.CxPVTPosition_UnRegxPVTOutputListener(swigCPtr, this);
    }

    public void aa(byte[] btMessage, int nLength) {
        xpvtlibJNI.CxPVTPosition_aa(swigCPtr, this, btMessage, nLength);
    }

    public void bb(byte[] btMessage, int nLength) {
        xpvtlibJNI.CxPVTPosition_bb(swigCPtr, this, btMessage, nLength);
    }

    public boolean cc(String path_format, int year, int month) {
        return xpvtlibJNI.CxPVTPosition_cc(swigCPtr, this, path_format, year, month);
    }

    public boolean dd() {
        return xpvtlibJNI.CxPVTPosition_dd(swigCPtr, this);
    }

    public boolean ee() {
        return xpvtlibJNI.CxPVTPosition_ee(swigCPtr, this);
    }

    public boolean ff() {
        return xpvtlibJNI.CxPVTPosition_ff(swigCPtr, this);
    }

    public boolean gg(String path_format, int year) {
        return xpvtlibJNI.CxPVTPosition_gg(swigCPtr, this, path_format, year);
    }

    public void hh(byte[] btMessage, int nLength) {
        xpvtlibJNI.CxPVTPosition_hh(swigCPtr, this, btMessage, nLength);
    }

    public void ii(byte[] btMessage, int nLength, byte[] btKey, int nKeyLength) {
        xpvtlibJNI.CxPVTPosition_ii(swigCPtr, this, btMessage, nLength, btKey, nKeyLength);
    }

}
