/*
 * Wraps a native four-point position-offset object so Java can set known points P1 to P4, read the
 * computed offset coordinate and survey type, and reset the data with InitData. Each method
 * forwards to a SurveyProcessorJNI function using the pointer in swigCPtr. The public constructor
 * links the native object back to this Java instance, so Java subclasses can override these
 * methods. The wrapper frees the native object only while it owns it, and delete() must also reach
 * the base class so both pointers are cleared.
 */
package com.garnovex.toolposition;

public class CPositionOffset_4Pt extends CPositionOffset {
  private long swigCPtr;

  protected CPositionOffset_4Pt(long cPtr, boolean cMemoryOwn) {
    // The base class gets the same object converted to its own pointer type, since the base-class
    // view can sit at a different address.
    super(SurveyProcessorJNI.CPositionOffset_4Pt_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPositionOffset_4Pt obj) {
    // A null wrapper maps to the zero pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Both the Java ownership flag and the native side are updated, with this wrapper passed
    // along.
    SurveyProcessorJNI.CPositionOffset_4Pt_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SurveyProcessorJNI.CPositionOffset_4Pt_change_ownership(this, swigCPtr, true);
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete() only drops the pointers and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The object is freed only if owned, then the pointer is zeroed, so a second call or a later
    // finalize() does nothing in this class.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_CPositionOffset_4Pt(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CPositionOffset_4Pt() {
    this(SurveyProcessorJNI.new_CPositionOffset_4Pt(), true);
    // Runs after this(...) has stored swigCPtr, linking the new native object to this Java
    // instance so native virtual calls can reach Java overrides.
    SurveyProcessorJNI.CPositionOffset_4Pt_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public ToolCoordinate GetKnownPointP1() {
    // When the runtime class is exactly this one, the normal native call is used. A Java subclass
    // gets the explicitly named implementation instead, so an override that calls super receives
    // this class's native behaviour rather than looping back into itself. The returned wrapper
    // owns its native coordinate, so each call yields a new object that frees it on delete().
    return new ToolCoordinate(((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP1SwigExplicitCPositionOffset_4Pt(swigCPtr, this)), true);
  }

  public ToolCoordinate GetKnownPointP2() {
    return new ToolCoordinate(((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP2SwigExplicitCPositionOffset_4Pt(swigCPtr, this)), true);
  }

  public ToolCoordinate GetKnownPointP3() {
    return new ToolCoordinate(((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP3(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP3SwigExplicitCPositionOffset_4Pt(swigCPtr, this)), true);
  }

  public ToolCoordinate GetKnownPointP4() {
    return new ToolCoordinate(((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP4(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetKnownPointP4SwigExplicitCPositionOffset_4Pt(swigCPtr, this)), true);
  }

  public ToolCoordinate GetOffsetCoordinate() {
    return new ToolCoordinate(((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetOffsetCoordinate(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetOffsetCoordinateSwigExplicitCPositionOffset_4Pt(swigCPtr, this)), true);
  }

  public SurveyOffsetType GetSurveyType() {
    return SurveyOffsetType.swigToEnum((getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_GetSurveyType(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_4Pt_GetSurveyTypeSwigExplicitCPositionOffset_4Pt(swigCPtr, this));
  }

  public void InitData() {
    if (getClass() == CPositionOffset_4Pt.class) SurveyProcessorJNI.CPositionOffset_4Pt_InitData(swigCPtr, this); else SurveyProcessorJNI.CPositionOffset_4Pt_InitDataSwigExplicitCPositionOffset_4Pt(swigCPtr, this);
  }

  public boolean SetKnownPointP1(ToolCoordinate coord) {
    // The coordinate is passed both as a native pointer and as the Java object, which keeps coord
    // reachable during the call; a null coord becomes pointer 0. The same class check as in the
    // getters picks which native function runs.
    return (getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP1(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP1SwigExplicitCPositionOffset_4Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP2(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP2(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP2SwigExplicitCPositionOffset_4Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP3(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP3(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP3SwigExplicitCPositionOffset_4Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP4(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_4Pt.class) ? SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP4(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_4Pt_SetKnownPointP4SwigExplicitCPositionOffset_4Pt(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

}
