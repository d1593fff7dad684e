package com.garnovex.coordtransform;

/** The receiver manager's name for the transverse Mercator parameters ({@link GaussParams}). */
public class DataProjTranMctor extends GaussParams {
  public void setDbCentMerd(double v) { setParam0(v); }
  public double getDbCentMerd() { return getCentralMeridian(); }
  public void setDbE(double v) { setParam2(v); }
  public void setDbScale(double v) { setParam3(v); }
}
