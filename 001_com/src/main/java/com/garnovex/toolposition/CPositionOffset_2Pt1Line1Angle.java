/*
 * Specialises the CPositionOffset wrapper for a native CPositionOffset_2Pt1Line1Angle, which keeps
 * two known points, the second distance and height, and the second angle and height. The class
 * holds the derived native address itself and passes the upcast address to the base wrapper, so
 * overridden accessors use the derived address and inherited ones, such as
 * GetKnownDistanceAndHeight1, use the base address. Each override tests getClass(): an exact
 * instance calls the normal native entry, and a Java subclass calls the Explicit entry. delete()
 * frees through the derived entry first and then calls the base delete(), which only clears its
 * address.
 */
package com.garnovex.toolposition;

public class CPositionOffset_2Pt1Line1Angle extends CPositionOffset {
    /**
     * Derived native address, separate from the base's private field of the same name; it becomes
     * 0 in delete().
     */
    private long swigCPtr;

    protected CPositionOffset_2Pt1Line1Angle(long cPtr, boolean cMemoryOwn) {
        // Example: for an address from native code, the base stores the result of SWIGUpcast, this
        // field stores cPtr itself, and one cMemoryOwn value governs both.
        super(SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    /**
     * Creates an owned native object and then connects the director; the connect must come after
     * this(...) has stored the address.
     */
    public CPositionOffset_2Pt1Line1Angle() {
        this(SurveyProcessorJNI.new_CPositionOffset_2Pt1Line1Angle(), true);
        SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    /**
     * Lets JNI calls that expect this exact type get the derived address; a null argument gives 0.
     */
    protected static long getCPtr(CPositionOffset_2Pt1Line1Angle cPositionOffset_2Pt1Line1Angle) {
        return cPositionOffset_2Pt1Line1Angle == null ? 0 : cPositionOffset_2Pt1Line1Angle.swigCPtr;
    }

    /**
     * Synchronized and safe to repeat: once the address is 0, the block is skipped and
     * super.delete() finds nothing left to free.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                // Only the derived entry frees the object; clearing swigCMemOwn first stops
                // super.delete() from freeing it a second time through the base address.
                SurveyProcessorJNI.delete_CPositionOffset_2Pt1Line1Angle(cPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    protected void finalize() {
        delete();
    }

    public ToolCoordinate GetKnownPointP1() {
        // The returned wrapper owns its native coordinate, so each call gives an independent Java
        // object that frees its own native value.
        return new ToolCoordinate(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownPointP1(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownPointP1SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP1(ToolCoordinate toolCoordinate) {
        return getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownPointP1(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownPointP1SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolCoordinate GetKnownPointP2() {
        // The base class also declares this getter but has no class test; this override adds one
        // so a Java subclass's super call does not loop through the director.
        return new ToolCoordinate(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownPointP2(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownPointP2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP2(ToolCoordinate toolCoordinate) {
        // The native call returns the boolean result; the argument object is passed along with its
        // address so it stays reachable during the call.
        return getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownPointP2(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownPointP2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolDistance GetKnownDistanceAndHeight2() {
        // Overrides only the second distance and height; the first pair is still reached through
        // the base wrapper with the upcast address.
        return new ToolDistance(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight2(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownDistanceAndHeight2(ToolDistance toolDistance) {
        return getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight2(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance);
    }

    public ToolAngle GetKnownAngleAndHeight2() {
        // Same pattern as GetKnownDistanceAndHeight2: the returned ToolAngle owns its native
        // value, and the class test picks normal or Explicit dispatch.
        return new ToolAngle(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight2(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownAngleAndHeight2(ToolAngle toolAngle) {
        return getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight2(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle);
    }

    public ToolCoordinate GetOffsetCoordinate() {
        // The offset comes from the derived native object, reached through this class's address.
        return new ToolCoordinate(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetOffsetCoordinate(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public SurveyOffsetType GetSurveyType() {
        // swigToEnum maps the native result to a SurveyOffsetType; the class test decides whether
        // a Java override takes part.
        return SurveyOffsetType.swigToEnum(getClass() == CPositionOffset_2Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetSurveyType(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_GetSurveyTypeSwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this));
    }

    public void InitData() {
        // An exact instance goes through normal native dispatch; a subclass calls the Explicit
        // entry, which runs only this native class's InitData.
        if (getClass() == CPositionOffset_2Pt1Line1Angle.class) {
            SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_InitData(this.swigCPtr, this);
        } else {
            SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_InitDataSwigExplicitCPositionOffset_2Pt1Line1Angle(this.swigCPtr, this);
        }
    }

    /**
     * Called when the native side ends the director link; clearing ownership first means delete()
     * resets both addresses without freeing anything.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * Afterwards delete() will not free the native object, and the native side is told of the new
     * ownership.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        // Sets ownership again so delete() or finalize() will free the native object through the
        // derived entry.
        this.swigCMemOwn = true;
        SurveyProcessorJNI.CPositionOffset_2Pt1Line1Angle_change_ownership(this, this.swigCPtr, true);
    }
}
