/*
 * Converts latitude and longitude in degrees to {N, E} and back in two stages: latitude is mapped
 * to a latitude chi on a conformal sphere through w and the constant c, and that sphere is then
 * projected stereographically about chi0. Both project and unproject call sphere first. That call
 * rebuilds radius, nn, c and chi0 from the current ellipsoid and parameter block, so those fields
 * are per-conversion scratch state.
 */
package com.garnovex.coordtransform;

/**
 * Double (oblique) stereographic: the ellipsoid onto the Gauss conformal sphere, then a
 * stereographic projection of the sphere. Central meridian, latitude of origin (slot 5), scale,
 * false origin.
 */
public class DualStereographicProjection extends CoordConverter {
  /**
   * setGaussParameter copies values into this block's own record instead of replacing the object,
   * so block() keeps returning the same instance.
   */
  GaussParams params = new GaussParams();
  private double radius, nn, c, chi0;

  public DualStereographicProjection() {
    projectType = ProjectType.PT_DUAL_STEREO;
  }

  public void setGaussParameter(GaussParams value) {
    params.r.copyFrom(value.r);
  }

  /**
   * Computes ((1+sinB)/(1-sinB) * ((1-e sinB)/(1+e sinB))^e)^nn. The sphere latitude then follows
   * from sin(chi) = (c*w - 1)/(c*w + 1).
   */
  private double w(double b) {
    double e = ecc(), s = Math.sin(b);
    return Math.pow((1 + s) / (1 - s) * Math.pow((1 - e * s) / (1 + e * s), e), nn);
  }

  private void sphere() {
    double b0 = Math.toRadians(params.getOriginLatitude()), e2 = e2(), s0 = Math.sin(b0), wq = 1 - e2 * s0 * s0;
    // The radius is the geometric mean of the meridian radius a(1-e²)/W³ and the prime vertical
    // radius a/W at the origin latitude, where W² = 1 - e² sin²B0.
    radius = Math.sqrt(a() * (1 - e2) / Math.pow(wq, 1.5) * a() / Math.sqrt(wq));
    // At the equator nn = sqrt(1 + e²/(1-e²)). At a pole cos B0 is 0, so nn is 1.
    nn = Math.sqrt(1 + e2 * Math.pow(Math.cos(b0), 4) / (1 - e2));
    double w1 = w(b0), sinChi = (w1 - 1) / (w1 + 1);
    // c rescales w so that the origin latitude lands on its matching sphere latitude chi0.
    c = (nn + s0) * (1 - sinChi) / ((nn - s0) * (1 + sinChi));
    chi0 = Math.asin((c * w1 - 1) / (c * w1 + 1));
  }

  @Override
  double[] project(double lat, double lon) {
    sphere();
    double wv = c * w(Math.toRadians(lat)), chi = Math.asin((wv - 1) / (wv + 1));
    double dl = nn * Math.toRadians(lon - params.getCentralMeridian()), k = 2 * radius * params.getScaleFactor();
    // bb is one plus the cosine of the angular distance from the origin on the sphere. It falls to
    // 0 only at the antipode.
    double bb = 1 + Math.sin(chi) * Math.sin(chi0) + Math.cos(chi) * Math.cos(chi0) * Math.cos(dl);
    return new double[] {params.getFalseNorthing() + k * (Math.sin(chi) * Math.cos(chi0) - Math.cos(chi) * Math.sin(chi0) * Math.cos(dl)) / bb,
        params.getFalseEasting() + k * Math.cos(chi) * Math.sin(dl) / bb};
  }

  @Override
  double[] unproject(double n, double e) {
    sphere();
    double k = radius * params.getScaleFactor(), x = e - params.getFalseEasting(), y = n - params.getFalseNorthing();
    double g = 2 * k * Math.tan(Math.PI / 4 - chi0 / 2), h = 4 * k * Math.tan(chi0) + g;
    double i = Math.atan(x / (h + y)), j = Math.atan(x / (g - y)) - i;
    double chi = chi0 + 2 * Math.atan((y - x * Math.tan(j / 2)) / (2 * k));
    double lon = (j + 2 * i) / nn;
    // Inverts sin(chi) = (c*w - 1)/(c*w + 1) and divides out nn, which gives the ellipsoid's
    // isometric latitude.
    double psi = 0.5 * Math.log((1 + Math.sin(chi)) / (c * (1 - Math.sin(chi)))) / nn, ecc = ecc();
    double b = 2 * Math.atan(Math.exp(psi)) - Math.PI / 2;
    // Newton's method on isometric latitude, run a fixed 15 steps with no early exit.
    for (int it = 0; it < 15; it++) {
      double s = Math.sin(b), psiI = Math.log(Math.tan(b / 2 + Math.PI / 4) * Math.pow((1 - ecc * s) / (1 + ecc * s), ecc / 2));
      // The step uses d(psi)/dB = (1-e²)/(cos B (1-e² sin²B)).
      b -= (psiI - psi) * Math.cos(b) * (1 - e2() * s * s) / (1 - e2());
    }
    return new double[] {Math.toDegrees(b), params.getCentralMeridian() + Math.toDegrees(lon)};
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
