package com.garnovex.coordtransform;

/** Gauss-Krüger, UTM, stereographic and Cassini parameters: slots 4 projection height (m), 5 latitude of origin. */
public class GaussParams extends ProjectionBlock {
  public GaussParams() {
  }

  GaussParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getProjectionHeight() { return p(4); }
  public double getOriginLatitude() { return p(5); }
}
