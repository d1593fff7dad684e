package com.garnovex.coordtransform;

/** Mercator parameters: slot 4 latitude of origin (tangent) or standard parallel (secant). */
public class MktParams extends ProjectionBlock {
  public MktParams() {
  }

  MktParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getOriginLatitude() { return p(4); }
}
