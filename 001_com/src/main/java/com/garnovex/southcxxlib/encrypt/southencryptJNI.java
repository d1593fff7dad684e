/*
 * Declares the native entry points behind GcpFile and ImageLayerItem and loads their library when
 * the class initialises. Each instance function takes the raw handle first and the Java wrapper
 * second. Each new_ function returns a fresh handle that the caller owns, and each delete_
 * function frees one. The first call from either wrapper triggers the load, because calling a
 * static native initialises this class.
 */
package com.garnovex.southcxxlib.encrypt;

public class southencryptJNI {
  /**
   * The returned handle is owned by the caller and must reach delete_CGcpFile exactly once.
   */
  public final static native long new_CGcpFile();
  public final static native void delete_CGcpFile(long jarg1);
  /**
   * JNI binds these functions by class, package and method name, so renaming one here without the
   * matching native export causes UnsatisfiedLinkError at its first call.
   */
  public final static native boolean CGcpFile_openFile(long jarg1, GcpFile jarg1_, String jarg2);
  public final static native boolean CGcpFile_isEncrypt(long jarg1, GcpFile jarg1_);
  public final static native boolean CGcpFile_unEncrypt(long jarg1, GcpFile jarg1_, String jarg2);
  public final static native boolean CGcpFile_isPlane(long jarg1, GcpFile jarg1_);
  /**
   * Returns a new item handle. GcpFile wraps it as owning, so it must later go to
   * delete_ImageLayerItem.
   */
  public final static native long CGcpFile_getImageLayerItem(long jarg1, GcpFile jarg1_, int jarg2);
  public final static native double CGcpFile_getTopLeftx(long jarg1, GcpFile jarg1_);
  public final static native double CGcpFile_getTopLefty(long jarg1, GcpFile jarg1_);
  public final static native double CGcpFile_getTotalxScale(long jarg1, GcpFile jarg1_);
  public final static native double CGcpFile_getTotalyScale(long jarg1, GcpFile jarg1_);
  public final static native int CGcpFile_getImagePixelSizex(long jarg1, GcpFile jarg1_);
  public final static native int CGcpFile_getImagePixelSizey(long jarg1, GcpFile jarg1_);
  public final static native int CGcpFile_getTilePixelSizex(long jarg1, GcpFile jarg1_);
  public final static native int CGcpFile_getTilePixelSizey(long jarg1, GcpFile jarg1_);
  public final static native int CGcpFile_getImageLayerSize(long jarg1, GcpFile jarg1_);
  /**
   * Accessors for ImageLayerItem fields follow, as a _set and _get pair for each field. The
   * setters take the value as the third argument.
   */
  public final static native long new_ImageLayerItem();
  public final static native void delete_ImageLayerItem(long jarg1);
  public final static native void ImageLayerItem_dxScale_set(long jarg1, ImageLayerItem jarg1_, double jarg2);
  public final static native void ImageLayerItem_nRowNumber_set(long jarg1, ImageLayerItem jarg1_, int jarg2);
  public final static native int ImageLayerItem_nRowNumber_get(long jarg1, ImageLayerItem jarg1_);
  public final static native void ImageLayerItem_dyScale_set(long jarg1, ImageLayerItem jarg1_, double jarg2);
  public final static native void ImageLayerItem_nColumnNumber_set(long jarg1, ImageLayerItem jarg1_, int jarg2);
  public final static native int ImageLayerItem_nColumnNumber_get(long jarg1, ImageLayerItem jarg1_);
  public final static native double ImageLayerItem_dxScale_get(long jarg1, ImageLayerItem jarg1_);
  public final static native double ImageLayerItem_dyScale_get(long jarg1, ImageLayerItem jarg1_);

  static {
    // A missing library makes System.loadLibrary throw UnsatisfiedLinkError, and this class then
    // fails to initialise. Every later native call through it fails as well. The name is mapped to
    // a platform file name by System.mapLibraryName.
    System.loadLibrary("southencryptlib");
  }
}
