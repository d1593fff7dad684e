package com.garnovex.coordtransform;

/** Lambert conformal conic: slots 4 latitude of origin, 5 and 6 standard parallels (2SP). */
public class LambertParams extends ProjectionBlock {
  public LambertParams() {
  }

  LambertParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getOriginLatitude() { return p(4); }
  public void setLatitudeOfOrigin(double v) { p(4, v); }
  public double getFirstStandardParallel() { return p(5); }
  public void setStandardParallel1(double v) { p(5, v); }
  public double getSecondStandardParallel() { return p(6); }
  public void setStandardParallel2(double v) { p(6, v); }
}
