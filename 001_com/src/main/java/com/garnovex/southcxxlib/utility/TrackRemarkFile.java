/*
 * Wraps a native handle to a file of TrackRemarkNode records. createTrackRemark or openTrackRemark
 * selects the file by name, writeTrackRemarkNode passes one record to native code, and
 * getTrackRemarkSize with getTrackRemarkNode reads records by position. close() does not free the
 * native object, which only release() deletes.
 */
package com.garnovex.southcxxlib.utility;

public class TrackRemarkFile {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public TrackRemarkFile() {
    this(southutilityJNI.new_CTrackRemarkFile(), true);
  }

  protected TrackRemarkFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  public TrackRemarkNode getTrackRemarkNode(int pos) {
    // Wraps the returned handle as owning. Each call makes a new wrapper that must be released on
    // its own.
    return new TrackRemarkNode(southutilityJNI.CTrackRemarkFile_GetTrackRemarkNode(swigNativePtr, this, pos), true);
  }

  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_CTrackRemarkFile(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public void writeTrackRemarkNode(TrackRemarkNode trsTrackRemark) {
    // A null node becomes handle 0 through getNativeHandle. The node is also passed so it stays
    // reachable during the call.
    southutilityJNI.CTrackRemarkFile_WriteTrackRemarkNode(swigNativePtr, this, TrackRemarkNode.getNativeHandle(trsTrackRemark), trsTrackRemark);
  }

  public boolean createTrackRemark(String strTrackRemarkName) {
    return southutilityJNI.CTrackRemarkFile_CreateTrackRemark(swigNativePtr, this, strTrackRemarkName);
  }

  public void close() {
    southutilityJNI.CTrackRemarkFile_Close(swigNativePtr, this);
  }

  public boolean openTrackRemark(String strTrackRemarkName) {
    return southutilityJNI.CTrackRemarkFile_OpenTrackRemark(swigNativePtr, this, strTrackRemarkName);
  }

  public int getTrackRemarkSize() {
    return southutilityJNI.CTrackRemarkFile_GetTrackRemarkSize(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

}
