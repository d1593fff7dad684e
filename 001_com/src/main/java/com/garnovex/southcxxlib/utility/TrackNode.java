/*
 * Holds a handle to a native track point with three double fields, two float fields and one long
 * field. Each field is accessed through its own native call, and no value is kept in Java.
 * TrackFile reads these nodes through an owning wrapper and writes them by raw handle through
 * getNativeHandle. release() deletes the native point once.
 */
package com.garnovex.southcxxlib.utility;

public class TrackNode {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public TrackNode() {
    this(southutilityJNI.new_TrackNode(), true);
  }

  protected TrackNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  /**
   * Static so that it accepts null. A null node yields 0 instead of a NullPointerException. It is
   * protected, so only this package and subclasses can see the raw handle.
   */
  protected static long getNativeHandle(TrackNode obj) {
    return (obj == null) ? 0 : obj.swigNativePtr;
  }

  /**
   * Clears ownership before deleting and zeroes the handle, so later calls and finalize() do
   * nothing.
   */
  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_TrackNode(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public void setLatitude(double value) {
    southutilityJNI.TrackNode_latitude_set(swigNativePtr, this, value);
  }

  /**
   * Velocity and azimuth are float, which holds about seven significant digits, while the
   * coordinates are double.
   */
  public void setVelocity(float value) {
    southutilityJNI.TrackNode_velocity_set(swigNativePtr, this, value);
  }

  public void setITime(long value) {
    // Takes a 64-bit Java long and passes it unchanged to native code.
    southutilityJNI.TrackNode_iTime_set(swigNativePtr, this, value);
  }

  public double getLatitude() {
    return southutilityJNI.TrackNode_latitude_get(swigNativePtr, this);
  }

  public void setLongitude(double value) {
    southutilityJNI.TrackNode_longitude_set(swigNativePtr, this, value);
  }

  public void setAzimuth(float value) {
    southutilityJNI.TrackNode_azimuth_set(swigNativePtr, this, value);
  }

  public double getLongitude() {
    return southutilityJNI.TrackNode_longitude_get(swigNativePtr, this);
  }

  public void setAltitude(double value) {
    southutilityJNI.TrackNode_altitude_set(swigNativePtr, this, value);
  }

  public double getAltitude() {
    return southutilityJNI.TrackNode_altitude_get(swigNativePtr, this);
  }

  public long getITime() {
    return southutilityJNI.TrackNode_iTime_get(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

}
