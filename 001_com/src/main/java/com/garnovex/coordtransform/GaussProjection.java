/*
 * Converts latitude and longitude in degrees to {N, E} and back with Krüger's series. Latitude
 * becomes conformal latitude, then spherical transverse Mercator xi and eta, which the alpha terms
 * correct. The inverse strips those corrections with the beta terms and recovers latitude by
 * Newton's method in tauFromConformal. Each conversion first calls series, which rebuilds alpha,
 * beta and rectA from the current ellipsoid and projection height. Northing is measured from the
 * latitude of origin by subtracting that latitude's xi on the central meridian.
 */
package com.garnovex.coordtransform;

/**
 * Gauss-Krüger (transverse Mercator) projection, Krüger series to sixth order in n. The
 * projection height (slot 4) enlarges the ellipsoid: a' = a + h0, same flattening.
 */
public class GaussProjection extends CoordConverter {
  GaussParams params = new GaussParams();

  public GaussProjection() {
    projectType = ProjectType.PT_GAUSS;
  }

  public void setGaussParameter(GaussParams value) {
    params.r.copyFrom(value.r);
  }

  double height() {
    return params.getProjectionHeight();
  }

  /**
   * alpha and beta each hold six coefficients; entry j-1 multiplies the sin/cos(2j·) terms. Both
   * are null until series runs.
   */
  private double[] alpha, beta;
  private double rectA;

  private void series() {
    // n is the third flattening, f/(2-f).
    double f = 1 / getEllipsoid().getInvFlattening(), n = f / (2 - f);
    double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n, n6 = n5 * n;
    // rectA is the rectifying radius, taken on a + h0 instead of a. This scales every projected
    // distance by (a+h0)/a while the flattening stays the same.
    rectA = (a() + height()) / (1 + n) * (1 + n2 / 4 + n4 / 64 + n6 / 256);
    alpha = new double[] {n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
        13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
        61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
        49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
        34729 * n5 / 80640 - 3418889 * n6 / 1995840, 212378941 * n6 / 319334400};
    beta = new double[] {n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360 - 81 * n5 / 512 + 96199 * n6 / 604800,
        n2 / 48 + n3 / 15 - 437 * n4 / 1440 + 46 * n5 / 105 - 1118711 * n6 / 3870720,
        17 * n3 / 480 - 37 * n4 / 840 - 209 * n5 / 4480 + 5569 * n6 / 90720,
        4397 * n4 / 161280 - 11 * n5 / 504 - 830251 * n6 / 7257600,
        4583 * n5 / 161280 - 108847 * n6 / 3991680, 20648693 * n6 / 638668800};
  }

  /** {xi, eta} of B, L (radians, L from the central meridian). */
  private double[] xiEta(double b, double l) {
    // t is the tangent of the conformal latitude, sinh(atanh(sinB) - e atanh(e sinB)).
    double e = ecc(), t = Math.sinh(atanh(Math.sin(b)) - e * atanh(e * Math.sin(b)));
    // These are the spherical transverse Mercator values on the conformal sphere, before the
    // series correction.
    double xi1 = Math.atan2(t, Math.cos(l)), eta1 = atanh(Math.sin(l) / Math.sqrt(1 + t * t));
    double xi = xi1, eta = eta1;
    for (int j = 1; j <= 6; j++) {
      xi += alpha[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
      eta += alpha[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
    }
    return new double[] {xi, eta};
  }

  @Override
  double[] project(double b, double l) {
    series();
    double k = params.getScaleFactor() * rectA;
    double[] p = xiEta(Math.toRadians(b), Math.toRadians(l - params.getCentralMeridian()));
    // m0 is xi at the latitude of origin with L = 0. Subtracting it makes the origin latitude on
    // the central meridian fall at the false northing.
    double m0 = xiEta(Math.toRadians(params.getOriginLatitude()), 0)[0];
    return new double[] {params.getFalseNorthing() + k * (p[0] - m0), params.getFalseEasting() + k * p[1]};
  }

  @Override
  double[] unproject(double n, double e) {
    series();
    double k = params.getScaleFactor() * rectA;
    // The same m0 is added back before the series is removed, which mirrors project.
    double xi = (n - params.getFalseNorthing()) / k + xiEta(Math.toRadians(params.getOriginLatitude()), 0)[0];
    double eta = (e - params.getFalseEasting()) / k, xi1 = xi, eta1 = eta;
    for (int j = 1; j <= 6; j++) {
      xi1 -= beta[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
      eta1 -= beta[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
    }
    // This gives tan of the conformal latitude from the corrected xi1 and eta1.
    double tau1 = Math.sin(xi1) / Math.sqrt(Math.sinh(eta1) * Math.sinh(eta1) + Math.cos(xi1) * Math.cos(xi1));
    double lon = Math.atan2(Math.sinh(eta1), Math.cos(xi1));
    return new double[] {Math.toDegrees(Math.atan(tauFromConformal(tau1, ecc()))),
        params.getCentralMeridian() + Math.toDegrees(lon)};
  }

  static double atanh(double x) {
    // Only valid for |x| < 1. At ±1 the log gives an infinite result.
    return 0.5 * Math.log((1 + x) / (1 - x));
  }

  /** tan(latitude) from tan(conformal latitude), Newton's method. */
  static double tauFromConformal(double tau1, double e) {
    double e2 = e * e, tau = tau1;
    for (int i = 0; i < 10; i++) {
      // s and ti rebuild tan(conformal latitude) from the current guess tau, so d measures how far
      // ti misses tau1.
      double s = Math.sinh(e * atanh(e * tau / Math.sqrt(1 + tau * tau)));
      double ti = tau * Math.sqrt(1 + s * s) - s * Math.sqrt(1 + tau * tau);
      double d = (tau1 - ti) / Math.sqrt(1 + ti * ti) * (1 + (1 - e2) * tau * tau)
          / ((1 - e2) * Math.sqrt(1 + tau * tau));
      tau += d;
      // Stops once the step falls below 1e-14, or after ten steps.
      if (Math.abs(d) < 1e-14) break;
    }
    return tau;
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
