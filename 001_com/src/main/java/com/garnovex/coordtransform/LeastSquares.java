/*
 * Fitting math for the parameter calculators, plus the tab-separated file helpers they share.
 * solve forms column-scaled normal equations. fourParam fits a plane similarity in closed form
 * from centred coordinates. sevenParam refines a Bursa-Wolf set through repeated linearised solve
 * calls, and heightFit builds a polynomial design matrix for solve. The fitting methods return
 * null instead of throwing when data are too few or the system is singular.
 */
package com.garnovex.coordtransform;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Least squares for the parameter calculators, and their tab-separated point files. */
final class LeastSquares {
  private LeastSquares() {
  }

  /** Solves rows x = obs in the least-squares sense (columns scaled first); null if singular. */
  static double[] solve(double[][] rows, double[] obs) {
    // rows must be non-empty and all the same width, and obs must have one entry per row.
    int n = rows[0].length;
    double[] norm = new double[n];
    for (double[] r : rows) for (int j = 0; j < n; j++) norm[j] += r[j] * r[j];
    // Each column is divided by its Euclidean norm so that columns of very different size, such as
    // 1 and dn², stay comparable. An all-zero column keeps a divisor of 1.
    for (int j = 0; j < n; j++) norm[j] = norm[j] == 0 ? 1 : Math.sqrt(norm[j]);
    double[][] m = new double[n][n];
    double[] v = new double[n];
    for (int i = 0; i < rows.length; i++)
      for (int j = 0; j < n; j++) {
        double a = rows[i][j] / norm[j];
        v[j] += a * obs[i];
        for (int k = 0; k < n; k++) m[j][k] += a * rows[i][k] / norm[k];
      }
    // solve3 solves the n×n normal system here; a null result means it is singular.
    double[] x = CoordConverter.solve3(m, v);
    if (x == null) return null;
    for (int j = 0; j < n; j++) {
      // Dividing by the column norm turns the scaled unknowns back into unknowns for the original
      // columns.
      x[j] /= norm[j];
      if (Double.isNaN(x[j]) || Double.isInfinite(x[j])) return null;
    }
    return x;
  }

  /** Plane similarity from src (N, E) to dst (N, E) pairs; null for fewer than two distinct points. */
  static FourParamTransform fourParam(List<double[]> src, List<double[]> dst) {
    int n = src.size();
    if (n < 2) return null;
    double sn = 0, se = 0, dn = 0, de = 0;
    for (int i = 0; i < n; i++) {
      sn += src.get(i)[0] / n;
      se += src.get(i)[1] / n;
      dn += dst.get(i)[0] / n;
      de += dst.get(i)[1] / n;
    }
    double a = 0, b = 0, q = 0;
    for (int i = 0; i < n; i++) {
      double x = src.get(i)[0] - sn, y = src.get(i)[1] - se, u = dst.get(i)[0] - dn, w = dst.get(i)[1] - de;
      // a and b are k·cos(r) and k·sin(r), taken from the cross terms over the source spread q.
      // For example, src (0,0),(1,0) and dst (0,0),(0,1) give a=0, b=0.5, q=0.5, so b becomes 1:
      // rotation 90° and scale 1.
      a += x * u + y * w;
      b += x * w - y * u;
      q += x * x + y * y;
    }
    // q is zero when every source point coincides with the centroid, so a single repeated point
    // fails.
    if (q == 0) return null;
    a /= q;
    b /= q;
    FourParamTransform f = new FourParamTransform();
    // The shifts make the source centroid map exactly onto the target centroid.
    f.setParam0(dn - (a * sn - b * se));
    f.setParam1(de - (b * sn + a * se));
    f.setParam2(Math.toDegrees(Math.atan2(b, a)));
    f.setParam3(Math.hypot(a, b));
    f.setUsed(true);
    return f;
  }

