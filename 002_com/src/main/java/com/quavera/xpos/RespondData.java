/*
 * Proxy for a native record holding a string Buffer and an int nLength; each getter and setter
 * reads or writes the native field through xpvtlibJNI, so nothing is cached in Java. Instances
 * built by the listener callbacks in xpvtlibJNI have no ownership, so their delete only forgets
 * the address and never frees the native record.
 */
package com.quavera.xpos;

public class RespondData {
    public long swigCPtr;
    public boolean swigCMemOwn;

    public RespondData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(RespondData obj) {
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
                xpvtlibJNI.delete_RespondData(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void setBuffer(String value) {
        xpvtlibJNI.RespondData_Buffer_set(swigCPtr, this, value);
    }

    public String getBuffer() {
        return xpvtlibJNI.RespondData_Buffer_get(swigCPtr, this);
    }

    public void setNLength(int value) {
        xpvtlibJNI.RespondData_nLength_set(swigCPtr, this, value);
    }

    public int getNLength() {
        return xpvtlibJNI.RespondData_nLength_get(swigCPtr, this);
    }

    public RespondData() {
        this(xpvtlibJNI.new_RespondData(), true);
    }

}
