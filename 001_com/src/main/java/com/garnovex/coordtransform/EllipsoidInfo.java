package com.garnovex.coordtransform;

/** An ellipsoid: name, semi-major axis a (m) and inverse flattening 1/f ("oblateness"). */
public class EllipsoidInfo extends ParamBlock {
  public EllipsoidInfo() {
    super(southCoordtransformJNI.newEllipsoid());
  }

  protected EllipsoidInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public String getName() { return r.s[0]; }
  public void setName(String name) { r.s[0] = name; }
  public double getSemiMajor() { return p(0); }
  public void setSemiMajor(double a) { p(0, a); }
  public double getInvFlattening() { return p(1); }
  public void setInvFlattening(double invF) { p(1, invF); }
}
