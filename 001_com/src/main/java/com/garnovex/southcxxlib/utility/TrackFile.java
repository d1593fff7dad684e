/*
 * Wraps a native handle to a file of TrackNode records. createTrack or openTrack selects the file
 * by name, writeTrackNode passes a record to native code, and getTrackSize with getTrackNode reads
 * records back by position. close() and release() are separate steps: close() leaves the handle
 * set, and only release() deletes the native object.
 */
package com.garnovex.southcxxlib.utility;

public class TrackFile {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public TrackFile() {
    this(southutilityJNI.new_CTrackFile(), true);
  }

  protected TrackFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  public TrackNode getTrackNode(int pos) {
    // Each call returns a new owning TrackNode. Reading n positions therefore creates n wrappers,
    // and each must be released.
    return new TrackNode(southutilityJNI.CTrackFile_GetTrackNode(swigNativePtr, this, pos), true);
  }

  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_CTrackFile(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public void writeTrackNode(TrackNode trsTrackNode) {
    // getNativeHandle turns a null node into handle 0. The node object is passed as well, so it
    // stays reachable while native code reads it.
    southutilityJNI.CTrackFile_WriteTrackNode(swigNativePtr, this, TrackNode.getNativeHandle(trsTrackNode), trsTrackNode);
  }

  public boolean createTrack(String strTrackName) {
    return southutilityJNI.CTrackFile_CreateTrack(swigNativePtr, this, strTrackName);
  }

  public void close() {
    // Leaves swigNativePtr untouched, so release() is still needed afterwards.
    southutilityJNI.CTrackFile_Close(swigNativePtr, this);
  }

  public boolean openTrack(String strTrackName) {
    return southutilityJNI.CTrackFile_OpenTrack(swigNativePtr, this, strTrackName);
  }

  public int getTrackSize() {
    return southutilityJNI.CTrackFile_GetTrackSize(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

}
