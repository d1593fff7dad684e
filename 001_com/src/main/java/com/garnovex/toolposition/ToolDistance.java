/*
 * Java handle to a native distance record holding a validity flag, a distance and dDHeight. Each
 * accessor forwards straight to the native field through SurveyProcessorJNI.
 */
package com.garnovex.toolposition;

public class ToolDistance {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ToolDistance(long cPtr, boolean cMemoryOwn) {
    // A non-owning wrapper never frees the native record; delete() only clears its pointer.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ToolDistance obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The record is freed once when owned, then the pointer is zeroed, so repeated delete() or
    // finalize() calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_ToolDistance(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBValidity(boolean value) {
    SurveyProcessorJNI.ToolDistance_bValidity_set(swigCPtr, this, value);
  }

  public boolean getBValidity() {
    return SurveyProcessorJNI.ToolDistance_bValidity_get(swigCPtr, this);
  }

  public void setDDistance(double value) {
    SurveyProcessorJNI.ToolDistance_dDistance_set(swigCPtr, this, value);
  }

  public double getDDistance() {
    return SurveyProcessorJNI.ToolDistance_dDistance_get(swigCPtr, this);
  }

  public void setDDHeight(double value) {
    SurveyProcessorJNI.ToolDistance_dDHeight_set(swigCPtr, this, value);
  }

  public double getDDHeight() {
    return SurveyProcessorJNI.ToolDistance_dDHeight_get(swigCPtr, this);
  }

  public ToolDistance() {
    // A distance created here owns its native record.
    this(SurveyProcessorJNI.new_ToolDistance(), true);
  }

}
