package com.garnovex.coordtransform;

/** The receiver manager's name for the transverse Mercator parameters ({@link GaussParams}). */
public class DataProjTranMctor extends GaussParams {
  public void setDbCentMerd(double v) { setCentralMeridian(v); }
  public double getDbCentMerd() { return getCentralMeridian(); }
  public void setDbE(double v) { setFalseEasting(v); }
  public void setDbScale(double v) { setScaleFactor(v); }
}
