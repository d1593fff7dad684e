/*
 * Java handle to a native angle record holding a validity flag, an angle value and dDHeight. Each
 * getter and setter reads or writes the native field directly through SurveyProcessorJNI, so
 * changes are visible to native code holding the same record.
 */
package com.garnovex.toolposition;

public class ToolAngle {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ToolAngle(long cPtr, boolean cMemoryOwn) {
    // With cMemoryOwn false, delete() only forgets the pointer and leaves the native record to its
    // other owner.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ToolAngle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The record is freed once when owned, then the pointer is zeroed, so later calls, including
    // finalize(), do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SurveyProcessorJNI.delete_ToolAngle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBValidity(boolean value) {
    SurveyProcessorJNI.ToolAngle_bValidity_set(swigCPtr, this, value);
  }

  public boolean getBValidity() {
    return SurveyProcessorJNI.ToolAngle_bValidity_get(swigCPtr, this);
  }

  public void setDAngle(double value) {
    SurveyProcessorJNI.ToolAngle_dAngle_set(swigCPtr, this, value);
  }

  public double getDAngle() {
    return SurveyProcessorJNI.ToolAngle_dAngle_get(swigCPtr, this);
  }

  public void setDDHeight(double value) {
    SurveyProcessorJNI.ToolAngle_dDHeight_set(swigCPtr, this, value);
  }

  public double getDDHeight() {
    return SurveyProcessorJNI.ToolAngle_dDHeight_get(swigCPtr, this);
  }

  public ToolAngle() {
    // An angle created here owns its native record.
    this(SurveyProcessorJNI.new_ToolAngle(), true);
  }

}
