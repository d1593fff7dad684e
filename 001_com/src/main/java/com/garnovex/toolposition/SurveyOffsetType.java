/*
 * Maps native survey-offset type codes to Java constants and back: each constant stores an int
 * code, and swigToEnum turns a code from a native call into the matching constant.
 */
package com.garnovex.toolposition;

public enum SurveyOffsetType {
  SURVEY_OFFSET_TYPE_NULL,
  SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE,
  SURVEY_OFFSET_TYPE_2PT_1LINE_1ANGLE,
  SURVEY_OFFSET_TYPE_2PT_2ANGLE,
  SURVEY_OFFSET_TYPE_2PT_2LINE,
  SURVEY_OFFSET_TYPE_4PT,
  SURVEY_OFFSET_TYPE_3PT;

  public final int swigValue() {
    return swigValue;
  }

  public static SurveyOffsetType swigToEnum(int swigValue) {
    SurveyOffsetType[] swigValues = SurveyOffsetType.class.getEnumConstants();
    // Because codes run 0 to 6 in declaration order, the code is also the array index; for
    // example, 5 gives SURVEY_OFFSET_TYPE_4PT. Otherwise the loop scans every constant, and an
    // unknown code such as 7 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SurveyOffsetType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SurveyOffsetType.class + " with value " + swigValue);
  }

  SurveyOffsetType() {
    // Each constant declared without a value takes the next counter value, so the seven constants
    // get 0 through 6.
    this.swigValue = SwigNext.next++;
  }

  SurveyOffsetType(int swigValue) {
    this.swigValue = swigValue;
    // Constants declared after this one continue counting from swigValue + 1.
    SwigNext.next = swigValue+1;
  }

  SurveyOffsetType(SurveyOffsetType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  // Enum constants cannot touch their own static fields during construction, so the counter lives here.
  private static class SwigNext {
    private static int next;
  }
}
