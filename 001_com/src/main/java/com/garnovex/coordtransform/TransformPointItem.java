/*
 * Plain holder for one control point of TransformCalculator, which copies items in and out with
 * copyFrom and writes residual after a fit.
 */
package com.garnovex.coordtransform;

/** A named point in both Cartesian frames; getScale is its residual (m) after calculation. */
public class TransformPointItem {
  String name = "";
  /**
   * The arrays are final and sized 3, so copyFrom copies elements into them rather than sharing
   * another item's arrays; changing a copy does not reach the original.
   */
  final double[] source = new double[3], target = new double[3];
  double residual;

  public String getName() { return name; }
  public void setName(String v) { name = v; }
  public double getSourceX() { return source[0]; }
  public void setSourceX(double v) { source[0] = v; }
  public double getSourceY() { return source[1]; }
  public void setSourceY(double v) { source[1] = v; }
  public double getSourceZ() { return source[2]; }
  public void setSourceZ(double v) { source[2] = v; }
  public double getTargetX() { return target[0]; }
  public void setTargetX(double v) { target[0] = v; }
  public double getTargetY() { return target[1]; }
  public void setTargetY(double v) { target[1] = v; }
  public double getTargetZ() { return target[2]; }
  public void setTargetZ(double v) { target[2] = v; }
  public double getScale() { return residual; }

  void copyFrom(TransformPointItem o) {
    name = o.name;
    // Copies exactly three coordinates each way; the name string is shared, which is harmless
    // because strings are immutable.
    System.arraycopy(o.source, 0, source, 0, 3);
    System.arraycopy(o.target, 0, target, 0, 3);
    residual = o.residual;
  }
}
