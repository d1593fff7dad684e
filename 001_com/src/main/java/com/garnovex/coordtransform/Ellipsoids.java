/*
 * Built-in ellipsoid table held as three parallel arrays: entry i is NAME[i], with semi-major axis
 * A[i] in metres and inverse flattening INV_F[i].
 */
package com.garnovex.coordtransform;

/** The built-in ellipsoid table: name, semi-major axis a (m), inverse flattening 1/f. */
final class Ellipsoids {
  /**
   * All three arrays hold 14 entries in the same order. A new ellipsoid must be appended to each
   * at the same index.
   */
  static final String[] NAME = {"WGS84", "CGCS2000", "Xian80", "Beijing54", "GRS80",
      "International 1924", "Clarke 1866", "Clarke 1880", "Bessel 1841", "Airy 1830",
      "Everest 1830 (1967)", "Everest 1830 Modified", "WGS72", "Australian National"};
  static final double[] A = {6378137, 6378137, 6378140, 6378245, 6378137, 6378388, 6378206.4,
      6378249.145, 6377397.155, 6377563.396, 6377298.556, 6377304.063, 6378135, 6378160};
  static final double[] INV_F = {298.257223563, 298.257222101, 298.257, 298.3, 298.257222101,
      297, 294.9786982, 293.465, 299.1528128, 299.3249646, 300.8017, 300.8017, 298.26, 298.25};

  private Ellipsoids() {
  }
}
