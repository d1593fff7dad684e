/*
 * Declares the native entry points for WriterFile, TrackNode, TrackFile, ProjectConfig,
 * TrackRemarkFile and TrackRemarkNode, and loads their library when the class initialises. Each
 * instance function takes the raw handle and then the Java wrapper, followed by any arguments. The
 * Java wrapper keeps the object reachable during the call. Each new_ function returns a handle the
 * caller owns, and each delete_ function frees one. JNI links these functions by package, class
 * and method name, so a name changed here must match the native export, or its first call throws
 * UnsatisfiedLinkError.
 */
package com.garnovex.southcxxlib.utility;

public class southutilityJNI {
  /**
   * Writer entry points. The handle from new_CWriterFile must be freed once with
   * delete_CWriterFile.
   */
  public final static native long new_CWriterFile();
  public final static native void delete_CWriterFile(long jarg1);
  public final static native boolean CWriterFile_CreateFile(long jarg1, WriterFile jarg1_, String jarg2);
  /**
   * Both functions back one native Write and differ only by suffix: _SWIG_0 takes a String, and
   * _SWIG_1 takes a byte array with a length.
   */
  public final static native boolean CWriterFile_Write__SWIG_0(long jarg1, WriterFile jarg1_, String jarg2);
  public final static native boolean CWriterFile_Write__SWIG_1(long jarg1, WriterFile jarg1_, byte[] jarg2, int jarg3);
  public final static native void CWriterFile_CloseFile(long jarg1, WriterFile jarg1_);
  /**
   * Track point entry points, with one _set per field. The value comes third and uses the same
   * Java type as the matching wrapper method.
   */
  public final static native long new_TrackNode();
  public final static native void delete_TrackNode(long jarg1);
  public final static native void TrackNode_latitude_set(long jarg1, TrackNode jarg1_, double jarg2);
  public final static native double TrackNode_latitude_get(long jarg1, TrackNode jarg1_);
  public final static native void TrackNode_longitude_set(long jarg1, TrackNode jarg1_, double jarg2);
  public final static native double TrackNode_longitude_get(long jarg1, TrackNode jarg1_);
  public final static native void TrackNode_altitude_set(long jarg1, TrackNode jarg1_, double jarg2);
  public final static native double TrackNode_altitude_get(long jarg1, TrackNode jarg1_);
  public final static native void TrackNode_velocity_set(long jarg1, TrackNode jarg1_, float jarg2);
  public final static native void TrackNode_azimuth_set(long jarg1, TrackNode jarg1_, float jarg2);
  public final static native void TrackNode_iTime_set(long jarg1, TrackNode jarg1_, long jarg2);
  public final static native long TrackNode_iTime_get(long jarg1, TrackNode jarg1_);
  /**
   * Track file entry points. Owning wrappers built from CTrackFile_GetTrackNode must be freed with
   * delete_TrackNode.
   */
  public final static native long new_CTrackFile();
  public final static native void delete_CTrackFile(long jarg1);
  public final static native long CTrackFile_GetTrackNode(long jarg1, TrackFile jarg1_, int jarg2);
  /**
   * jarg2 is the node handle, and it is 0 when a null TrackNode was passed. jarg2_ is that node's
   * wrapper.
   */
  public final static native void CTrackFile_WriteTrackNode(long jarg1, TrackFile jarg1_, long jarg2, TrackNode jarg2_);
  public final static native boolean CTrackFile_CreateTrack(long jarg1, TrackFile jarg1_, String jarg2);
  public final static native void CTrackFile_Close(long jarg1, TrackFile jarg1_);
  public final static native boolean CTrackFile_OpenTrack(long jarg1, TrackFile jarg1_, String jarg2);
  public final static native int CTrackFile_GetTrackSize(long jarg1, TrackFile jarg1_);
  /**
   * Project record entry points. The spellings LoadformFile and SaveasFile are what native code
   * exports, even though the Java methods use different names.
   */
  public final static native long new_ProjectConfig();
  public final static native void delete_ProjectConfig(long jarg1);
  public final static native boolean ProjectConfig_LoadformFile(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getCreateTime(long jarg1, ProjectConfig jarg1_);
  public final static native boolean ProjectConfig_SaveasFile(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getOperator(long jarg1, ProjectConfig jarg1_);
  public final static native void ProjectConfig_setCreateTime(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getDataFile(long jarg1, ProjectConfig jarg1_);
  public final static native void ProjectConfig_setOperator(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getRemark(long jarg1, ProjectConfig jarg1_);
  public final static native void ProjectConfig_setDataFile(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getDicName(long jarg1, ProjectConfig jarg1_);
  public final static native void ProjectConfig_setRemark(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native String ProjectConfig_getProjName(long jarg1, ProjectConfig jarg1_);
  public final static native void ProjectConfig_setDicName(long jarg1, ProjectConfig jarg1_, String jarg2);
  public final static native void ProjectConfig_setProjName(long jarg1, ProjectConfig jarg1_, String jarg2);
  /**
   * Marker file entry points. They mirror the track file group, with handles returned by
   * CTrackRemarkFile_GetTrackRemarkNode owned by their wrappers.
   */
  public final static native long new_CTrackRemarkFile();
  public final static native void delete_CTrackRemarkFile(long jarg1);
  public final static native long CTrackRemarkFile_GetTrackRemarkNode(long jarg1, TrackRemarkFile jarg1_, int jarg2);
  /**
   * jarg2 is 0 for a null TrackRemarkNode, as produced by getNativeHandle.
   */
  public final static native void CTrackRemarkFile_WriteTrackRemarkNode(long jarg1, TrackRemarkFile jarg1_, long jarg2, TrackRemarkNode jarg2_);
  public final static native boolean CTrackRemarkFile_CreateTrackRemark(long jarg1, TrackRemarkFile jarg1_, String jarg2);
  public final static native void CTrackRemarkFile_Close(long jarg1, TrackRemarkFile jarg1_);
  public final static native boolean CTrackRemarkFile_OpenTrackRemark(long jarg1, TrackRemarkFile jarg1_, String jarg2);
  public final static native int CTrackRemarkFile_GetTrackRemarkSize(long jarg1, TrackRemarkFile jarg1_);
  /**
   * Marker record entry points. Text fields cross as Java Strings, and altitude is float here.
   */
  public final static native long new_TrackRemarkNode();
  public final static native void delete_TrackRemarkNode(long jarg1);
  public final static native void TrackRemarkNode_label_set(long jarg1, TrackRemarkNode jarg1_, String jarg2);
  public final static native String TrackRemarkNode_label_get(long jarg1, TrackRemarkNode jarg1_);
  public final static native void TrackRemarkNode_latitude_set(long jarg1, TrackRemarkNode jarg1_, double jarg2);
  public final static native double TrackRemarkNode_latitude_get(long jarg1, TrackRemarkNode jarg1_);
  public final static native void TrackRemarkNode_longitude_set(long jarg1, TrackRemarkNode jarg1_, double jarg2);
  public final static native double TrackRemarkNode_longitude_get(long jarg1, TrackRemarkNode jarg1_);
  public final static native void TrackRemarkNode_altitude_set(long jarg1, TrackRemarkNode jarg1_, float jarg2);
  public final static native float TrackRemarkNode_altitude_get(long jarg1, TrackRemarkNode jarg1_);
  public final static native void TrackRemarkNode_iType_set(long jarg1, TrackRemarkNode jarg1_, int jarg2);
  public final static native void TrackRemarkNode_remark_set(long jarg1, TrackRemarkNode jarg1_, String jarg2);
  public final static native String TrackRemarkNode_remark_get(long jarg1, TrackRemarkNode jarg1_);
  public final static native void TrackRemarkNode_photo_set(long jarg1, TrackRemarkNode jarg1_, String jarg2);
  public final static native String TrackRemarkNode_photo_get(long jarg1, TrackRemarkNode jarg1_);
  /**
   * Takes the full 64-bit Java long.
   */
  public final static native void TrackRemarkNode_lTime_set(long jarg1, TrackRemarkNode jarg1_, long jarg2);

  static {
    // Runs once at class initialisation. If it fails, this class cannot be used, and every native
    // call from the utility wrappers fails with it.
    System.loadLibrary("southutilitylib");
  }
}
