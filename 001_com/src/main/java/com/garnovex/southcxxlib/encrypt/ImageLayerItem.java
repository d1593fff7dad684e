/*
 * Holds a handle to a native record of two int and two double fields. Each field is read and
 * written through its own native accessor in southencryptJNI, and no copy is kept in Java, so a
 * getter returns whatever native code currently holds. The public constructor and
 * GcpFile.getImageLayerItem both produce owning wrappers. The release() and finalize() pair frees
 * the record once.
 */
package com.garnovex.southcxxlib.encrypt;

public class ImageLayerItem {
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public ImageLayerItem() {
    this(southencryptJNI.new_ImageLayerItem(), true);
  }

  /**
   * With cMemoryOwn false the native record is never deleted from Java.
   */
  protected ImageLayerItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  /**
   * Sets swigCMemOwn to false before the delete call and zeroes the handle after it, so repeated
   * calls do nothing.
   */
  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southencryptJNI.delete_ImageLayerItem(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public void setDxScale(double value) {
    // Writes straight into the native record.
    southencryptJNI.ImageLayerItem_dxScale_set(swigNativePtr, this, value);
  }

  public void setRowNumber(int value) {
    southencryptJNI.ImageLayerItem_nRowNumber_set(swigNativePtr, this, value);
  }

  public int getRowNumber() {
    return southencryptJNI.ImageLayerItem_nRowNumber_get(swigNativePtr, this);
  }

  public void setDyScale(double value) {
    southencryptJNI.ImageLayerItem_dyScale_set(swigNativePtr, this, value);
  }

  public void setColumnNumber(int value) {
    southencryptJNI.ImageLayerItem_nColumnNumber_set(swigNativePtr, this, value);
  }

  public int getColumnNumber() {
    return southencryptJNI.ImageLayerItem_nColumnNumber_get(swigNativePtr, this);
  }

  public double getDxScale() {
    return southencryptJNI.ImageLayerItem_dxScale_get(swigNativePtr, this);
  }

  public double getDyScale() {
    return southencryptJNI.ImageLayerItem_dyScale_get(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

}
