/*
 * Wraps a native CPositionOffset object for Java through SWIG's JNI layer with director support,
 * so a Java subclass can override its virtual methods. Each accessor forwards the native address
 * in swigCPtr to a SurveyProcessorJNI entry point, and swigCMemOwn decides whether this wrapper
 * frees that native object. Where a method tests getClass(), an exact CPositionOffset calls the
 * normal native entry, and a Java subclass calls the Explicit entry. The object holds known
 * points, known distance and height values, known angle and height values, and an offset
 * coordinate.
 */
package com.garnovex.toolposition;

public class CPositionOffset {
    /**
     * True while this wrapper owns the native object, so delete() must free it; delete(),
     * swigDirectorDisconnect() and swigReleaseOwnership() clear it, and only swigTakeOwnership()
     * sets it again.
     */
    protected boolean swigCMemOwn;
    /**
     * Native address of the wrapped object, or 0 once delete() has run; every accessor passes it
     * to native code, so calls after delete() reach native code with address 0.
     */
    private long swigCPtr;

    /**
     * Wraps an address that already exists; subclasses pass the upcast base address here, and
     * cMemoryOwn decides whether delete() will free it.
     */
    protected CPositionOffset(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Creates a new native object owned by this wrapper, then links it back to this Java object so
     * native virtual calls can reach Java overrides.
     */
    public CPositionOffset() {
        this(SurveyProcessorJNI.new_CPositionOffset(), true);
        // Has to follow this(...), because director_connect needs the swigCPtr and swigCMemOwn
        // values that the delegated constructor has just set.
        SurveyProcessorJNI.CPositionOffset_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    /**
     * Lets other wrappers pass this object to native code; a null argument becomes address 0
     * rather than a NullPointerException.
     */
    protected static long getCPtr(CPositionOffset cPositionOffset) {
        return cPositionOffset == null ? 0 : cPositionOffset.swigCPtr;
    }

    /**
     * Synchronized and safe to repeat: the first call frees the native object if owned and sets
     * the address to 0, and later calls see 0 and do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                SurveyProcessorJNI.delete_CPositionOffset(this.swigCPtr);
            }
            // The address is cleared even when the object is not owned, so a non-owning wrapper
            // also stops pointing at native memory.
            this.swigCPtr = 0;
        }
    }

    /**
     * Frees an owned native object during garbage collection if delete() was never called.
     */
    protected void finalize() {
        delete();
    }

    /**
     * An exact CPositionOffset uses normal native dispatch, while a Java subclass calls the
     * Explicit entry, which runs the native class's own version and so cannot loop back into a
     * Java override that calls super. swigToEnum turns the returned native value into a
     * SurveyOffsetType.
     */
    public SurveyOffsetType GetSurveyType() {
        return SurveyOffsetType.swigToEnum(getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_GetSurveyType(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_GetSurveyTypeSwigExplicitCPositionOffset(this.swigCPtr, this));
    }

    /**
     * Unlike GetSurveyType, this calls one native entry with no class test, so a Java override is
     * not chosen here.
     */
    public void InitData() {
        SurveyProcessorJNI.CPositionOffset_InitData(this.swigCPtr, this);
    }

    /**
     * The returned wrapper is built with ownership true, so its own delete() or finalize() frees
     * the native coordinate it holds.
     */
    public ToolCoordinate GetKnownPointP1() {
        return new ToolCoordinate(SurveyProcessorJNI.CPositionOffset_GetKnownPointP1(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP1(ToolCoordinate toolCoordinate) {
        // Passes the Java object together with its native address, which keeps the argument
        // reachable while the native call runs. The native result decides the boolean.
        return SurveyProcessorJNI.CPositionOffset_SetKnownPointP1(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolCoordinate GetKnownPointP2() {
        return new ToolCoordinate(SurveyProcessorJNI.CPositionOffset_GetKnownPointP2(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP2(ToolCoordinate toolCoordinate) {
        // SetKnownPointP1 above has no class test, but this setter and the later ones split the
        // same way as GetSurveyType.
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownPointP2(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_SetKnownPointP2SwigExplicitCPositionOffset(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolCoordinate GetKnownPointP3() {
        return new ToolCoordinate(SurveyProcessorJNI.CPositionOffset_GetKnownPointP3(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP3(ToolCoordinate toolCoordinate) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownPointP3(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_SetKnownPointP3SwigExplicitCPositionOffset(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolCoordinate GetKnownPointP4() {
        return new ToolCoordinate(SurveyProcessorJNI.CPositionOffset_GetKnownPointP4(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP4(ToolCoordinate toolCoordinate) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownPointP4(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_SetKnownPointP4SwigExplicitCPositionOffset(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolDistance GetKnownDistanceAndHeight1() {
        return new ToolDistance(SurveyProcessorJNI.CPositionOffset_GetKnownDistanceAndHeight1(this.swigCPtr, this), true);
    }

    public boolean SetKnownDistanceAndHeight1(ToolDistance toolDistance) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownDistanceAndHeight1(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance) : SurveyProcessorJNI.CPositionOffset_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance);
    }

    public ToolDistance GetKnownDistanceAndHeight2() {
        return new ToolDistance(SurveyProcessorJNI.CPositionOffset_GetKnownDistanceAndHeight2(this.swigCPtr, this), true);
    }

    public boolean SetKnownDistanceAndHeight2(ToolDistance toolDistance) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownDistanceAndHeight2(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance) : SurveyProcessorJNI.CPositionOffset_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance);
    }

    public ToolAngle GetKnownAngleAndHeight1() {
        return new ToolAngle(SurveyProcessorJNI.CPositionOffset_GetKnownAngleAndHeight1(this.swigCPtr, this), true);
    }

    public boolean SetKnownAngleAndHeight1(ToolAngle toolAngle) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownAngleAndHeight1(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle) : SurveyProcessorJNI.CPositionOffset_SetKnownAngleAndHeight1SwigExplicitCPositionOffset(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle);
    }

    public ToolAngle GetKnownAngleAndHeight2() {
        return new ToolAngle(SurveyProcessorJNI.CPositionOffset_GetKnownAngleAndHeight2(this.swigCPtr, this), true);
    }

    public boolean SetKnownAngleAndHeight2(ToolAngle toolAngle) {
        return getClass() == CPositionOffset.class ? SurveyProcessorJNI.CPositionOffset_SetKnownAngleAndHeight2(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle) : SurveyProcessorJNI.CPositionOffset_SetKnownAngleAndHeight2SwigExplicitCPositionOffset(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle);
    }

    public ToolCoordinate GetOffsetCoordinate() {
        return new ToolCoordinate(SurveyProcessorJNI.CPositionOffset_GetOffsetCoordinate(this.swigCPtr, this), true);
    }

    /**
     * Clearing ownership before delete() means only the address is reset to 0 and the native
     * object is not freed from Java.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * Afterwards delete() will not free the native object, and change_ownership tells the native
     * side about the new ownership.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        SurveyProcessorJNI.CPositionOffset_change_ownership(this, this.swigCPtr, false);
    }

    /**
     * Makes this wrapper responsible for freeing the native object again in delete(), and tells
     * the native side through change_ownership.
     */
    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        SurveyProcessorJNI.CPositionOffset_change_ownership(this, this.swigCPtr, true);
    }
}
