/*
 * Wraps a native coordinate-system parameter record reached through JNI, and each getter and
 * setter forwards the stored pointer to a matching southCoordtransformJNI call. A wrapper either
 * owns its native memory (public constructor) or only refers to it, and delete(), called directly
 * or from finalize(), frees it at most once when owned. Nested parameter groups are passed in by
 * their native pointers and returned as non-owning wrappers.
 */
package com.garnovex.coordtransform;

public class CoordinateSystemParameter2 {
  /**
   * Address of the native object; it becomes 0 once delete() has run.
   */
  private long nativePtr;
  /**
   * True when delete() must free the native object; getters build their wrappers with false, so
   * deleting those frees nothing.
   */
  protected boolean owned;

  /**
   * Wraps an existing native pointer; cMemoryOwn decides whether delete() will later free it.
   */
  protected CoordinateSystemParameter2(long cPtr, boolean cMemoryOwn)
  {
    this.owned = cMemoryOwn;
    this.nativePtr = cPtr;
  }

  // Native pointer of the given wrapper, or 0 for null.
  protected static long getCPtr(CoordinateSystemParameter2 parameter)
  {
    return parameter == null ? 0L : parameter.nativePtr;
  }

  public CoordinateSystemParameter2()
  {
    // Allocates a fresh native record and marks it owned, so this wrapper is responsible for
    // freeing it.
    this(southCoordtransformJNI.new_CoordinateSystemParameter(), true);
  }

  @Override
  protected void finalize()
  {
    // Runs when the garbage collector reclaims the wrapper; after an explicit delete() the pointer
    // is already 0 and this does nothing.
    delete();
  }

  // Frees the native object if this wrapper owns it.
  public synchronized void delete()
  {
    if (this.nativePtr != 0L)
    {
      if (this.owned)
      {
        // Ownership is dropped before the native free, and the pointer is zeroed below, so a
        // second call, such as finalize after an explicit delete, cannot free the same memory
        // twice.
        this.owned = false;
        southCoordtransformJNI.delete_CoordinateSystemParameter(this.nativePtr);
      }
      // Also zeroed for non-owned wrappers, which detaches them without freeing anything.
      this.nativePtr = 0L;
    }
  }

  public void setElvCalcType(ElvCalcType elvCalcType)
  {
    // Only the enum's numeric swig value crosses to native code; a null argument throws
    // NullPointerException here.
    southCoordtransformJNI.CoordinateSystemParameter_elvCalcType_set(this.nativePtr, this, elvCalcType.swigValue());
  }

  public void setProjectType(ProjectType projectType)
  {
    southCoordtransformJNI.CoordinateSystemParameter_nProjType_set(this.nativePtr, this, projectType.swigValue());
  }

  public void setProjectionParameter(ProjectionParameter projectionParameter)
  {
    // getCPtr turns a null argument into pointer 0, and that 0 is what the native setter receives;
    // the other struct setters below behave the same way.
    southCoordtransformJNI.CoordinateSystemParameter_projPar_set(this.nativePtr, this, ProjectionParameter.getCPtr(projectionParameter), projectionParameter);
  }

  public void setEllipsoidParameter(EllipsoidInfo ellipsoidInfo)
  {
    southCoordtransformJNI.CoordinateSystemParameter_ellipPar_set(this.nativePtr, this, EllipsoidInfo.getCPtr(ellipsoidInfo), ellipsoidInfo);
  }

  public void setHeightFitParameter(HeightFitParam heightFitParam)
  {
    southCoordtransformJNI.CoordinateSystemParameter_hFitPar_set(this.nativePtr, this, HeightFitParam.getCPtr(heightFitParam), heightFitParam);
  }

  public void setSevenParameter(SevenParamTransform sevenParamTransform)
  {
    southCoordtransformJNI.CoordinateSystemParameter_sevenPar_set(this.nativePtr, this, SevenParamTransform.getCPtr(sevenParamTransform), sevenParamTransform);
  }

  public void setFourParameter(FourParamTransform fourParamTransform)
  {
    southCoordtransformJNI.CoordinateSystemParameter_fourPar_set(this.nativePtr, this, FourParamTransform.getCPtr(fourParamTransform), fourParamTransform);
  }

  public void setCorrectParameter(CorrectParameter correctParameter)
  {
    southCoordtransformJNI.CoordinateSystemParameter_correctPar_set(this.nativePtr, this, CorrectParameter.getCPtr(correctParameter), correctParameter);
  }

  public void setElvModeFileName(String fileName)
  {
    southCoordtransformJNI.CoordinateSystemParameter_strElvModeFileName_set(this.nativePtr, this, fileName);
  }

  public String getName()
  {
    return southCoordtransformJNI.CoordinateSystemParameter_strName_get(this.nativePtr, this);
  }

  public EllipsoidInfo getEllipsoidParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_ellipPar_get(this.nativePtr, this);
    // A 0 pointer maps to null; otherwise the result is a non-owning wrapper, and the getters
    // below follow the same rule.
    return ptr == 0L ? null : new EllipsoidInfo(ptr, false);
  }

  public ProjectType getProjectType()
  {
    // Converts the stored native integer back into its ProjectType constant through swigToEnum.
    return ProjectType.swigToEnum(southCoordtransformJNI.CoordinateSystemParameter_nProjType_get(this.nativePtr, this));
  }

  public ProjectionParameter getProjectionParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_projPar_get(this.nativePtr, this);
    return ptr == 0L ? null : new ProjectionParameter(ptr, false);
  }

  public SevenParamTransform getSevenParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_sevenPar_get(this.nativePtr, this);
    return ptr == 0L ? null : new SevenParamTransform(ptr, false);
  }

  public FourParamTransform getFourParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_fourPar_get(this.nativePtr, this);
    return ptr == 0L ? null : new FourParamTransform(ptr, false);
  }

  public CorrectParameter getCorrectParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_correctPar_get(this.nativePtr, this);
    return ptr == 0L ? null : new CorrectParameter(ptr, false);
  }

  public HeightFitParam getHeightFitParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_hFitPar_get(this.nativePtr, this);
    return ptr == 0L ? null : new HeightFitParam(ptr, false);
  }

  public VerticalBalanceParameter getVerticalBalanceParameter()
  {
    long ptr = southCoordtransformJNI.CoordinateSystemParameter_verBalanPar_get(this.nativePtr, this);
    // No setter for this group is defined in this class, so from here it can only be read.
    return ptr == 0L ? null : new VerticalBalanceParameter(ptr, false);
  }

  public ElvCalcType getElvCalcType()
  {
    return ElvCalcType.swigToEnum(southCoordtransformJNI.CoordinateSystemParameter_elvCalcType_get(this.nativePtr, this));
  }

  public String getElvModeFileName()
  {
    return southCoordtransformJNI.CoordinateSystemParameter_strElvModeFileName_get(this.nativePtr, this);
  }
}
