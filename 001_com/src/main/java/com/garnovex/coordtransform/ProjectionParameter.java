/*
 * Holds six projection parameter blocks as structs embedded in a root struct that has no numbers
 * of its own. Each getter wraps the embedded struct at a fixed index, so edits made through the
 * returned block change this parameter directly. Each setParams overload instead copies the
 * argument's values in and does not keep the argument.
 */
package com.garnovex.coordtransform;

/** One parameter block per projection family; the getters share the held blocks. */
public class ProjectionParameter extends ParamBlock {
  public ProjectionParameter() {
    super(southCoordtransformJNI.newProjectionParameter());
  }

  protected ProjectionParameter(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  /**
   * The indices 0 to 5 here must match the setParams overloads below; a mismatch would write one
   * family's values into another family's block.
   */
  public GaussParams getGaussParameter() { return new GaussParams(r.sub[0]); }
  public MktParams getMercatorParameter() { return new MktParams(r.sub[1]); }
  public ObliqueParams getRsoParameter() { return new ObliqueParams(r.sub[2]); }
  public ObliqueMercatorTwoParams getTwoPointParameter() { return new ObliqueMercatorTwoParams(r.sub[3]); }
  public LambertParams getLambertParameter() { return new LambertParams(r.sub[4]); }
  public ObliqueHotineParams getObliqueMercatorParameter() { return new ObliqueHotineParams(r.sub[5]); }

  public void setParams(GaussParams v) { r.sub[0].copyFrom(v.r); }
  public void setParams(MktParams v) { r.sub[1].copyFrom(v.r); }
  public void setParams(ObliqueParams v) { r.sub[2].copyFrom(v.r); }
  public void setParams(ObliqueMercatorTwoParams v) { r.sub[3].copyFrom(v.r); }
  public void setParams(LambertParams v) { r.sub[4].copyFrom(v.r); }
  public void setParams(ObliqueHotineParams v) { r.sub[5].copyFrom(v.r); }
}
