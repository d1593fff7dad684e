package com.garnovex.coordtransform;

/** Lambert conformal conic: slots 4 latitude of origin, 5 and 6 standard parallels (2SP). */
public class LambertParams extends ProjectionBlock {
  public LambertParams() {
  }

  LambertParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getOriginLatitude() { return p(4); }
  public double getFirstStandardParallel() { return p(5); }
  public double getSecondStandardParallel() { return p(6); }
}
