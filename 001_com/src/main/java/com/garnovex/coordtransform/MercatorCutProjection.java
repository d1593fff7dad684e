package com.garnovex.coordtransform;

/** Mercator, secant (2SP): slot 4 is the standard parallel, which sets k0; northing from the equator. */
public class MercatorCutProjection extends MercatorTangentProjection {
  public MercatorCutProjection() {
    projectType = ProjectType.PT_MKT_CUT;
  }

  @Override
  double k0() {
    double b = Math.toRadians(params.getOriginLatitude()), s = Math.sin(b);
    return params.getScaleFactor() * Math.cos(b) / Math.sqrt(1 - e2() * s * s);
  }

  @Override
  double originY() {
    return 0;
  }
}
