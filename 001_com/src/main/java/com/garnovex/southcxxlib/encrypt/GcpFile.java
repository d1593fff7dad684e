/*
 * Wraps one native object through a long handle and forwards every query to the static natives in
 * southencryptJNI, passing the handle and this wrapper together. The public constructor allocates
 * the native object and takes ownership of it. release() frees the object at most once and zeroes
 * the handle, and finalize() calls release() as a fallback. Passing this next to the handle keeps
 * the wrapper reachable for the length of each native call, so finalize() cannot free the object
 * while that call runs. getImageLayerItem returns a separate owning wrapper, which must be
 * released on its own.
 */
package com.garnovex.southcxxlib.encrypt;

public class GcpFile {
  /**
   * True while this wrapper must delete the native object. release() clears it before deleting, so
   * the object is not deleted a second time.
   */
  protected boolean swigCMemOwn;
  /**
   * Handle to the native object. A value of 0 means it was released.
   */
  private long swigNativePtr;

  public GcpFile() {
    this(southencryptJNI.new_CGcpFile(), true);
  }

  /**
   * Adopts a handle that native code has already made. With cMemoryOwn false, release() only
   * zeroes the handle and never deletes the object.
   */
  protected GcpFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  public ImageLayerItem getImageLayerItem(int imgindx) {
    // The item wrapper is built with ownership true, so releasing it deletes the native item.
    // Releasing this file object does not free items it has handed out.
    return new ImageLayerItem(southencryptJNI.CGcpFile_getImageLayerItem(swigNativePtr, this, imgindx), true);
  }

  /**
   * Being synchronized and guarded by the zero check, two threads, or a later finalize(), cannot
   * both reach the delete call.
   */
  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southencryptJNI.delete_CGcpFile(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public boolean openFile(String strfile) {
    return southencryptJNI.CGcpFile_openFile(swigNativePtr, this, strfile);
  }

  public boolean isEncrypt() {
    return southencryptJNI.CGcpFile_isEncrypt(swigNativePtr, this);
  }

  public boolean unEncrypt(String strfile) {
    return southencryptJNI.CGcpFile_unEncrypt(swigNativePtr, this, strfile);
  }

  public boolean isPlane() {
    return southencryptJNI.CGcpFile_isPlane(swigNativePtr, this);
  }

  public double getTopLeftX() {
    return southencryptJNI.CGcpFile_getTopLeftx(swigNativePtr, this);
  }

  public double getTopLeftY() {
    return southencryptJNI.CGcpFile_getTopLefty(swigNativePtr, this);
  }

  public int getImagePixelSizeX() {
    return southencryptJNI.CGcpFile_getImagePixelSizex(swigNativePtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }

  public int getImagePixelSizeY() {
    return southencryptJNI.CGcpFile_getImagePixelSizey(swigNativePtr, this);
  }

  public double getTotalXScale() {
    return southencryptJNI.CGcpFile_getTotalxScale(swigNativePtr, this);
  }

  public double getTotalYScale() {
    return southencryptJNI.CGcpFile_getTotalyScale(swigNativePtr, this);
  }

  public int getTilePixelSizeX() {
    return southencryptJNI.CGcpFile_getTilePixelSizex(swigNativePtr, this);
  }

  public int getTilePixelSizeY() {
    return southencryptJNI.CGcpFile_getTilePixelSizey(swigNativePtr, this);
  }

  public int getImageLayerSize() {
    return southencryptJNI.CGcpFile_getImageLayerSize(swigNativePtr, this);
  }

}
