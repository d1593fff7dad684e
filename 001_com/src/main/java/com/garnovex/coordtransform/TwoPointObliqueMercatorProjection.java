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

  @Override
  void setup() {
    setupTwoPoint(params.getBaseLat(), params.getFirstPointLatitude(), params.getFirstPointLongitude(),
        params.getSecondPointLatitude(), params.getSecondPointLongitude(), params.getScaleFactor());
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
