/*
 * Holds a handle to a native marker record: latitude and longitude as double, altitude as float,
 * an int and a long, and three text fields. Each field is set or read through its own native call,
 * with nothing stored in Java. TrackRemarkFile returns these as owning wrappers and writes them by
 * raw handle. release() and finalize() free the record once.
 */
package com.garnovex.southcxxlib.utility;

public class TrackRemarkNode {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public TrackRemarkNode() {
    this(southutilityJNI.new_TrackRemarkNode(), true);
  }

  protected TrackRemarkNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  /**
   * Maps null to handle 0 instead of throwing. Both write paths in TrackRemarkFile depend on this
   * for a null argument.
   */
  protected static long getNativeHandle(TrackRemarkNode obj) {
    return (obj == null) ? 0 : obj.swigNativePtr;
  }

  /**
   * Drops ownership before deleting and zeroes the handle, so a second call does nothing.
   */
  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_TrackRemarkNode(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public void setLabel(String value) {
    // The String is passed straight to native code. No copy is kept on the Java side.
    southutilityJNI.TrackRemarkNode_label_set(swigNativePtr, this, value);
  }

  public void setLatitude(double value) {
    southutilityJNI.TrackRemarkNode_latitude_set(swigNativePtr, this, value);
  }

  public void setAltitude(float value) {
    // Altitude here is float, unlike the double altitude in TrackNode. A value such as 1234.5678
    // keeps only about seven significant digits.
    southutilityJNI.TrackRemarkNode_altitude_set(swigNativePtr, this, value);
  }

  public void setIType(int value) {
    southutilityJNI.TrackRemarkNode_iType_set(swigNativePtr, this, value);
  }

  public void setLTime(long value) {
    // Passes the 64-bit long unchanged.
    southutilityJNI.TrackRemarkNode_lTime_set(swigNativePtr, this, value);
  }

  public double getLatitude() {
    return southutilityJNI.TrackRemarkNode_latitude_get(swigNativePtr, this);
  }

  public void setPhoto(String value) {
    southutilityJNI.TrackRemarkNode_photo_set(swigNativePtr, this, value);
  }

  public void setLongitude(double value) {
    southutilityJNI.TrackRemarkNode_longitude_set(swigNativePtr, this, value);
  }

  public double getLongitude() {
    return southutilityJNI.TrackRemarkNode_longitude_get(swigNativePtr, this);
  }

  public void setRemark(String value) {
    southutilityJNI.TrackRemarkNode_remark_set(swigNativePtr, this, value);
  }

  public String getRemark() {
    return southutilityJNI.TrackRemarkNode_remark_get(swigNativePtr, this);
  }

  public float getAltitude() {
    return southutilityJNI.TrackRemarkNode_altitude_get(swigNativePtr, this);
  }

  public String getLabel() {
    return southutilityJNI.TrackRemarkNode_label_get(swigNativePtr, this);
  }

  public String getPhoto() {
    return southutilityJNI.TrackRemarkNode_photo_get(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

}
