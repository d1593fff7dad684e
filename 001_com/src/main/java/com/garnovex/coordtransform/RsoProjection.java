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
  double[] project(double b, double l) {
    setupCentre(params.getOriginLatitude(), params.getCentralMeridian(), params.getAzimuth(), Double.NaN,
        params.getScaleFactor(), false);
    double[] ne = forward(b, l);
    return new double[] {params.getFalseNorthing() + ne[0], params.getFalseEasting() + ne[1]};
  }

  @Override
  double[] unproject(double n, double e) {
    setupCentre(params.getOriginLatitude(), params.getCentralMeridian(), params.getAzimuth(), Double.NaN,
        params.getScaleFactor(), false);
    return inverse(n - params.getFalseNorthing(), e - params.getFalseEasting());
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
