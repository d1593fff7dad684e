/*
 * Wraps a native position-offset variant that exposes a single known point, the offset coordinate,
 * the survey type and InitData. It follows the same pointer, ownership and subclass-dispatch
 * pattern as the four-point wrapper. Calls go through SurveyProcessorJNI with swigCPtr, and
 * delete() clears this class's pointer before the base class's.
 */
package com.garnovex.toolposition;

public class CPositionOffset_NULL extends CPositionOffset {
  private long swigCPtr;

  protected CPositionOffset_NULL(long cPtr, boolean cMemoryOwn) {
    super(SurveyProcessorJNI.CPositionOffset_NULL_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPositionOffset_NULL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    SurveyProcessorJNI.CPositionOffset_NULL_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SurveyProcessorJNI.CPositionOffset_NULL_change_ownership(this, swigCPtr, true);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    // Ownership is dropped first, so the native object stays alive and only the pointers are
    // cleared.
    delete();
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Zeroing swigCPtr after the optional free makes repeated delete() or finalize() calls do
    // nothing here.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_CPositionOffset_NULL(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CPositionOffset_NULL() {
    this(SurveyProcessorJNI.new_CPositionOffset_NULL(), true);
    // This must follow this(...) so that swigCPtr is set before the native object is linked back
    // to this Java instance.
    SurveyProcessorJNI.CPositionOffset_NULL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public ToolCoordinate GetKnownPointP1() {
    // A subclass gets the explicitly named native implementation, not the virtual one, so an
    // override calling super does not recurse. The result wrapper owns its native coordinate.
    return new ToolCoordinate(((getClass() == CPositionOffset_NULL.class) ? SurveyProcessorJNI.CPositionOffset_NULL_GetKnownPointP1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_NULL_GetKnownPointP1SwigExplicitCPositionOffset_NULL(swigCPtr, this)), true);
  }

  public ToolCoordinate GetOffsetCoordinate() {
    return new ToolCoordinate(((getClass() == CPositionOffset_NULL.class) ? SurveyProcessorJNI.CPositionOffset_NULL_GetOffsetCoordinate(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_NULL_GetOffsetCoordinateSwigExplicitCPositionOffset_NULL(swigCPtr, this)), true);
  }

  public SurveyOffsetType GetSurveyType() {
    return SurveyOffsetType.swigToEnum((getClass() == CPositionOffset_NULL.class) ? SurveyProcessorJNI.CPositionOffset_NULL_GetSurveyType(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_NULL_GetSurveyTypeSwigExplicitCPositionOffset_NULL(swigCPtr, this));
  }

  public void InitData() {
    if (getClass() == CPositionOffset_NULL.class) SurveyProcessorJNI.CPositionOffset_NULL_InitData(swigCPtr, this); else SurveyProcessorJNI.CPositionOffset_NULL_InitDataSwigExplicitCPositionOffset_NULL(swigCPtr, this);
  }

  public boolean SetKnownPointP1(ToolCoordinate coord) {
    // A null coord is sent as pointer 0; passing coord itself keeps it reachable during the call.
    return (getClass() == CPositionOffset_NULL.class) ? SurveyProcessorJNI.CPositionOffset_NULL_SetKnownPointP1(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_NULL_SetKnownPointP1SwigExplicitCPositionOffset_NULL(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

}
