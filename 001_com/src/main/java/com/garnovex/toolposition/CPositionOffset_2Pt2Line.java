/*
 * Wraps a native offset object whose inputs are two known points and two distance-and-height
 * values, held through swigCPtr and called through SurveyProcessorJNI. The setters hand each
 * argument to native code as a pointer plus the Java object and return the native boolean. The
 * getters wrap each returned native pointer in a new owning Java object, or map a number to
 * SurveyOffsetType. Each method routes to a virtual or an explicit native entry depending on
 * whether the runtime class is exactly this one. Native memory is freed or kept according to
 * swigCMemOwn, a field shared with CPositionOffset.
 */
package com.garnovex.toolposition;

public class CPositionOffset_2Pt2Line extends CPositionOffset {
  /**
   * Pointer to the native object as this subclass's type, kept apart from the base's upcast copy,
   * and 0 once deleted.
   */
  private long swigCPtr;

  public CPositionOffset_2Pt2Line() {
    this(SurveyProcessorJNI.new_CPositionOffset_2Pt2Line(), true);
    // Connecting must follow the delegated constructor, since only then is swigCPtr set.
    // Afterwards native calls to overridable methods can be answered by Java overrides.
    SurveyProcessorJNI.CPositionOffset_2Pt2Line_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected CPositionOffset_2Pt2Line(long cPtr, boolean cMemoryOwn) {
    // The base receives the upcast pointer, while this class keeps the original for its own native
    // calls.
    super(SurveyProcessorJNI.CPositionOffset_2Pt2Line_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPositionOffset_2Pt2Line obj) {
    // Returns 0 for null, which is how a null wrapper argument reaches native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public ToolDistance GetKnownDistanceAndHeight1() {
    // The getClass test sends plain instances through normal native dispatch. A Java subclass
    // instead gets the Explicit entry, which runs this class's implementation directly and does
    // not loop back through the director into the override. The returned pointer is owned by the
    // new ToolDistance.
    return new ToolDistance((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight1SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this), true);
  }

  public ToolDistance GetKnownDistanceAndHeight2() {
    return new ToolDistance((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP1() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownPointP1(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownPointP1SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this), true);
  }

  public ToolCoordinate GetKnownPointP2() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownPointP2(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetKnownPointP2SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this), true);
  }

  public ToolCoordinate GetOffsetCoordinate() {
    return new ToolCoordinate((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetOffsetCoordinate(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this), true);
  }

  public SurveyOffsetType GetSurveyType() {
    // The native result is an integer, which swigToEnum converts to a SurveyOffsetType constant.
    return SurveyOffsetType.swigToEnum((getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetSurveyType(swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_GetSurveyTypeSwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this));
  }

  public void InitData() {
    // Uses the same class test as the getters, with no return value.
    if (getClass() == CPositionOffset_2Pt2Line.class) SurveyProcessorJNI.CPositionOffset_2Pt2Line_InitData(swigCPtr, this); else SurveyProcessorJNI.CPositionOffset_2Pt2Line_InitDataSwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this);
  }

  public boolean SetKnownDistanceAndHeight1(ToolDistance distance) {
    // A null distance arrives natively as pointer 0. The Java object is passed alongside its
    // pointer, and the result is the native setter's boolean.
    return (getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight1(swigCPtr, this, ToolDistance.getCPtr(distance), distance) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this, ToolDistance.getCPtr(distance), distance);
  }

  public boolean SetKnownDistanceAndHeight2(ToolDistance distance) {
    return (getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight2(swigCPtr, this, ToolDistance.getCPtr(distance), distance) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this, ToolDistance.getCPtr(distance), distance);
  }

  public boolean SetKnownPointP1(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownPointP1(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownPointP1SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  public boolean SetKnownPointP2(ToolCoordinate coord) {
    return (getClass() == CPositionOffset_2Pt2Line.class) ? SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownPointP2(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord) : SurveyProcessorJNI.CPositionOffset_2Pt2Line_SetKnownPointP2SwigExplicitCPositionOffset_2Pt2Line(swigCPtr, this, ToolCoordinate.getCPtr(coord), coord);
  }

  /**
   * Synchronized against concurrent calls, including one from the finalizer. Example: with
   * ownership and pointer p, the flag goes false, p is freed and swigCPtr becomes 0. Any later
   * call sees 0, skips the free, and still calls super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the shared flag before freeing leaves ownership recorded as gone when
        // super.delete runs.
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_CPositionOffset_2Pt2Line(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Garbage collection of the wrapper triggers delete, so an owned native object is released
   * without an explicit call.
   */
  protected void finalize() {
    delete();
  }

  protected void swigDirectorDisconnect() {
    // With ownership dropped first, delete just zeroes the pointer and frees nothing.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Tells the native side that Java no longer owns the object, matching the cleared flag.
    SurveyProcessorJNI.CPositionOffset_2Pt2Line_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SurveyProcessorJNI.CPositionOffset_2Pt2Line_change_ownership(this, swigCPtr, true);
  }

}
