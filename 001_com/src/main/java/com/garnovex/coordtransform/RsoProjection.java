package com.garnovex.coordtransform;

/**
 * Rectified skew orthomorphic (Hotine, natural origin): centre longitude (slot 0) and latitude
 * (slot 4), azimuth of the central line (slot 5); the grid angle equals the aposphere's angle.
 */
public class RsoProjection extends HotineCore {
  ObliqueParams params = new ObliqueParams();

  public RsoProjection() {
    projectType = ProjectType.PT_OLIQUE_MERCATOR_RSO;
  }

  public void setRsoParameter(ObliqueParams value) {
    params.r.copyFrom(value.r);
  }

  @Override
  void setup() {
    setupCentre(params.getOriginLatitude(), params.getCentralMeridian(), params.getAzimuth(), Double.NaN,
        params.getScaleFactor(), false);
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
