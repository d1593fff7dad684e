package com.garnovex.coordtransform;

/** Lambert conformal conic, two standard parallels (2SP); the latitude of origin is the false origin's. */
public class LambertDualLatitudeProjection extends LambertProjection {
  public LambertDualLatitudeProjection() {
    projectType = ProjectType.PT_LAMBERT_DUAL_LAT;
  }

  @Override
  void cone() {
    double b1 = Math.toRadians(params.getFirstStandardParallel()), b2 = Math.toRadians(params.getSecondStandardParallel());
    n = b1 == b2 ? Math.sin(b1) : (Math.log(m(b1)) - Math.log(m(b2))) / (Math.log(t(b1)) - Math.log(t(b2)));
    bigF = m(b1) / (n * Math.pow(t(b1), n)) * params.getScaleFactor();
    rF = a() * bigF * Math.pow(t(Math.toRadians(params.getOriginLatitude())), n);
  }
}
