package com.garnovex.coordtransform;

/**
 * Bursa-Wolf seven parameters: slots 0-2 Dx, Dy, Dz (m), 3-5 Rx, Ry, Rz (degrees), 6 scale
 * factor (1 = none).
 */
public class SevenParamTransform extends ParamBlock {
  public SevenParamTransform() {
    super(southCoordtransformJNI.newSeven());
  }

  protected SevenParamTransform(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public void setDx(double v) { p(0, v); }
  public void setDy(double v) { p(1, v); }
  public void setDz(double v) { p(2, v); }
  public void setRx(double v) { p(3, v); }
  public void setRy(double v) { p(4, v); }
  public void setRz(double v) { p(5, v); }
  public void setScale(double v) { p(6, v); }
  public double getDx() { return p(0); }
  public double getDy() { return p(1); }
  public double getDz() { return p(2); }
  public double getRx() { return p(3); }
  public double getRy() { return p(4); }
  public double getRz() { return p(5); }
  public double getScale() { return p(6); }
}
