/*
 * Callback object that native code calls back into: the default constructor creates the native
 * counterpart and connects it as a director, so native events reach the three On...RespondBack
 * methods through the static SwigDirector methods in xpvtlibJNI. Subclasses override those methods
 * to receive RespondData results, while the base versions forward to the native implementation.
 */
package com.quavera.xpos;

public class xPVTOutputListener {
    public long swigCPtr;
    public boolean swigCMemOwn;

    public xPVTOutputListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(xPVTOutputListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                xpvtlibJNI.delete_xPVTOutputListener(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void OnGNSSDecodeRespondBack(RespondData responddata) {
        xpvtlibJNI.xPVTOutputListener_OnGNSSDecodeRespondBack(swigCPtr, this, RespondData.getCPtr(responddata), responddata);
    }

    public void OnRTCMDecodeRespondBack(RespondData responddata) {
        xpvtlibJNI.xPVTOutputListener_OnRTCMDecodeRespondBack(swigCPtr, this, RespondData.getCPtr(responddata), responddata);
    }

    public void OnRTKRespondBack(RespondData responddata) {
        xpvtlibJNI.xPVTOutputListener_OnRTKRespondBack(swigCPtr, this, RespondData.getCPtr(responddata), responddata);
    }

    public xPVTOutputListener() {
        this(xpvtlibJNI.new_xPVTOutputListener(), true);
        // The final true requests a weak global reference, so native code alone does not keep this
        // listener alive.
        xpvtlibJNI.xPVTOutputListener_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public void swigDirectorDisconnect() {
        // Dropping ownership first makes delete zero the address without freeing the native
        // object.
        swigCMemOwn = false;
        delete();
    }

    /**
     * Both the Java flag and the native side are switched, so later delete calls stop freeing the
     * native object.
     */
    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        xpvtlibJNI.xPVTOutputListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
        swigCMemOwn = true;
        xpvtlibJNI.xPVTOutputListener_change_ownership(this, swigCPtr, true);
    }

}
