package com.garnovex.coordtransform;

/**
 * Height anomaly surface: slots 0-5 A0..A5, 6 north origin N0, 7 east origin E0 (m).
 * dH = A0 + A1 dN + A2 dE + A3 dN^2 + A4 dN dE + A5 dE^2, dN = N - N0, dE = E - E0.
 */
public class HeightFitParam extends ParamBlock {
  public HeightFitParam() {
    super(new southCoordtransformJNI.Rec(8));
  }

  protected HeightFitParam(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public double getA0() { return p(0); }
  public double getA1() { return p(1); }
  public double getA2() { return p(2); }
  public double getA3() { return p(3); }
  public double getA4() { return p(4); }
  public double getA5() { return p(5); }
  public double getNorthOrigin() { return p(6); }
  public double getEastOrigin() { return p(7); }

  /** The fitted height anomaly at a plane point. */
  double anomaly(double n, double e) {
    double dn = n - p(6), de = e - p(7);
    return p(0) + p(1) * dn + p(2) * de + p(3) * dn * dn + p(4) * dn * de + p(5) * de * de;
  }
}
