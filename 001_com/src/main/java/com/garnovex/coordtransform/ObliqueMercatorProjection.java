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

  private void setup() {
    setupCentre(params.getOriginLatitude(), params.getCentralMeridian(), params.getAzimuth(), params.getRectifiedGridAngle(),
        params.getScaleFactor(), true);
  }

  @Override
  double[] project(double b, double l) {
    setup();
    double[] ne = forward(b, l);
    return new double[] {params.getFalseNorthing() + ne[0], params.getFalseEasting() + ne[1]};
  }

  @Override
  double[] unproject(double n, double e) {
    setup();
    return inverse(n - params.getFalseNorthing(), e - params.getFalseEasting());
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