  /** Bursa-Wolf from source to target ECEF points (Gauss-Newton); null for fewer than three. */
  static SevenParamTransform sevenParam(List<double[]> src, List<double[]> dst) {
    int n = src.size();
    if (n < 3) return null;
    SevenParamTransform s = new SevenParamTransform();
    double[] c = new double[3];
    for (double[] p : src) for (int j = 0; j < 3; j++) c[j] += p[j] / n;
    // Five Gauss-Newton steps are run with no convergence test. Each one linearises around the
    // current s, which starts from the block's defaults.
    for (int it = 0; it < 5; it++) {
      double[][] rows = new double[3 * n][];
      double[] obs = new double[3 * n];
      double k = s.getScale();
      // mc is the centroid passed through the current transform, with the translation removed and
      // the scale divided out, which leaves just the rotated centroid.
      double[] mc = CoordConverter.bursaWolf(s, c);
      for (int j = 0; j < 3; j++) mc[j] = (mc[j] - s.p(j)) / k;
      for (int i = 0; i < n; i++) {
        double[] p = src.get(i), f = CoordConverter.bursaWolf(s, p);
        double x = p[0] - c[0], y = p[1] - c[1], z = p[2] - c[2];
        double[] rp = new double[3];
        // rp is the rotated point relative to the rotated centroid. It serves as the derivative
        // with respect to the scale change.
        for (int j = 0; j < 3; j++) rp[j] = (f[j] - s.p(j)) / k - mc[j];
        // Translation, rotations (radians) and scale, all about the centroid so they decouple.
        rows[3 * i] = new double[] {1, 0, 0, 0, k * z, -k * y, rp[0]};
        rows[3 * i + 1] = new double[] {0, 1, 0, -k * z, 0, k * x, rp[1]};
        rows[3 * i + 2] = new double[] {0, 0, 1, k * y, -k * x, 0, rp[2]};
        for (int j = 0; j < 3; j++) obs[3 * i + j] = dst.get(i)[j] - f[j];
      }
      double[] d = solve(rows, obs);
      if (d == null) return null;
      // Rotation and scale about the centroid equal ones about the origin plus a translation.
      double[] shift = {-(-d[5] * c[1] + d[4] * c[2]) * k, -(d[5] * c[0] - d[3] * c[2]) * k, -(-d[4] * c[0] + d[3] * c[1]) * k};
      // The translation takes its own increment, the centroid-to-origin shift, and a scale term so
      // that scaling acts about the centroid.
      for (int j = 0; j < 3; j++) s.p(j, s.p(j) + d[j] + shift[j] - d[6] * mc[j]);
      // Rotations are solved in radians but stored in degrees.
      for (int j = 0; j < 3; j++) s.p(3 + j, s.p(3 + j) + Math.toDegrees(d[3 + j]));
      s.setParam6(k + d[6]);
    }
    s.setUsed(true);
    return s;
  }

  /** Height anomaly surface through (N, E, anomaly) points: 1, 3 or 6 terms, centred on their mean. */
  static HeightFitParam heightFit(List<double[]> pts, int terms) {
    int n = pts.size();
    // n below terms leaves the system underdetermined. Rows keep the first terms columns of 1, dN,
    // dE, dN², dN·dE, dE², so 3 is a plane and 6 a quadratic.
    if (n < terms || n == 0) return null;
    double n0 = 0, e0 = 0;
    for (double[] p : pts) {
      n0 += p[0] / n;
      e0 += p[1] / n;
    }
    double[][] rows = new double[n][];
    double[] obs = new double[n];
    for (int i = 0; i < n; i++) {
      double dn = pts.get(i)[0] - n0, de = pts.get(i)[1] - e0;
      double[] all = {1, dn, de, dn * dn, dn * de, de * de};
      rows[i] = java.util.Arrays.copyOf(all, terms);
      obs[i] = pts.get(i)[2];
    }
    double[] a = solve(rows, obs);
    if (a == null) return null;
    HeightFitParam h = new HeightFitParam();
    // Slots from terms up to 5 keep their default values.
    for (int i = 0; i < terms; i++) h.p(i, a[i]);
    h.p(6, n0);
    h.p(7, e0);
    h.setUsed(true);
    return h;
  }

  static List<String[]> readTable(String path) {
    List<String[]> rows = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      // Blank lines are skipped. Splitting with -1 keeps trailing empty fields, so a row's length
      // matches its tab count.
      for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) rows.add(line.split("\t", -1));
    } catch (IOException e) {
      return null;
    }
    return rows;
  }

  static boolean writeTable(String path, List<String> lines) {
    try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
      // Each line ends with "\n". Both reading and writing use UTF-8.
      for (String l : lines) out.write(l + "\n");
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
