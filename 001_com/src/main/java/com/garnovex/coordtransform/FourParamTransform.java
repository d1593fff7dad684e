package com.garnovex.coordtransform;

/**
 * Plane similarity: slots 0 north shift, 1 east shift (m), 2 rotation (degrees), 3 scale factor.
 * N' = dN + k (N cos r - E sin r), E' = dE + k (N sin r + E cos r).
 */
public class FourParamTransform extends ParamBlock {
  public FourParamTransform() {
    super(southCoordtransformJNI.newFour());
  }

  protected FourParamTransform(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public double getNorthShift() { return p(0); }
  public double getEastShift() { return p(1); }
  public double getRotation() { return p(2); }
  public double getScale() { return p(3); }

  /** Applies the similarity to out[0] = N, out[1] = E in place. */
  void apply(double[] ne) {
    double a = Math.toRadians(p(2)), k = p(3), n = ne[0], e = ne[1];
    ne[0] = p(0) + k * (n * Math.cos(a) - e * Math.sin(a));
    ne[1] = p(1) + k * (n * Math.sin(a) + e * Math.cos(a));
  }

  void applyInverse(double[] ne) {
    double a = Math.toRadians(p(2)), k = p(3), n = (ne[0] - p(0)) / k, e = (ne[1] - p(1)) / k;
    ne[0] = n * Math.cos(a) + e * Math.sin(a);
    ne[1] = -n * Math.sin(a) + e * Math.cos(a);
  }
}
