package com.garnovex.coordtransform;

/** Hotine oblique Mercator (projection centre): slots 0 longitude and 4 latitude of the centre, 5 azimuth of the central line, 6 rectified grid angle. */
public class ObliqueHotineParams extends ProjectionBlock {
  public ObliqueHotineParams() {
  }

  ObliqueHotineParams(southCoordtransformJNI.Rec r) {
    super(r);
  }

  public double getOriginLatitude() { return p(4); }
  public double getAzimuth() { return p(5); }
  public double getRectifiedGridAngle() { return p(6); }
}
