/*
 * Specialises the CPositionOffset wrapper for a native CPositionOffset_1Pt1Line1Angle, keeping its
 * own derived native address in addition to the base class's upcast address. It overrides the
 * first known point, the first distance and height, the first angle and height, the offset
 * coordinate, the survey type and InitData. Each override uses the same exact-class test to choose
 * between normal native dispatch and the Explicit entry. Accessors it does not override, such as
 * SetKnownPointP3, run through the base wrapper on the upcast address. Its delete() frees through
 * the derived entry and then lets the base clear its own address.
 */
package com.garnovex.toolposition;

public class CPositionOffset_1Pt1Line1Angle extends CPositionOffset {
    /**
     * Derived-class native address; it hides the base's private field of the same name, so this
     * class's methods use this value and inherited methods use the base's value.
     */
    private long swigCPtr;

    protected CPositionOffset_1Pt1Line1Angle(long cPtr, boolean cMemoryOwn) {
        // The base wrapper receives the upcast address, which can differ from cPtr for the base
        // part of the native object, while this class keeps the derived address. Both share one
        // ownership flag.
        super(SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    /**
     * Creates an owned native object and connects the director so native calls to virtual methods
     * can reach Java overrides.
     */
    public CPositionOffset_1Pt1Line1Angle() {
        this(SurveyProcessorJNI.new_CPositionOffset_1Pt1Line1Angle(), true);
        SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    /**
     * Returns the derived address for JNI calls that expect this exact native type; null gives 0.
     */
    protected static long getCPtr(CPositionOffset_1Pt1Line1Angle cPositionOffset_1Pt1Line1Angle) {
        return cPositionOffset_1Pt1Line1Angle == null ? 0 : cPositionOffset_1Pt1Line1Angle.swigCPtr;
    }

    /**
     * Example for an owned object: this step frees through the derived entry, clears swigCMemOwn
     * and sets this address to 0. super.delete() then finds ownership false, so it only sets the
     * base address to 0 and does not free the object a second time.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                SurveyProcessorJNI.delete_CPositionOffset_1Pt1Line1Angle(cPtr);
            }
            this.swigCPtr = 0;
        }
        // Runs even when this address is already 0, so the base address is always cleared as well.
        super.delete();
    }

    protected void finalize() {
        delete();
    }

    public ToolCoordinate GetKnownPointP1() {
        // The new ToolCoordinate owns the returned native value; the class test picks the Explicit
        // entry for Java subclasses so a super call does not loop back into their override.
        return new ToolCoordinate(getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownPointP1(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownPointP1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownPointP1(ToolCoordinate toolCoordinate) {
        return getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownPointP1(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownPointP1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this, ToolCoordinate.getCPtr(toolCoordinate), toolCoordinate);
    }

    public ToolDistance GetKnownDistanceAndHeight1() {
        // Same ownership rule and class test as GetKnownPointP1, for the first distance and height
        // value.
        return new ToolDistance(getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight1(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownDistanceAndHeight1(ToolDistance toolDistance) {
        return getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight1(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this, ToolDistance.getCPtr(toolDistance), toolDistance);
    }

    public ToolAngle GetKnownAngleAndHeight1() {
        return new ToolAngle(getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight1(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public boolean SetKnownAngleAndHeight1(ToolAngle toolAngle) {
        return getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight1(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this, ToolAngle.getCPtr(toolAngle), toolAngle);
    }

    public ToolCoordinate GetOffsetCoordinate() {
        // Goes through the derived address, so the offset is computed by the native
        // CPositionOffset_1Pt1Line1Angle rather than through the base wrapper's entry.
        return new ToolCoordinate(getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetOffsetCoordinate(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this), true);
    }

    public SurveyOffsetType GetSurveyType() {
        // Overrides the base version so the derived native type reports its own survey type; the
        // base version has no effect here.
        return SurveyOffsetType.swigToEnum(getClass() == CPositionOffset_1Pt1Line1Angle.class ? SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetSurveyType(this.swigCPtr, this) : SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_GetSurveyTypeSwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this));
    }

    public void InitData() {
        // Unlike the base InitData, this one has a class test, so a Java subclass's override can
        // be reached without a super call looping back into it.
        if (getClass() == CPositionOffset_1Pt1Line1Angle.class) {
            SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_InitData(this.swigCPtr, this);
        } else {
            SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_InitDataSwigExplicitCPositionOffset_1Pt1Line1Angle(this.swigCPtr, this);
        }
    }

    /**
     * Reached when the native side breaks the director link; with ownership cleared, delete() only
     * resets both addresses.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * Only this class's change_ownership entry is called; the base wrapper sees the change through
     * the shared swigCMemOwn flag.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_change_ownership(this, this.swigCPtr, false);
    }

    /**
     * Makes the following delete() free the native object through the derived entry.
     */
    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        SurveyProcessorJNI.CPositionOffset_1Pt1Line1Angle_change_ownership(this, this.swigCPtr, true);
    }
}
