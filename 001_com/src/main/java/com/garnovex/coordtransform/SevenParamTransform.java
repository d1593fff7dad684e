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

  public double getDx() { return p(0); }
  public double getDy() { return p(1); }
  public double getDz() { return p(2); }
  public double getRx() { return p(3); }
  public double getRy() { return p(4); }
  public double getRz() { return p(5); }
  public double getScale() { return p(6); }
}
