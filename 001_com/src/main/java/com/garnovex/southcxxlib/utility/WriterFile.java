/*
 * Wraps a native writer that opens a path with createFile, takes text through writeString or raw
 * bytes through writeBytes, and ends with closeFile. Both write paths return the native result
 * unchanged. closeFile() does not free the native object, which release() or finalize() deletes
 * once.
 */
package com.garnovex.southcxxlib.utility;

public class WriterFile {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public WriterFile() {
    this(southutilityJNI.new_CWriterFile(), true);
  }

  protected WriterFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_CWriterFile(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public boolean createFile(String filePath) {
    return southutilityJNI.CWriterFile_CreateFile(swigNativePtr, this, filePath);
  }

  public boolean writeBytes(byte[] buffer, int len) {
    // The length is passed separately from the array, and native code receives both as given.
    return southutilityJNI.CWriterFile_Write__SWIG_1(swigNativePtr, this, buffer, len);
  }

  public void closeFile() {
    // Leaves the handle set, so release() is still required.
    southutilityJNI.CWriterFile_CloseFile(swigNativePtr, this);
  }

  public boolean writeString(String lpBuffer) {
    return southutilityJNI.CWriterFile_Write__SWIG_0(swigNativePtr, this, lpBuffer);
  }

  @Override
  protected void finalize() {
    release();
  }

}
