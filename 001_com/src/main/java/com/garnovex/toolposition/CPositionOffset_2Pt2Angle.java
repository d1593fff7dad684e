/*
 * Wraps a native offset object that is described by two known points and two angle-and-height
 * values, reached through the pointer in swigCPtr and the SurveyProcessorJNI bridge. Each Set
 * method forwards its argument's native pointer together with the Java object. Each Get method
 * wraps the returned pointer in a new Java object that owns it. Every forwarding method chooses
 * between two native entry points by comparing the runtime class with this class. Ownership of the
 * native memory lives in swigCMemOwn, which is shared with CPositionOffset, and is settled by
 * delete, finalize and the ownership methods.
 */
package com.garnovex.toolposition;

public class CPositionOffset_2Pt2Angle extends CPositionOffset {
  /**
   * Pointer to the native object typed as this subclass. The base wrapper stores an upcast pointer
   * that may differ in value, so each level keeps its own. It becomes 0 after delete.
   */
  private long swigCPtr;

  public CPositionOffset_2Pt2Angle() {
    // director_connect ties the new native object to this Java object, so native calls to
    // overridable methods can reach Java overrides. It must come after this(...) has stored
    // swigCPtr.
    this(SurveyProcessorJNI.new_CPositionOffset_2Pt2Angle(), true);
    SurveyProcessorJNI.CPositionOffset_2Pt2Angle_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected CPositionOffset_2Pt2Angle(long cPtr, boolean cMemoryOwn) {
    // The upcast turns the pointer into the base type's address before the base wrapper stores it,
    // so both levels refer to one native object.
    super(SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPositionOffset_2Pt2Angle obj) {
    // A null wrapper yields 0, so a null argument reaches native code as a zero pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public ToolAngle GetKnownAngleAndHeight1() {
    // For an instance of exactly this class the call dispatches normally. For a Java subclass,
    // getClass differs and the Explicit variant runs this class's own native implementation, so a
    // subclass override that calls super is not routed back into itself. The result is wrapped
    // with ownership true, so the new ToolAngle frees that native copy when deleted.
    return new ToolAngle((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight1SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this), true);
  }

  public ToolAngle GetKnownAngleAndHeight2() {
    return new ToolAngle((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP1() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownPointP1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownPointP1SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP2() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownPointP2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetKnownPointP2SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this), true);
  }

  public ToolCoordinate GetOffsetCoordinate() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetOffsetCoordinate(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this), true);
  }

  public SurveyOffsetType GetSurveyType() {
    // The native side returns a plain number, and swigToEnum maps it to the matching
    // SurveyOffsetType constant.
    return SurveyOffsetType.swigToEnum((getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetSurveyType(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_GetSurveyTypeSwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this));
  }

  public void InitData() {
    if (getClass() == CPositionOffset_2Pt2Angle.class) SurveyProcessorJNI.CPositionOffset_2Pt2Angle_InitData(swigCPtr, this); else SurveyProcessorJNI.CPositionOffset_2Pt2Angle_InitDataSwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this);
  }

  public boolean SetKnownAngleAndHeight1(ToolAngle angle) {
    // Both the native pointer and the Java angle are passed, and a null angle becomes pointer 0.
    // The boolean is whatever the native setter reports.
    return (getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight1(swigCPtr, this, ToolAngle.getCPtr(angle), angle) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight1SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this, ToolAngle.getCPtr(angle), angle);
  }

  public boolean SetKnownAngleAndHeight2(ToolAngle angle) {
    return (getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight2(swigCPtr, this, ToolAngle.getCPtr(angle), angle) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this, ToolAngle.getCPtr(angle), angle);
  }

  public boolean SetKnownPointP1(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownPointP1(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownPointP1SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP2(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_2Pt2Angle.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownPointP2(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_2Pt2Angle_SetKnownPointP2SwigExplicitCPositionOffset_2Pt2Angle(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  /**
   * Synchronized so that two threads, or a thread and the finalizer, cannot free the same native
   * object twice. Trace: an owning wrapper with a non-zero pointer clears the flag, frees the
   * native object and zeroes swigCPtr. A second call finds 0 and only reaches super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so the shared state already records no
        // ownership by the time super.delete runs.
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_CPositionOffset_2Pt2Angle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Runs delete when the garbage collector reclaims the wrapper, so an owned native object is
   * freed even if delete is never called.
   */
  protected void finalize() {
    delete();
  }

  protected void swigDirectorDisconnect() {
    // Dropping ownership first means the following delete only zeroes the pointer and leaves the
    // native object alone.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Both the Java flag and the native side are updated, so after release a later delete or
    // finalize frees nothing.
    SurveyProcessorJNI.CPositionOffset_2Pt2Angle_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SurveyProcessorJNI.CPositionOffset_2Pt2Angle_change_ownership(this, swigCPtr, true);
  }

}
