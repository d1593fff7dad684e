package com.garnovex.coordtransform;

/** Two-point oblique Mercator: slots 4/5 first point latitude/longitude, 6/7 second point latitude/longitude; the centre lies between them. */
public class ObliqueMercatorTwoParams extends ProjectionBlock {
  public ObliqueMercatorTwoParams() {
  }

  ObliqueMercatorTwoParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getFirstPointLatitude() { return p(4); }
  public double getFirstPointLongitude() { return p(5); }
  public double getSecondPointLatitude() { return p(6); }
  public double getSecondPointLongitude() { return p(7); }
  public double getBaseLat() { return (p(4) + p(6)) / 2; }
}
