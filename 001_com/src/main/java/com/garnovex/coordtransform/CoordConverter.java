package com.garnovex.coordtransform;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The coordinate chain of one system. WGS84 B, L, H (degrees, metres) -> ECEF -> Bursa-Wolf seven
 * parameters -> B, L, H on the system's ellipsoid -> projection (this class: none, B and L pass
 * through) -> four-parameter similarity -> correction shift; the height is the ellipsoidal height
 * less the elevation-grid undulation and the fitted height anomaly, plus the correction. Grid
 * coordinates are N (x) first, E (y) second. Subclasses supply the projection.
 */
public class CoordConverter {
  static final double WGS84_A = 6378137, WGS84_INV_F = 298.257223563;

  protected ProjectType projectType = ProjectType.PT_NULL;
  private final EllipsoidInfo ellipsoid = new EllipsoidInfo();
  private SevenParamTransform seven;
  private FourParamTransform four;
  private CorrectParameter correct;
  private HeightFitParam heightFit;
  private VerticalBalanceParameter verticalBalance;
  private ElvCalcType elvCalcType = ElvCalcType.ECT_NULL;
  private double[] grid; // lat0, lon0, dLat, dLon, rows, cols, then row-major undulations

  public CoordConverter() {
  }

  public void setEllipsoidParameter(EllipsoidInfo value) {
    if (value != null) ellipsoid.r.copyFrom(value.r);
  }

  public EllipsoidInfo getEllipsoid() {
    return ellipsoid;
  }

  public void setSevenParameter(SevenParamTransform value) { seven = value; }
  public void setFourParameter(FourParamTransform value) { four = value; }
  public void setCorrectParameter(CorrectParameter value) { correct = value; }
  public void setHeightFitParameter(HeightFitParam value) { heightFit = value; }
  public void setVerticalBalanceParameter(VerticalBalanceParameter value) { verticalBalance = value; }
  public void setElvCalcType(ElvCalcType value) { elvCalcType = value; }

  public ProjectType getProjectType() {
    return projectType;
  }

