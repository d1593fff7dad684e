/*
 * Holds control points, calculation settings and a coordinate system, and derives a copy of that
 * system with fitted transformation parameters. calculate clears the copy's four-parameter,
 * height-fit and correction flags. It then fits seven parameters (convert type 2), or fits four
 * parameters and a height surface on the projected points. Afterwards it reprojects every point
 * with the finished copy to fill its horizontal and vertical residuals. addCoordSystem and
 * isCalculated both recompute; getCoordSystemParam returns the last successful copy or the plain
 * system.
 */
package com.garnovex.coordtransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Control points of a coordinate system and the parameters calculated from them (see
 * {@link TransformSettings}). The file (TransformPar.ini) is tab-separated: a first line
 * "settings", convert type, height fit type, use assign (0|1), limit H, limit V, option flag; then
 * one point a line: name, B, L, H, N, E, H, use height (0|1), use plane (0|1).
 */
public class TransformParamStore {
  private final List<TransformPointRecord> points = new ArrayList<>();
  private final TransformSettings settings = new TransformSettings();
  private CoordinateSystemParameter2 system = new CoordinateSystemParameter2();
  /**
   * Null until a calculate succeeds and set back to null at the start of each one, so after a
   * failure getCoordSystemParam falls back to the system.
   */
  private CoordinateSystemParameter2 result;

  public boolean loadFromFile(String path) {
    List<String[]> rows = LeastSquares.readTable(path);
    if (rows == null) return false;
    // Points are cleared before parsing. A bad row then returns false with only the rows before it
    // kept, together with any settings fields already parsed.
    points.clear();
    try {
      for (String[] r : rows) {
        // A settings row may stand anywhere in the file; a later one overwrites an earlier one.
        if (r[0].equals("settings")) {
          settings.convertType = Integer.parseInt(r[1]);
          settings.niheType = Integer.parseInt(r[2]);
          settings.useAssign = r[3].equals("1");
          settings.limitH = Double.parseDouble(r[4]);
          settings.limitV = Double.parseDouble(r[5]);
          settings.optionFlag = Integer.parseInt(r[6]);
          continue;
        }
        TransformPointRecord p = new TransformPointRecord();
        p.name = r[0];
        p.sourceB = Double.parseDouble(r[1]);
        p.sourceL = Double.parseDouble(r[2]);
        p.sourceH = Double.parseDouble(r[3]);
        p.knownN = Double.parseDouble(r[4]);
        p.knownE = Double.parseDouble(r[5]);
        p.knownH = Double.parseDouble(r[6]);
        p.useHeight = r[7].equals("1");
        p.usePlane = r[8].equals("1");
        points.add(p);
      }
    } catch (RuntimeException e) {
      return false;
    }
    return true;
  }

  public boolean saveToFile(String path) {
    List<String> lines = new ArrayList<>();
    TransformSettings s = settings;
    // Flags are written as 1 or 0 because loading treats only the text "1" as true.
    lines.add("settings\t" + s.convertType + "\t" + s.niheType + "\t" + (s.useAssign ? 1 : 0) + "\t" + s.limitH + "\t" + s.limitV + "\t" + s.optionFlag);
    for (TransformPointRecord p : points)
      lines.add(p.name + "\t" + p.sourceB + "\t" + p.sourceL + "\t" + p.sourceH + "\t" + p.knownN + "\t" + p.knownE + "\t"
          + p.knownH + "\t" + (p.useHeight ? 1 : 0) + "\t" + (p.usePlane ? 1 : 0));
    return LeastSquares.writeTable(path, lines);
  }

  /** Takes the system the points belong to and calculates. */
  public void addCoordSystem(CoordinateSystemParameter2 value) {
    // Stores the caller's object itself, so later changes to it take effect in the next calculate.
    system = value;
    calculate();
  }

  public int getCount() {
    return points.size();
  }

  public boolean isCalculated() {
    return calculate();
  }

  /** The system with the calculated parameters (used flags set), or the system itself before. */
  public CoordinateSystemParameter2 getCoordSystemParam() {
    return result != null ? result : system;
  }

  public TransformSettings getSettings() {
    return settings;
  }

  public void setSettings(TransformSettings value) {
    // Copies values, so the held settings object stays the one getSettings hands out.
    settings.copyFrom(value);
  }

  public void addPoint(TransformPointRecord p) {
    TransformPointRecord c = new TransformPointRecord();
    c.copyFrom(p);
    points.add(c);
  }

  public void setPoint(int i, TransformPointRecord p) {
    if (i >= 0 && i < points.size()) points.get(i).copyFrom(p);
  }

  public boolean loadPoint(int i, TransformPointRecord out) {
    if (i < 0 || i >= points.size()) return false;
    out.copyFrom(points.get(i));
    return true;
  }

  public void removeAt(int i) {
    if (i >= 0 && i < points.size()) points.remove(i);
  }

  public void clearPoints() {
    points.clear();
  }

