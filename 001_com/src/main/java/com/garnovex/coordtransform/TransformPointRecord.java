package com.garnovex.coordtransform;

/**
 * A control point: WGS84 B, L, H and its known local N, E, H, whether it takes part in the plane
 * and the height fit, and its horizontal and vertical residuals after calculation.
 */
public class TransformPointRecord {
  String name = "";
  double sourceB, sourceL, sourceH, knownN, knownE, knownH, hRms, vRms;
  boolean useHeight = true, usePlane = true;

  public String getName() { return name; }
  public void setName(String v) { name = v; }
  public double getSourceB() { return sourceB; }
  public void setSourceB(double v) { sourceB = v; }
  public double getSourceL() { return sourceL; }
  public void setSourceL(double v) { sourceL = v; }
  public double getSourceH() { return sourceH; }
  public void setSourceH(double v) { sourceH = v; }
  public double getKnownN() { return knownN; }
  public void setKnownN(double v) { knownN = v; }
  public double getKnownE() { return knownE; }
  public void setKnownE(double v) { knownE = v; }
  public double getKnownH() { return knownH; }
  public void setKnownH(double v) { knownH = v; }
  public boolean isUseHeight() { return useHeight; }
  public void setUseHeight(boolean v) { useHeight = v; }
  public boolean isUsePlane() { return usePlane; }
  public void setUsePlane(boolean v) { usePlane = v; }
  public double getHRms() { return hRms; }
  public double getVRms() { return vRms; }

  void copyFrom(TransformPointRecord o) {
    name = o.name;
    sourceB = o.sourceB; sourceL = o.sourceL; sourceH = o.sourceH;
    knownN = o.knownN; knownE = o.knownE; knownH = o.knownH;
    useHeight = o.useHeight; usePlane = o.usePlane;
    hRms = o.hRms; vRms = o.vRms;
  }
}
