package com.garnovex.coordtransform;

/**
 * Hotine oblique Mercator with the false origin at the projection centre: centre longitude
 * (slot 0) and latitude (slot 4), azimuth (slot 5), rectified grid angle (slot 6).
 */
public class ObliqueMercatorProjection extends HotineCore {
  ObliqueHotineParams params = new ObliqueHotineParams();

  public ObliqueMercatorProjection() {
    projectType = ProjectType.PT_OBLIQUE_MERCATOR;
  }

  public void setObliqueMercatorParameter(ObliqueHotineParams value) {
    params.r.copyFrom(value.r);
  }

  @Override
  void setup() {
    setupCentre(params.getOriginLatitude(), params.getCentralMeridian(), params.getAzimuth(), params.getRectifiedGridAngle(),
        params.getScaleFactor(), true);
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