  private boolean calculate() {
    result = null;
    CoordinateSystemParameter2 r = new CoordinateSystemParameter2();
    // The system is copied through its struct handles so that fitting changes only the copy and
    // never the stored system.
    southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(r))
        .copyFrom(southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(system)));
    r.getFourParameter().setUsed(false);
    r.getHeightFitParameter().setUsed(false);
    r.getCorrectParameter().setValid(false);
    // Convert type 2 takes the seven-parameter path; every other value takes the four-parameter
    // and height path.
    if (settings.convertType == 2) {
      if (!sevenStep(r)) return false;
    } else {
      // The system's own seven parameters stay in use only for a convert type other than 0 with
      // use assign on; for example, type 1 with use assign off clears them.
      if (settings.convertType == 0 || !settings.useAssign) r.getSevenParameter().setUsed(false);
      if (!planeStep(r)) return false;
    }
    CoordConverter c = CoordConverter.forSystem(r);
    double[] n = new double[1], e = new double[1], h = new double[1];
    for (TransformPointRecord p : points) {
      c.geodeticToGrid(p.sourceB, p.sourceL, p.sourceH, n, e, h);
      // For example, misses of 0.03 m north and 0.04 m east give a horizontal residual of 0.05 m.
      p.hRms = Math.hypot(n[0] - p.knownN, e[0] - p.knownE);
      p.vRms = Math.abs(h[0] - p.knownH);
    }
    result = r;
    return true;
  }

  /** Seven parameters between WGS84 and the system's datum, the local points from their grid coordinates. */
  private boolean sevenStep(CoordinateSystemParameter2 r) {
    // The seven parameters are cleared before the converter is built, so unproject maps grid to
    // latitude and longitude without any datum shift.
    r.getSevenParameter().setUsed(false);
    CoordConverter c = CoordConverter.forSystem(r);
    EllipsoidInfo el = r.getEllipsoidParameter();
    List<double[]> src = new ArrayList<>(), dst = new ArrayList<>();
    for (TransformPointRecord p : points) {
      if (!p.usePlane) continue;
      double[] bl = c.unproject(p.knownN, p.knownE);
      src.add(CoordConverter.toCartesian(p.sourceB, p.sourceL, p.sourceH, CoordConverter.WGS84_A, CoordConverter.WGS84_INV_F));
      // The source is WGS84 Cartesian. The target comes from the known grid point on the system's
      // ellipsoid, using the known height when the point takes part in the height fit and the
      // WGS84 height otherwise.
      dst.add(CoordConverter.toCartesian(bl[0], bl[1], p.useHeight ? p.knownH : p.sourceH, el.getSemiMajor(), el.getInvFlattening()));
    }
    SevenParamTransform s = LeastSquares.sevenParam(src, dst);
    if (s == null) return false;
    r.setSevenParameter(s);
    return true;
  }

  /** Four parameters from the projected points to the known ones, then the height anomaly fit. */
  private boolean planeStep(CoordinateSystemParameter2 r) {
    CoordConverter c = CoordConverter.forSystem(r);
    List<double[]> src = new ArrayList<>(), dst = new ArrayList<>(), heights = new ArrayList<>();
    double[] n = new double[1], e = new double[1], h = new double[1];
    for (TransformPointRecord p : points) {
      if (!p.usePlane) continue;
      c.geodeticToGrid(p.sourceB, p.sourceL, p.sourceH, n, e, h);
      src.add(new double[] {n[0], e[0]});
      dst.add(new double[] {p.knownN, p.knownE});
    }
    FourParamTransform f = LeastSquares.fourParam(src, dst);
    if (f == null) return false;
    r.setFourParameter(f);
    // The converter is rebuilt after the four parameters are set, so the height samples use grid
    // positions that already include them.
    c = CoordConverter.forSystem(r);
    for (TransformPointRecord p : points) {
      if (!p.useHeight) continue;
      c.geodeticToGrid(p.sourceB, p.sourceL, p.sourceH, n, e, h);
      // Each sample is grid north, grid east and the height anomaly: computed height minus known
      // height.
      heights.add(new double[] {n[0], e[0], h[0] - p.knownH});
    }
    int k = heights.size(), type = settings.niheType;
    // Type 1 gives 3 terms and type 2 gives 6. Type 3 chooses by count: 6 or more points give 6, 3
    // to 5 give 3, fewer give 1. Type 0 or any other value gives 1. For example, type 3 with four
    // height points fits 3 terms.
    int terms = type == 1 ? 3 : type == 2 ? 6 : type == 3 ? (k >= 6 ? 6 : k >= 3 ? 3 : 1) : 1;
    // With no height points no fit is stored, so the height fit stays off as cleared at the start
    // of calculate.
    if (k > 0) {
      HeightFitParam fit = LeastSquares.heightFit(heights, terms);
      if (fit == null) return false;
      r.setHeightFitParameter(fit);
    }
    return true;
  }
}
