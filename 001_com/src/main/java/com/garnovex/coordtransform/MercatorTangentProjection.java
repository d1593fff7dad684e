/*
 * Converts latitude and longitude in degrees to {N, E} and back on a Mercator cylinder. Northing
 * is a·k0 times the isometric latitude y minus originY, and easting is a·k0 times the longitude
 * difference in radians. The secant subclass overrides k0 and originY. latFromT also serves the
 * Lambert and Hotine inverses.
 */
package com.garnovex.coordtransform;

/** Mercator, tangent (1SP): scale factor k0 (slot 3); northing from the latitude of origin (slot 4). */
public class MercatorTangentProjection extends CoordConverter {
  MktParams params = new MktParams();

  public MercatorTangentProjection() {
    projectType = ProjectType.PT_MKT_TANG;
  }

  public void setMercatorParameter(MktParams value) {
    params.r.copyFrom(value.r);
  }

  double k0() {
    return params.getScaleFactor();
  }

  double originY() {
    return y(Math.toRadians(params.getOriginLatitude()));
  }

  private double y(double b) {
    double e = ecc(), s = Math.sin(b);
    return Math.log(Math.tan(Math.PI / 4 + b / 2) * Math.pow((1 - e * s) / (1 + e * s), e / 2));
  }

  @Override
  double[] project(double b, double l) {
    double k = a() * k0();
    return new double[] {params.getFalseNorthing() + k * (y(Math.toRadians(b)) - originY()),
        params.getFalseEasting() + k * Math.toRadians(l - params.getCentralMeridian())};
  }

  @Override
  double[] unproject(double n, double e) {
    // Since y = -ln t, exp of minus the recovered isometric latitude gives the t that latFromT
    // expects.
    double k = a() * k0(), t = Math.exp(-((n - params.getFalseNorthing()) / k + originY()));
    return new double[] {Math.toDegrees(latFromT(t, ecc())),
        params.getCentralMeridian() + Math.toDegrees((e - params.getFalseEasting()) / k)};
  }

  /** Latitude from t = tan(pi/4 - B/2) / ((1 - e sinB) / (1 + e sinB))^(e/2). */
  static double latFromT(double t, double e) {
    // The spherical latitude is the start value, refined by a fixed 15 fixed-point steps with no
    // convergence test.
    double b = Math.PI / 2 - 2 * Math.atan(t);
    for (int i = 0; i < 15; i++) {
      double s = e * Math.sin(b);
      b = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - s) / (1 + s), e / 2));
    }
    return b;
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
