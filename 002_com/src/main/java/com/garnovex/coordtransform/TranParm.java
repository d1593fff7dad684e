/*
 * Wraps a native transform-parameter record behind a raw pointer. It holds a validity flag, three
 * offsets, three rotations and a scale. Every getter and setter hands the pointer and this object
 * to the JNI class, which reads or writes the native field. delete frees the record at most once,
 * and only when this object owns it.
 */
package com.garnovex.coordtransform;

public class TranParm {
  /**
   * Native address of the record. A value of 0 means there is none, either because delete has
   * already run or because it was never set.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected TranParm(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TranParm obj) {
    // A null wrapper becomes pointer 0 for JNI calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free, so a second delete or a later finalize does not
   * free again. The pointer is zeroed even when it was not owned, so accessors called after this
   * pass 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southCoordtransformJNI.delete_TranParm(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBValid(boolean value) {
    southCoordtransformJNI.TranParm_bValid_set(swigCPtr, this, value);
  }

  public boolean getBValid() {
    return southCoordtransformJNI.TranParm_bValid_get(swigCPtr, this);
  }

  public void setDbX(double value) {
    southCoordtransformJNI.TranParm_dbX_set(swigCPtr, this, value);
  }

  public double getDbX() {
    return southCoordtransformJNI.TranParm_dbX_get(swigCPtr, this);
  }

  public void setDbY(double value) {
    southCoordtransformJNI.TranParm_dbY_set(swigCPtr, this, value);
  }

  public double getDbY() {
    return southCoordtransformJNI.TranParm_dbY_get(swigCPtr, this);
  }

  public void setDbZ(double value) {
    southCoordtransformJNI.TranParm_dbZ_set(swigCPtr, this, value);
  }

  public double getDbZ() {
    return southCoordtransformJNI.TranParm_dbZ_get(swigCPtr, this);
  }

  public void setDbRotX(double value) {
    southCoordtransformJNI.TranParm_dbRotX_set(swigCPtr, this, value);
  }

  public double getDbRotX() {
    return southCoordtransformJNI.TranParm_dbRotX_get(swigCPtr, this);
  }

  public void setDbRotY(double value) {
    southCoordtransformJNI.TranParm_dbRotY_set(swigCPtr, this, value);
  }

  public double getDbRotY() {
    return southCoordtransformJNI.TranParm_dbRotY_get(swigCPtr, this);
  }

  public void setDbRotZ(double value) {
    southCoordtransformJNI.TranParm_dbRotZ_set(swigCPtr, this, value);
  }

  public double getDbRotZ() {
    return southCoordtransformJNI.TranParm_dbRotZ_get(swigCPtr, this);
  }

  public void setDbScl(double value) {
    southCoordtransformJNI.TranParm_dbScl_set(swigCPtr, this, value);
  }

  public double getDbScl() {
    return southCoordtransformJNI.TranParm_dbScl_get(swigCPtr, this);
  }

  public TranParm() {
    // Allocates a new native record and marks it owned (true), so delete or finalize will release
    // it.
    this(southCoordtransformJNI.new_TranParm(), true);
  }

}
