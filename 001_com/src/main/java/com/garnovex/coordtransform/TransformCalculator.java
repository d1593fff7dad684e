/*
 * Keeps control points with Cartesian coordinates in two frames, loads and saves them as a
 * tab-separated table through LeastSquares, and fits seven parameters from them in isCalculated
 * via LeastSquares.sevenParam. Points are copied in and out, so callers do not hold the stored
 * items. After a fit each point's residual is the 3D distance from its transformed source to its
 * target; getResult returns the last fit, or a default block after a failed one.
 */
package com.garnovex.coordtransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Bursa-Wolf seven parameters (source -> target Cartesian) from three or more points, computed on
 * demand by {@link #isCalculated}. The point file (SevenParameter.ini) holds one point a line:
 * name, source X, Y, Z, target X, Y, Z, tab-separated.
 */
public class TransformCalculator {
  private final List<TransformPointItem> items = new ArrayList<>();
  private SevenParamTransform result = new SevenParamTransform();

  public boolean load(String path) {
    List<String[]> rows = LeastSquares.readTable(path);
    if (rows == null) return false;
    // Rows are parsed into a separate list, so a short row or a non-numeric field returns false
    // and leaves the current items as they were.
    List<TransformPointItem> parsed = new ArrayList<>();
    try {
      for (String[] r : rows) {
        TransformPointItem t = new TransformPointItem();
        t.name = r[0];
        for (int j = 0; j < 3; j++) {
          t.source[j] = Double.parseDouble(r[1 + j]);
          t.target[j] = Double.parseDouble(r[4 + j]);
        }
        parsed.add(t);
      }
    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
      return false;
    }
    items.clear();
    items.addAll(parsed);
    return true;
  }

  public boolean save(String path) {
    List<String> lines = new ArrayList<>();
    // Numbers use Java's default double text, which load reads back with Double.parseDouble.
    for (TransformPointItem t : items)
      lines.add(t.name + "\t" + t.source[0] + "\t" + t.source[1] + "\t" + t.source[2] + "\t"
          + t.target[0] + "\t" + t.target[1] + "\t" + t.target[2]);
    return LeastSquares.writeTable(path, lines);
  }

  public int getCount() {
    return items.size();
  }

  public boolean fetchItem(int i, TransformPointItem out) {
    if (i < 0 || i >= items.size()) return false;
    out.copyFrom(items.get(i));
    return true;
  }

  public void addItem(TransformPointItem item) {
    TransformPointItem t = new TransformPointItem();
    t.copyFrom(item);
    items.add(t);
  }

  public void setItem(int i, TransformPointItem item) {
    if (i >= 0 && i < items.size()) items.get(i).copyFrom(item);
  }

  public void removeAt(int i) {
    if (i >= 0 && i < items.size()) items.remove(i);
  }

  /** Computes the parameters and each point's residual; false with fewer than three usable points. */
  public boolean isCalculated() {
    // Every stored item goes into the fit; there is no per-point flag here.
    List<double[]> src = new ArrayList<>(), dst = new ArrayList<>();
    for (TransformPointItem t : items) {
      src.add(t.source);
      dst.add(t.target);
    }
    SevenParamTransform s = LeastSquares.sevenParam(src, dst);
    if (s == null) {
      // The result is reset so getResult does not return parameters from an earlier point set;
      // residuals from that earlier fit stay on the items.
      result = new SevenParamTransform();
      return false;
    }
    for (TransformPointItem t : items) {
      double[] f = CoordConverter.bursaWolf(s, t.source);
      // For example, a transformed source of (1, 2, 2) against a target of (0, 0, 0) gives a
      // residual of 3.
      t.residual = Math.sqrt(Math.pow(f[0] - t.target[0], 2) + Math.pow(f[1] - t.target[1], 2) + Math.pow(f[2] - t.target[2], 2));
    }
    result = s;
    return true;
  }

  public SevenParamTransform getResult() {
    return result;
  }
}
