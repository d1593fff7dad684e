/*
 * Wraps a native offset object built from three known points, reached through swigCPtr and
 * SurveyProcessorJNI. Setters pass each coordinate as a native pointer plus the Java object, and
 * getters wrap returned pointers in new owning ToolCoordinate objects. Each method picks a virtual
 * or explicit native entry by comparing the runtime class with this class. Native memory is freed
 * or kept according to the swigCMemOwn flag, which is shared with CPositionOffset.
 */
package com.garnovex.toolposition;

public class CPositionOffset_3Pt extends CPositionOffset {
  /**
   * Subclass-typed native pointer, separate from the base's upcast pointer, and set to 0 by
   * delete.
   */
  private long swigCPtr;

  public CPositionOffset_3Pt() {
    this(SurveyProcessorJNI.new_CPositionOffset_3Pt(), true);
    // Runs once swigCPtr is set, so native calls to overridable methods can reach a Java override.
    SurveyProcessorJNI.CPositionOffset_3Pt_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected CPositionOffset_3Pt(long cPtr, boolean cMemoryOwn) {
    // Hands the base the pointer converted to its type, so both levels address one native object.
    super(SurveyProcessorJNI.CPositionOffset_3Pt_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPositionOffset_3Pt obj) {
    // null maps to 0, the pointer native code receives for a null argument.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public ToolCoordinate GetKnownPointP1() {
    // A plain instance uses normal native dispatch. A Java subclass gets the Explicit entry, which
    // runs this class's implementation without re-entering the override. The new ToolCoordinate
    // owns the returned native copy.
    return new ToolCoordinate((getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP1SwigExplicitCPositionOffset_3Pt(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP2() {
    return new ToolCoordinate((getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP2SwigExplicitCPositionOffset_3Pt(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP3() {
    return new ToolCoordinate((getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP3(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_3Pt_GetKnownPointP3SwigExplicitCPositionOffset_3Pt(swigCPtr, this), true);
  }

  public ToolCoordinate GetOffsetCoordinate() {
    return new ToolCoordinate((getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_GetOffsetCoordinate(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_3Pt_GetOffsetCoordinateSwigExplicitCPositionOffset_3Pt(swigCPtr, this), true);
  }

  public SurveyOffsetType GetSurveyType() {
    // The integer from native code is mapped to a SurveyOffsetType constant by swigToEnum.
    return SurveyOffsetType.swigToEnum((getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_GetSurveyType(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_3Pt_GetSurveyTypeSwigExplicitCPositionOffset_3Pt(swigCPtr, this));
  }

  public void InitData() {
    if (getClass() == CPositionOffset_3Pt.class) SurveyProcessorJNI.CPositionOffset_3Pt_InitData(swigCPtr, this); else SurveyProcessorJNI.CPositionOffset_3Pt_InitDataSwigExplicitCPositionOffset_3Pt(swigCPtr, this);
  }

  public boolean SetKnownPointP1(ToolCoordinate coord) {
    // A null coord becomes pointer 0, and the boolean comes straight from the native setter.
    return (getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP1(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP1SwigExplicitCPositionOffset_3Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP2(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP2(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP2SwigExplicitCPositionOffset_3Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP3(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_3Pt.class) ? SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP3(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_3Pt_SetKnownPointP3SwigExplicitCPositionOffset_3Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  /**
   * Synchronized so that the native object is freed at most once. An owning wrapper frees the
   * object and zeroes swigCPtr. A repeat call finds 0 and only runs super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the free so that super.delete sees no ownership.
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_CPositionOffset_3Pt(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  protected void swigDirectorDisconnect() {
    // Without ownership, the delete that follows only zeroes the pointer.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    SurveyProcessorJNI.CPositionOffset_3Pt_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    // Reclaims ownership on both sides, so a later delete or finalize frees the native object.
    SurveyProcessorJNI.CPositionOffset_3Pt_change_ownership(this, swigCPtr, true);
  }

}
