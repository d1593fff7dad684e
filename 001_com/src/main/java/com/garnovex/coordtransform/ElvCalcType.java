package com.garnovex.coordtransform;

/**
 * How heights are computed: ECT_NULL uses no model file; the others read the geoid undulation
 * grid named by the system (see {@link CoordConverter#setElvModelPath}).
 */
public enum ElvCalcType {
  ECT_NULL, ECT_GRID, ECT_EGM96, ECT_EGM2008, ECT_USER;

  public int getValue() { return ordinal(); }
  public int getIndex() { return ordinal(); }
  public int swigValue() { return ordinal(); }

  public static ElvCalcType fromIndex(int i) { return values()[i]; }

  public static ElvCalcType swigToEnum(int v) {
    if (v < 0 || v >= values().length) throw new IllegalArgumentException("No ElvCalcType with value " + v);
    return values()[v];
  }
}
