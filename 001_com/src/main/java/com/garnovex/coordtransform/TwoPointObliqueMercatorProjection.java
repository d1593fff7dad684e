package com.garnovex.coordtransform;

/**
 * Hotine oblique Mercator whose central line passes through two points (slots 4-7); the centre
 * latitude is midway between them, the natural origin carries the false origin.
 */
public class TwoPointObliqueMercatorProjection extends HotineCore {
  ObliqueMercatorTwoParams params = new ObliqueMercatorTwoParams();

  public TwoPointObliqueMercatorProjection() {
    projectType = ProjectType.PT_OBLIQUE_MERCATOR_TWO;
  }

  public void setTwoPointParameter(ObliqueMercatorTwoParams value) {
    params.r.copyFrom(value.r);
  }

  private void setup() {
    setupTwoPoint(params.getBaseLat(), params.getFirstPointLatitude(), params.getFirstPointLongitude(),
        params.getSecondPointLatitude(), params.getSecondPointLongitude(), params.getScaleFactor());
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
