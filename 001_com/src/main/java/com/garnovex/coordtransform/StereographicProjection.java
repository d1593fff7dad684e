/*
 * Maps latitude and longitude in degrees to northing and easting and back with a stereographic
 * projection on the conformal sphere. project turns geodetic latitude into conformal latitude with
 * chi, applies the oblique or the polar formula scaled by scale(), and adds the false origin.
 * unproject removes the false origin, inverts the same formula and converts back with latFromChi.
 * Both return northing first, then easting or longitude.
 */
package com.garnovex.coordtransform;

/**
 * Stereographic on the conformal latitude (oblique, or polar at latitude of origin +-90):
 * central meridian, latitude of origin (slot 5), scale, false origin.
 */
public class StereographicProjection extends CoordConverter {
  GaussParams params = new GaussParams();

  public StereographicProjection() {
    projectType = ProjectType.PT_STEREO_GRAPHIC;
  }

  public void setGaussParameter(GaussParams value) {
    params.r.copyFrom(value.r);
  }

  /** Conformal latitude of B (radians). */
  double chi(double b) {
    double e = ecc(), s = e * Math.sin(b);
    // At b = 0 the tangent is 1 and the power is 1, so chi is 0; e near zero reduces it to b
    // itself.
    return 2 * Math.atan(Math.tan(Math.PI / 4 + b / 2) * Math.pow((1 - s) / (1 + s), e / 2)) - Math.PI / 2;
  }

  /** Latitude from the conformal latitude. */
  double latFromChi(double chi) {
    return MercatorTangentProjection.latFromT(Math.tan(Math.PI / 4 - chi / 2), ecc());
  }

  private boolean polar() {
    // The polar formulas are chosen within 1e-9 degree of either pole, where cos(chi1) in the
    // oblique scale would be zero.
    return Math.abs(params.getOriginLatitude()) > 90 - 1e-9;
  }

  /** 2 a k0 m1 / cos(chi1), or the polar constant 2 a k0 / sqrt((1+e)^(1+e) (1-e)^(1-e)). */
  private double scale(double b1) {
    double e = ecc(), k = 2 * a() * params.getScaleFactor();
    // With e = 0 the root is 1 and the constant is simply 2 a k0.
    if (polar()) return k / Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));
    return k * Math.cos(b1) / Math.sqrt(1 - e2() * Math.sin(b1) * Math.sin(b1)) / Math.cos(chi(b1));
  }

  @Override
  double[] project(double lat, double lon) {
    double b1 = Math.toRadians(params.getOriginLatitude()), c1 = chi(b1), c = chi(Math.toRadians(lat));
    double dl = Math.toRadians(lon - params.getCentralMeridian()), x, y;
    if (polar()) {
      // sg is +1 for the north pole: c = pi/2 gives rho = 0 at the pole, and rho grows as c falls.
      // At the south pole sg = -1 mirrors the formula.
      double sg = Math.signum(b1), rho = scale(b1) * Math.tan(Math.PI / 4 - sg * c / 2);
      x = rho * Math.sin(dl);
      y = -sg * rho * Math.cos(dl);
    } else {
      // At the origin itself, c = c1 and dl = 0, the denominator is 2 and both x and y come out 0.
      double aa = scale(b1) / (1 + Math.sin(c1) * Math.sin(c) + Math.cos(c1) * Math.cos(c) * Math.cos(dl));
      x = aa * Math.cos(c) * Math.sin(dl);
      y = aa * (Math.cos(c1) * Math.sin(c) - Math.sin(c1) * Math.cos(c) * Math.cos(dl));
    }
    return new double[] {params.getFalseNorthing() + y, params.getFalseEasting() + x};
  }

  @Override
  double[] unproject(double n, double e) {
    double b1 = Math.toRadians(params.getOriginLatitude()), c1 = chi(b1);
    double x = e - params.getFalseEasting(), y = n - params.getFalseNorthing(), rho = Math.hypot(x, y), c, dl;
    if (polar()) {
      double sg = Math.signum(b1);
      // Inverts the rho formula of project: rho = 0 gives c = sg pi/2, the pole.
      c = sg * (Math.PI / 2 - 2 * Math.atan(rho / scale(b1)));
      dl = Math.atan2(x, -sg * y);
    } else if (rho == 0) {
      c = c1;
      dl = 0;
    } else {
      double ce = 2 * Math.atan(rho / scale(b1));
      c = Math.asin(Math.cos(ce) * Math.sin(c1) + y * Math.sin(ce) * Math.cos(c1) / rho);
      dl = Math.atan2(x * Math.sin(ce), rho * Math.cos(c1) * Math.cos(ce) - y * Math.sin(c1) * Math.sin(ce));
    }
    return new double[] {Math.toDegrees(latFromChi(c)), params.getCentralMeridian() + Math.toDegrees(dl)};
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
