/*
 * Java handle to a native coordinate record holding a validity flag and N, E and H values.
 * Accessors read and write the native fields directly, not a Java copy. The offset wrappers return
 * these with ownership and take them in their setters by pointer.
 */
package com.garnovex.toolposition;

public class ToolCoordinate {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ToolCoordinate(long cPtr, boolean cMemoryOwn) {
    // With cMemoryOwn false, delete() only clears the pointer and never frees the native record.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ToolCoordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The record is freed only when owned, then the pointer is zeroed, so repeated delete() or
    // finalize() calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_ToolCoordinate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBValidity(boolean value) {
    SurveyProcessorJNI.ToolCoordinate_bValidity_set(swigCPtr, this, value);
  }

  public boolean getBValidity() {
    return SurveyProcessorJNI.ToolCoordinate_bValidity_get(swigCPtr, this);
  }

  public void setDCoorN(double value) {
    SurveyProcessorJNI.ToolCoordinate_dCoorN_set(swigCPtr, this, value);
  }

  public double getDCoorN() {
    return SurveyProcessorJNI.ToolCoordinate_dCoorN_get(swigCPtr, this);
  }

  public void setDCoorE(double value) {
    SurveyProcessorJNI.ToolCoordinate_dCoorE_set(swigCPtr, this, value);
  }

  public double getDCoorE() {
    return SurveyProcessorJNI.ToolCoordinate_dCoorE_get(swigCPtr, this);
  }

  public void setDCoorH(double value) {
    SurveyProcessorJNI.ToolCoordinate_dCoorH_set(swigCPtr, this, value);
  }

  public double getDCoorH() {
    return SurveyProcessorJNI.ToolCoordinate_dCoorH_get(swigCPtr, this);
  }

  public ToolCoordinate() {
    // A coordinate created here owns its native record and frees it on delete() or finalization.
    this(SurveyProcessorJNI.new_ToolCoordinate(), true);
  }

}