  /**
   * Reads the elevation model: a text file "lat0 lon0 dLat dLon rows cols" (degrees) followed by
   * rows x cols geoid undulations (m), south-west first, row by row. Returns false if unreadable.
   */
  public boolean setElvModelPath(String file) {
    grid = null;
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      StringBuilder all = new StringBuilder();
      for (String line; (line = in.readLine()) != null; ) all.append(line).append(' ');
      String[] t = all.toString().trim().split("\\s+");
      double[] g = new double[t.length];
      for (int i = 0; i < t.length; i++) g[i] = Double.parseDouble(t[i]);
      if (g.length < 6 || g.length != 6 + (int) g[4] * (int) g[5]) return false;
      grid = g;
      return true;
    } catch (IOException | NumberFormatException e) {
      return false;
    }
  }

  /** Built-in ellipsoid i into out; false past the end of the table. */
  public boolean getEllipsoidInfo(int i, EllipsoidInfo out) {
    if (i < 0 || i >= Ellipsoids.NAME.length) return false;
    out.setName(Ellipsoids.NAME[i]);
    out.setSemiMajor(Ellipsoids.A[i]);
    out.setInvFlattening(Ellipsoids.INV_F[i]);
    return true;
  }

  // ---- the public operations (out3: each result written at [0]) ----

  /** WGS84 B, L, H -> the system's grid N, E, H. */
  public void geodeticToGrid(double b, double l, double h, double[] n, double[] e, double[] hOut) {
    double[] blh = toLocalBlh(b, l, h);
    double[] ne = project(blh[0], blh[1]);
    if (four != null && four.isUsed()) four.apply(ne);
    double height = blh[2] - undulation(blh[0], blh[1]);
    if (heightFit != null && heightFit.isUsed()) height -= heightFit.anomaly(ne[0], ne[1]);
    if (correct != null && correct.isValid()) {
      ne[0] += correct.getDbN();
      ne[1] += correct.getDbE();
      height += correct.getDbH();
    }
    n[0] = ne[0];
    e[0] = ne[1];
    hOut[0] = height;
  }

  /** The system's grid N, E, H -> WGS84 B, L, H. */
  public void gridToGeodetic(double n, double e, double h, double[] b, double[] l, double[] hOut) {
    double[] ne = {n, e};
    if (correct != null && correct.isValid()) {
      ne[0] -= correct.getDbN();
      ne[1] -= correct.getDbE();
      h -= correct.getDbH();
    }
    if (heightFit != null && heightFit.isUsed()) h += heightFit.anomaly(ne[0], ne[1]);
    if (four != null && four.isUsed()) four.applyInverse(ne);
    double[] bl = unproject(ne[0], ne[1]);
    double[] blh = fromLocalBlh(bl[0], bl[1], h + undulation(bl[0], bl[1]));
    b[0] = blh[0];
    l[0] = blh[1];
    hOut[0] = blh[2];
  }

  /** Applies the plane steps (four parameters, correction, height fit) to a grid point. */
  public void convert(double n, double e, double h, double[] nOut, double[] eOut, double[] hOut) {
    double[] ne = {n, e};
    if (four != null && four.isUsed()) four.apply(ne);
    if (heightFit != null && heightFit.isUsed()) h -= heightFit.anomaly(ne[0], ne[1]);
    if (correct != null && correct.isValid()) {
      ne[0] += correct.getDbN();
      ne[1] += correct.getDbE();
      h += correct.getDbH();
    }
    nOut[0] = ne[0];
    eOut[0] = ne[1];
    hOut[0] = h;
  }

  /** WGS84 B, L, H -> WGS84 ECEF X, Y, Z. */
  public void geodeticToCartesian(double b, double l, double h, double[] x, double[] y, double[] z) {
    double[] c = toCartesian(b, l, h, WGS84_A, WGS84_INV_F);
    x[0] = c[0];
    y[0] = c[1];
    z[0] = c[2];
  }

  /** WGS84 ECEF X, Y, Z -> WGS84 B, L, H. */
  public void cartesianToGeodetic(double x, double y, double z, double[] b, double[] l, double[] h) {
    write(toGeodetic(x, y, z, WGS84_A, WGS84_INV_F), b, l, h);
  }

  /** WGS84 B, L, H -> B, L, H on the system's datum (seven parameters only). */
  public void backwardBlh(double b, double l, double h, double[] bOut, double[] lOut, double[] hOut) {
    write(toLocalBlh(b, l, h), bOut, lOut, hOut);
  }

  /** B, L, H on the system's datum -> WGS84 B, L, H. */
  public void forwardBlh(double b, double l, double h, double[] bOut, double[] lOut, double[] hOut) {
    write(fromLocalBlh(b, l, h), bOut, lOut, hOut);
  }

  /** WGS84 B, L, H -> ECEF X, Y, Z of the system's datum. */
  public void backwardXyz(double b, double l, double h, double[] x, double[] y, double[] z) {
    double[] c = toCartesian(b, l, h, WGS84_A, WGS84_INV_F);
    if (sevenUsed()) c = bursaWolf(seven, c);
    write(c, x, y, z);
  }

  /** ECEF X, Y, Z of the system's datum -> WGS84 B, L, H. */
  public void forwardXyz(double x, double y, double z, double[] b, double[] l, double[] h) {
    double[] c = {x, y, z};
    if (sevenUsed()) c = bursaWolfInverse(seven, c);
    write(toGeodetic(c[0], c[1], c[2], WGS84_A, WGS84_INV_F), b, l, h);
  }

  /** A converter for a system: its projection, datum, plane and height steps (no elevation grid). */
  static CoordConverter forSystem(CoordinateSystemParameter2 p) {
    ProjectionParameter pp = p.getProjectionParameter();
    CoordConverter c;
    switch (p.getProjectType()) {
      case PT_GAUSS: c = new GaussProjection(); break;
      case PT_UTM: c = new UtmProjection(); break;
      case PT_STEREO_GRAPHIC: c = new StereographicProjection(); break;
      case PT_DUAL_STEREO: c = new DualStereographicProjection(); break;
      case PT_CASSINI: c = new CassiniProjection(); break;
      case PT_MKT_TANG: c = new MercatorTangentProjection(); break;
      case PT_MKT_CUT: c = new MercatorCutProjection(); break;
      case PT_OLIQUE_MERCATOR_RSO: c = new RsoProjection(); break;
      case PT_CASSINI_TO_RSO: c = new RsoParamsProvider(); break;
      case PT_OLD_CASSINI: c = new MalaysiaRsoParamsProvider(); break;
      case PT_OBLIQUE_MERCATOR_TWO: c = new TwoPointObliqueMercatorProjection(); break;
      case PT_LAMBERT: c = new LambertProjection(); break;
      case PT_LAMBERT_DUAL_LAT: c = new LambertDualLatitudeProjection(); break;
      case PT_OBLIQUE_MERCATOR: case PT_OBLIQUE_MERCATOR_HOTINE: c = new ObliqueMercatorProjection(); break;
      case PT_STEREO_GRAPHIC_70: c = new Stereographic70Projection(); ((Stereographic70Projection) c).initialize(); break;
      case PT_STEREO_GRAPHIC_30: c = new Stereographic30Projection(); ((Stereographic30Projection) c).initialize(); break;
      default: c = new CoordConverter();
    }
    ProjectionBlock[] blocks = {pp.getGaussParameter(), pp.getMercatorParameter(), pp.getRsoParameter(),
        pp.getTwoPointParameter(), pp.getLambertParameter(), pp.getObliqueMercatorParameter()};
    ProjectionBlock own = c.block();
    for (ProjectionBlock b : blocks) if (own != null && own.getClass() == b.getClass()) own.r.copyFrom(b.r);
    c.setEllipsoidParameter(p.getEllipsoidParameter());
    c.setSevenParameter(p.getSevenParameter());
    c.setFourParameter(p.getFourParameter());
    c.setCorrectParameter(p.getCorrectParameter());
    c.setHeightFitParameter(p.getHeightFitParameter());
    return c;
  }

  /** The projection's parameter block; none here. */
  ProjectionBlock block() {
    return null;
  }

  // ---- the chain's parts ----

  /** Projection of B, L (degrees) on the system's ellipsoid to {N, E}; none here. */
  double[] project(double b, double l) {
    return new double[] {b, l};
  }

  /** Inverse projection of N, E to {B, L} (degrees). */
  double[] unproject(double n, double e) {
    return new double[] {n, e};
  }

  double a() { return ellipsoid.getSemiMajor(); }

  double e2() { double f = 1 / ellipsoid.getInvFlattening(); return f * (2 - f); }

  double ecc() { return Math.sqrt(e2()); }

  private boolean sevenUsed() {
    return seven != null && seven.isUsed();
  }

  double[] toLocalBlh(double b, double l, double h) {
    if (!sevenUsed()) return new double[] {b, l, h};
    double[] c = bursaWolf(seven, toCartesian(b, l, h, WGS84_A, WGS84_INV_F));
    return toGeodetic(c[0], c[1], c[2], a(), ellipsoid.getInvFlattening());
  }

  double[] fromLocalBlh(double b, double l, double h) {
    if (!sevenUsed()) return new double[] {b, l, h};
    double[] c = bursaWolfInverse(seven, toCartesian(b, l, h, a(), ellipsoid.getInvFlattening()));
    return toGeodetic(c[0], c[1], c[2], WGS84_A, WGS84_INV_F);
  }

  /** Geoid undulation from the elevation grid (bilinear), 0 without one. */
  private double undulation(double b, double l) {
    if (grid == null || elvCalcType == ElvCalcType.ECT_NULL) return 0;
    int rows = (int) grid[4], cols = (int) grid[5];
    double fi = (b - grid[0]) / grid[2], fj = (l - grid[1]) / grid[3];
    int i = Math.max(0, Math.min(rows - 2, (int) Math.floor(fi)));
    int j = Math.max(0, Math.min(cols - 2, (int) Math.floor(fj)));
    double u = Math.max(0, Math.min(1, fi - i)), v = Math.max(0, Math.min(1, fj - j));
    return (1 - u) * (1 - v) * g(i, j, cols) + (1 - u) * v * g(i, j + 1, cols)
        + u * (1 - v) * g(i + 1, j, cols) + u * v * g(i + 1, j + 1, cols);
  }

  private double g(int i, int j, int cols) {
    return grid[6 + i * cols + j];
  }

  static double[] toCartesian(double b, double l, double h, double a, double invF) {
    double f = 1 / invF, e2 = f * (2 - f), bb = Math.toRadians(b), ll = Math.toRadians(l);
    double nu = a / Math.sqrt(1 - e2 * Math.sin(bb) * Math.sin(bb));
    return new double[] {(nu + h) * Math.cos(bb) * Math.cos(ll), (nu + h) * Math.cos(bb) * Math.sin(ll),
        (nu * (1 - e2) + h) * Math.sin(bb)};
  }

  static double[] toGeodetic(double x, double y, double z, double a, double invF) {
    double f = 1 / invF, e2 = f * (2 - f), p = Math.hypot(x, y);
    double b = Math.atan2(z, p * (1 - e2)), h = 0;
    for (int i = 0; i < 10; i++) {
      double nu = a / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
      h = Math.abs(Math.cos(b)) > 1e-9 ? p / Math.cos(b) - nu : Math.abs(z) - nu * (1 - e2);
      b = Math.atan2(z, p * (1 - e2 * nu / (nu + h)));
    }
    return new double[] {Math.toDegrees(b), Math.toDegrees(Math.atan2(y, x)), h};
  }

  /** Bursa-Wolf, position-vector rotation: X' = T + k (I + R) X, angles in degrees. */
  static double[] bursaWolf(SevenParamTransform s, double[] c) {
    double[][] m = rotation(s);
    double[] o = new double[3];
    for (int i = 0; i < 3; i++)
      o[i] = s.p(i) + s.getScale() * (m[i][0] * c[0] + m[i][1] * c[1] + m[i][2] * c[2]);
    return o;
  }

  static double[] bursaWolfInverse(SevenParamTransform s, double[] c) {
    double[][] m = rotation(s);
    double[] r = new double[3];
    for (int i = 0; i < 3; i++) r[i] = (c[i] - s.p(i)) / s.getScale();
    return solve3(m, r);
  }

  private static double[][] rotation(SevenParamTransform s) {
    double rx = Math.toRadians(s.getRx()), ry = Math.toRadians(s.getRy()), rz = Math.toRadians(s.getRz());
    return new double[][] {{1, -rz, ry}, {rz, 1, -rx}, {-ry, rx, 1}};
  }

  /** Solves m x = r (Gaussian elimination with partial pivoting; m has n x n, r has n). */
  static double[] solve3(double[][] m, double[] r) {
    int n = r.length;
    double[][] a = new double[n][];
    for (int i = 0; i < n; i++) {
      a[i] = java.util.Arrays.copyOf(m[i], n + 1);
      a[i][n] = r[i];
    }
    for (int c = 0; c < n; c++) {
      int p = c;
      for (int i = c + 1; i < n; i++) if (Math.abs(a[i][c]) > Math.abs(a[p][c])) p = i;
      double[] t = a[c]; a[c] = a[p]; a[p] = t;
      if (a[c][c] == 0) return null;
      for (int i = c + 1; i < n; i++) {
        double f = a[i][c] / a[c][c];
        for (int j = c; j <= n; j++) a[i][j] -= f * a[c][j];
      }
    }
    double[] x = new double[n];
    for (int i = n - 1; i >= 0; i--) {
      double s = a[i][n];
      for (int j = i + 1; j < n; j++) s -= a[i][j] * x[j];
      x[i] = s / a[i][i];
    }
    return x;
  }

  private static void write(double[] v, double[] o1, double[] o2, double[] o3) {
    o1[0] = v[0];
    o2[0] = v[1];
    o3[0] = v[2];
  }
}
