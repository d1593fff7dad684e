/*
 * Keeps an ordered list of control point pairs, which can be loaded from or saved to a
 * tab-separated file or edited by index, and fits a plane similarity to them. calculate passes the
 * source and target coordinates to LeastSquares.fourParam. It then runs each source point through
 * the fitted transform and stores that pair's horizontal residual back on the pair. getResult
 * returns the last successful fit, or a new default transform after a failed one.
 */
package com.garnovex.coordtransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Four parameters (plane similarity) from two or more point pairs, least squares. The point file
 * (Parm4Parameter.ini) holds one pair a line: srcX, srcY, objX, objY, tab-separated.
 */
public class FourParamCalculator {
  private final List<CoordPair> points = new ArrayList<>();
  private FourParamTransform result = new FourParamTransform();

  /**
   * Rows are parsed into a separate list first, so a non-numeric field or a row shorter than four
   * columns returns false and leaves the current points untouched. Extra columns are ignored, and
   * an unreadable file returns false.
   */
  public boolean loadFromFile(String path) {
    List<String[]> rows = LeastSquares.readTable(path);
    if (rows == null) return false;
    List<CoordPair> parsed = new ArrayList<>();
    try {
      for (String[] r : rows) {
        CoordPair p = new CoordPair();
        p.srcX = Double.parseDouble(r[0]);
        p.srcY = Double.parseDouble(r[1]);
        p.objX = Double.parseDouble(r[2]);
        p.objY = Double.parseDouble(r[3]);
        parsed.add(p);
      }
    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
      return false;
    }
    points.clear();
    points.addAll(parsed);
    return true;
  }

  public boolean saveToFile(String path) {
    List<String> lines = new ArrayList<>();
    // Values are written with Double's string form, which parseDouble reads back on load.
    for (CoordPair p : points) lines.add(p.srcX + "\t" + p.srcY + "\t" + p.objX + "\t" + p.objY);
    return LeastSquares.writeTable(path, lines);
  }

  public int getPointCount() {
    return points.size();
  }

  public boolean getPoint(int i, CoordPair out) {
    if (i < 0 || i >= points.size()) return false;
    out.copyFrom(points.get(i));
    return true;
  }

  public void addPoint(CoordPair p) {
    CoordPair c = new CoordPair();
    // A new object is stored, so later edits to the caller's p do not change the list.
    c.copyFrom(p);
    points.add(c);
  }

  public void setPoint(int i, CoordPair p) {
    // Out-of-range indices are ignored silently, as in removePoint.
    if (i >= 0 && i < points.size()) points.get(i).copyFrom(p);
  }

  public void removePoint(int i) {
    if (i >= 0 && i < points.size()) points.remove(i);
  }

  /** Fits the parameters and each pair's residual; false with fewer than two distinct points. */
  public boolean calculate() {
    List<double[]> src = new ArrayList<>(), dst = new ArrayList<>();
    for (CoordPair p : points) {
      src.add(new double[] {p.srcX, p.srcY});
      dst.add(new double[] {p.objX, p.objY});
    }
    FourParamTransform f = LeastSquares.fourParam(src, dst);
    if (f == null) {
      result = new FourParamTransform();
      return false;
    }
    for (CoordPair p : points) {
      double[] ne = {p.srcX, p.srcY};
      f.apply(ne);
      // hrms is the plane distance between the transformed source point and its target. For
      // example, a transformed point (10, 3) against a target (10, 7) gives 4.
      p.hrms = Math.hypot(ne[0] - p.objX, ne[1] - p.objY);
    }
    result = f;
    return true;
  }

  public FourParamTransform getResult() {
    return result;
  }
}
