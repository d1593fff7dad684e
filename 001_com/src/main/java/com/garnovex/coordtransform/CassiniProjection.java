/*
 * Converts latitude and longitude on the system's ellipsoid (degrees) to Cassini grid north and
 * east, and back. It uses series in the meridian arc and in the longitude offset from the central
 * meridian. CoordConverter calls project and unproject inside its chain, and the Gauss block is
 * filled by setGaussParameter or, through block(), by forSystem.
 */
package com.garnovex.coordtransform;

/** Cassini-Soldner: central meridian, latitude of origin (slot 5), false origin. */
public class CassiniProjection extends CoordConverter {
  GaussParams params = new GaussParams();

  public CassiniProjection() {
    projectType = ProjectType.PT_CASSINI;
  }

  public void setGaussParameter(GaussParams value) {
    params.r.copyFrom(value.r);
  }

  double originLat() { return params.getOriginLatitude(); }
  double centralMeridian() { return params.getCentralMeridian(); }
  double falseNorthing() { return params.getFalseNorthing(); }
  double falseEasting() { return params.getFalseEasting(); }

  /** Meridian arc from the equator to B (radians). */
  double arc(double b) {
    // Truncated series in e2, e4 and e6; both directions subtract the arc of the origin latitude,
    // so northing counts from that latitude.
    double e2 = e2(), e4 = e2 * e2, e6 = e4 * e2;
    return a() * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * b - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * b)
        + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * b) - 35 * e6 / 3072 * Math.sin(6 * b));
  }

  @Override
  double[] project(double lat, double lon) {
    double b = Math.toRadians(lat), e2 = e2(), s = Math.sin(b);
    double aa = Math.toRadians(lon - centralMeridian()) * Math.cos(b), t = Math.tan(b) * Math.tan(b);
    double c = e2 * Math.cos(b) * Math.cos(b) / (1 - e2), nu = a() / Math.sqrt(1 - e2 * s * s);
    double x = aa - t * Math.pow(aa, 3) / 6 - (8 - t + 8 * c) * t * Math.pow(aa, 5) / 120;
    // On the central meridian aa is 0, so only the arc difference remains; at the origin latitude
    // the point lands on the false origin.
    double y = arc(b) - arc(Math.toRadians(originLat()))
        + nu * Math.tan(b) * (aa * aa / 2 + (5 - t + 6 * c) * Math.pow(aa, 4) / 24);
    return new double[] {falseNorthing() + y, falseEasting() + nu * x};
  }

  @Override
  double[] unproject(double n, double e) {
    // e1 drives the footpoint series: northing rebuilds the arc m1, then mu, then latitude b1,
    // which the easting terms below correct.
    double e2 = e2(), r = Math.sqrt(1 - e2), e1 = (1 - r) / (1 + r);
    double m1 = arc(Math.toRadians(originLat())) + n - falseNorthing();
    double mu = m1 / (a() * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
    double b1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
        + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
        + 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);
    double s = Math.sin(b1), t = Math.tan(b1) * Math.tan(b1), w = 1 - e2 * s * s;
    double nu = a() / Math.sqrt(w), rho = a() * (1 - e2) / Math.pow(w, 1.5), d = (e - falseEasting()) / nu;
    double b = b1 - nu * Math.tan(b1) / rho * (d * d / 2 - (1 + 3 * t) * Math.pow(d, 4) / 24);
    double l = (d - t * Math.pow(d, 3) / 3 + (1 + 3 * t) * t * Math.pow(d, 5) / 15) / Math.cos(b1);
    // Longitude returns as an offset added to the central meridian, in degrees, mirroring project.
    return new double[] {Math.toDegrees(b), centralMeridian() + Math.toDegrees(l)};
  }

  @Override
  ProjectionBlock block() {
    return params;
  }
}
