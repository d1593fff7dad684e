package com.garnovex.coordtransform;

/**
 * How {@link TransformParamStore} calculates. Convert type: 0 one step (four parameters and
 * height fit on the projected WGS84 points), 1 two steps (the same after the system's own seven
 * parameters when "use assign" is on), 2 seven parameters. Height fit ("nihe"): 0 constant, 1 plane,
 * 2 quadric surface, 3 automatic by point count. Limits: horizontal and vertical residual (m).
 */
public class TransformSettings {
  int convertType, niheType, optionFlag;
  boolean useAssign;
  double limitH = 0.05, limitV = 0.1;

  public int getConvertType() { return convertType; }
  public void setConvertType(int v) { convertType = v; }
  public int getNiheType() { return niheType; }
  public void setNiheType(int v) { niheType = v; }
  public boolean isUseAssign() { return useAssign; }
  public void setUseAssign(boolean v) { useAssign = v; }
  public double getLimitH() { return limitH; }
  public void setLimitH(double v) { limitH = v; }
  public double getLimitV() { return limitV; }
  public void setLimitV(double v) { limitV = v; }
  public void setOptionFlag(int v) { optionFlag = v; }

  void copyFrom(TransformSettings o) {
    convertType = o.convertType;
    niheType = o.niheType;
    optionFlag = o.optionFlag;
    useAssign = o.useAssign;
    limitH = o.limitH;
    limitV = o.limitV;
  }
}
