/*
 * Converts latitude and longitude in degrees to {N, E} and back on a Lambert cone. Each conversion
 * first calls cone, which sets the cone constant n, the scaled constant bigF and rF, the radius at
 * the latitude of origin. Subclasses override cone to derive these differently, and project and
 * unproject use the fields as cone leaves them.
 */
package com.garnovex.coordtransform;

/** Lambert conformal conic, one standard parallel (1SP): the latitude of origin, scale k0. */
public class LambertProjection extends CoordConverter {
  LambertParams params = new LambertParams();
  /**
   * These fields are package-visible so a subclass's cone can set them.
   */
  double n, bigF, rF;

  public LambertProjection() {
    projectType = ProjectType.PT_LAMBERT;
  }

  public void setLambertParameter(LambertParams value) {
    params.r.copyFrom(value.r);
  }

  double m(double b) {
    return Math.cos(b) / Math.sqrt(1 - e2() * Math.sin(b) * Math.sin(b));
  }

  /**
   * t is the isometric-latitude function that MercatorTangentProjection.latFromT inverts in
   * unproject.
   */
  double t(double b) {
    double e = ecc(), s = e * Math.sin(b);
    return Math.tan(Math.PI / 4 - b / 2) / Math.pow((1 - s) / (1 + s), e / 2);
  }

  /** Sets n, F and the radius at the latitude of origin. */
  void cone() {
    double b0 = Math.toRadians(params.getOriginLatitude());
    n = Math.sin(b0);
    bigF = m(b0) / (n * Math.pow(t(b0), n)) * params.getScaleFactor();
    rF = a() * bigF * Math.pow(t(b0), n);
  }

  @Override
  double[] project(double b, double l) {
    cone();
    double r = a() * bigF * Math.pow(t(Math.toRadians(b)), n);
    double th = n * Math.toRadians(l - params.getCentralMeridian());
    // Using rF - r cos(th) places the origin latitude on the central meridian at the false
    // northing.
    return new double[] {params.getFalseNorthing() + rF - r * Math.cos(th), params.getFalseEasting() + r * Math.sin(th)};
  }

  @Override
  double[] unproject(double north, double east) {
    cone();
    double x = east - params.getFalseEasting(), y = rF - (north - params.getFalseNorthing());
    // Multiplying by signum(n) keeps r positive and th in the right quadrant when n is negative,
    // which is a southern cone.
    double r = Math.signum(n) * Math.hypot(x, y), th = Math.atan2(Math.signum(n) * x, Math.signum(n) * y);
    double t = Math.pow(r / (a() * bigF), 1 / n);
    return new double[] {Math.toDegrees(MercatorTangentProjection.latFromT(t, ecc())),
        params.getCentralMeridian() + Math.toDegrees(th / n)};
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
