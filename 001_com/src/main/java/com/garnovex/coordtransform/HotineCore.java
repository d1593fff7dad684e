package com.garnovex.coordtransform;

/**
 * Hotine oblique Mercator on the aposphere. u runs along the central line from the natural origin
 * (offset by the centre's u when the false origin is at the projection centre), v across it; the
 * grid is (u, v) turned by the rectified grid angle.
 */
abstract class HotineCore extends CoordConverter {
  private double bigA, bigB, bigH, gamma0, gammaC, lambda0, uc;

  private double t(double b) {
    double e = ecc(), s = e * Math.sin(b);
    return Math.tan(Math.PI / 4 - b / 2) / Math.pow((1 - s) / (1 + s), e / 2);
  }

  /** B, A and the t0-scaled constant for the centre latitude; returns D. */
  private double base(double bc, double k0) {
    double e2 = e2(), s = Math.sin(bc);
    bigB = Math.sqrt(1 + e2 * Math.pow(Math.cos(bc), 4) / (1 - e2));
    bigA = a() * bigB * k0 * Math.sqrt(1 - e2) / (1 - e2 * s * s);
    double d = bigB * Math.sqrt(1 - e2) / (Math.cos(bc) * Math.sqrt(1 - e2 * s * s));
    double f = d + Math.sqrt(Math.max(d * d - 1, 0)) * Math.signum(bc == 0 ? 1 : bc);
    bigH = f * Math.pow(t(bc), bigB);
    return d;
  }

  /** Centre (degrees) and azimuth of the central line; grid angle NaN = gamma0; centre origin or natural origin. */
  void setupCentre(double latC, double lonC, double azimuth, double gridAngle, double k0, boolean centreOrigin) {
    double bc = Math.toRadians(latC), ac = Math.toRadians(azimuth), d = base(bc, k0);
    double f = bigH / Math.pow(t(bc), bigB), g = (f - 1 / f) / 2;
    gamma0 = Math.asin(Math.sin(ac) / d);
    gammaC = Double.isNaN(gridAngle) ? gamma0 : Math.toRadians(gridAngle);
    lambda0 = Math.toRadians(lonC) - Math.asin(g * Math.tan(gamma0)) / bigB;
    uc = 0;
    if (centreOrigin) {
      uc = Math.abs(Math.cos(ac)) < 1e-12 ? bigA * (Math.toRadians(lonC) - lambda0)
          : bigA / bigB * Math.atan(Math.sqrt(Math.max(d * d - 1, 0)) / Math.cos(ac)) * Math.signum(bc == 0 ? 1 : bc);
    }
  }

  /** Central line through two points (degrees), centre latitude latC; natural origin. */
  void setupTwoPoint(double latC, double lat1, double lon1, double lat2, double lon2, double k0) {
    base(Math.toRadians(latC), k0);
    double h1 = Math.pow(t(Math.toRadians(lat1)), bigB), l2 = Math.pow(t(Math.toRadians(lat2)), bigB);
    double f = bigH / h1, g = (f - 1 / f) / 2;
    double j = (bigH * bigH - l2 * h1) / (bigH * bigH + l2 * h1), p = (l2 - h1) / (l2 + h1);
    double r1 = Math.toRadians(lon1), r2 = Math.toRadians(lon2);
    lambda0 = (r1 + r2) / 2 - Math.atan(j * Math.tan(bigB * (r1 - r2) / 2) / p) / bigB;
    gamma0 = Math.atan(Math.sin(bigB * (r1 - lambda0)) / g);
    gammaC = gamma0;
    uc = 0;
  }

  /** Sets the constants from the subclass's parameter block before each conversion. */
  abstract void setup();

  @Override
  double[] project(double b, double l) {
    setup();
    double[] ne = forward(b, l);
    return new double[] {block().getFalseNorthing() + ne[0], block().getFalseEasting() + ne[1]};
  }

  @Override
  double[] unproject(double n, double e) {
    setup();
    return inverse(n - block().getFalseNorthing(), e - block().getFalseEasting());
  }

  /** {N, E} relative to the false origin. */
  double[] forward(double lat, double lon) {
    double q = bigH / Math.pow(t(Math.toRadians(lat)), bigB), s = (q - 1 / q) / 2, tt = (q + 1 / q) / 2;
    double dl = bigB * (Math.toRadians(lon) - lambda0), v1 = Math.sin(dl);
    double uu = (-v1 * Math.cos(gamma0) + s * Math.sin(gamma0)) / tt;
    double v = bigA * Math.log((1 - uu) / (1 + uu)) / (2 * bigB);
    double u = bigA * Math.atan2(s * Math.cos(gamma0) + v1 * Math.sin(gamma0), Math.cos(dl)) / bigB - uc;
    return new double[] {u * Math.cos(gammaC) - v * Math.sin(gammaC), v * Math.cos(gammaC) + u * Math.sin(gammaC)};
  }

  /** {B, L} in degrees from N, E relative to the false origin. */
  double[] inverse(double n, double e) {
    double v = e * Math.cos(gammaC) - n * Math.sin(gammaC), u = n * Math.cos(gammaC) + e * Math.sin(gammaC) + uc;
    double q = Math.exp(-bigB * v / bigA), s = (q - 1 / q) / 2, tt = (q + 1 / q) / 2, vv = Math.sin(bigB * u / bigA);
    double uu = (vv * Math.cos(gamma0) + s * Math.sin(gamma0)) / tt;
    double t = Math.pow(bigH / Math.sqrt((1 + uu) / (1 - uu)), 1 / bigB);
    double lon = lambda0 - Math.atan2(s * Math.cos(gamma0) - vv * Math.sin(gamma0), Math.cos(bigB * u / bigA)) / bigB;
    return new double[] {Math.toDegrees(MercatorTangentProjection.latFromT(t, ecc())), Math.toDegrees(lon)};
  }
}
