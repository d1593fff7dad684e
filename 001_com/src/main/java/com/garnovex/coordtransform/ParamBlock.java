package com.garnovex.coordtransform;

/**
 * Base of the plain parameter blocks: numbered slots (paramN) and a used flag, held in a struct
 * that a {@link CoordinateSystemParameter2} getter may share (get, modify, set).
 */
public abstract class ParamBlock {
  final southCoordtransformJNI.Rec r;

  ParamBlock(southCoordtransformJNI.Rec r) {
    this.r = r;
  }

  protected ParamBlock(long cPtr, boolean cMemoryOwn) {
    this(southCoordtransformJNI.rec(cPtr));
  }

  protected static long getCPtr(ParamBlock block) {
    return southCoordtransformJNI.ptr(block == null ? null : block.r);
  }

  public void delete() {
  }

  double p(int i) { return r.d[i]; }

  void p(int i, double v) { r.d[i] = v; }

  public boolean isUsed() { return r.valid; }
  public void setUsed(boolean used) { r.valid = used; }

  public void setParam0(double v) { p(0, v); }
  public void setParam1(double v) { p(1, v); }
  public void setParam2(double v) { p(2, v); }
  public void setParam3(double v) { p(3, v); }
  public void setParam4(double v) { p(4, v); }
  public void setParam5(double v) { p(5, v); }
  public void setParam6(double v) { p(6, v); }
  public void setParam7(double v) { p(7, v); }
}
