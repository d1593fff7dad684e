package com.garnovex.coordtransform;

/** RSO (Hotine natural origin) parameters: slots 4 latitude of the centre, 5 azimuth of the central line. */
public class ObliqueParams extends ProjectionBlock {
  public ObliqueParams() {
  }

  ObliqueParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getOriginLatitude() { return p(4); }
  public double getAzimuth() { return p(5); }
}
