/*
 * Maps native projection-type numbers to Java constants. PT_NULL takes its number from the native
 * library, and each later constant counts up from it through the SwigNext counter. fromValue and
 * swigToEnum turn a number back into a constant. fromIndex works by declaration order instead.
 */
package com.garnovex.coordtransform;

public enum ProjectType {
  /**
   * This constructor sets SwigNext.next to the native value plus one, so the no-argument
   * constructors that follow number on from it. For example, if the native value is 0, then
   * PT_GAUSS is 1 and PT_UTM is 2.
   */
  PT_NULL(southCoordtransformJNI.PT_NULL_get()),
  PT_GAUSS,
  PT_UTM,
  PT_MKT_TANG,
  PT_MKT_CUT,
  PT_OLIQUE_MERCATOR_RSO,
  PT_OBLIQUE_MERCATOR_TWO,
  PT_STEREO_GRAPHIC,
  PT_DUAL_STEREO,
  PT_LAMBERT,
  PT_LAMBERT_DUAL_LAT,
  PT_STEREO_GRAPHIC_70,
  PT_STEREO_GRAPHIC_30,
  PT_OBLIQUE_MERCATOR,
  PT_OBLIQUE_MERCATOR_HOTINE,
  PT_CASSINI,
  PT_CASSINI_TO_RSO,
  PT_OLD_CASSINI;

  public int getValue() {
    return swigValue;
  }

  public int getIndex() {
    return ordinal();
  }

  /** The type with this value; IllegalArgumentException for an unknown one. */
  public static ProjectType fromValue(int value) {
    return swigToEnum(value);
  }

  public static ProjectType fromIndex(int index) {
    // Looks up by declaration order, not by native value. An index outside 0..17 throws
    // ArrayIndexOutOfBoundsException.
    return values()[index];
  }

  public final int swigValue() {
    return swigValue;
  }

  public static ProjectType swigToEnum(int swigValue) {
    ProjectType[] swigValues = ProjectType.class.getEnumConstants();
    // This fast path works when a constant's number equals its position. Otherwise the loop scans
    // every constant, and an unmatched number throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ProjectType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ProjectType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ProjectType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ProjectType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ProjectType(ProjectType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Enum constructors may not read the enum's own non-constant static fields, so the counter lives
   * in this nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
