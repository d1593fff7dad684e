package com.garnovex.coordtransform;

/** A source and an object plane point (x = N, y = E) and the residual after calculation. */
public class CoordPair {
  double srcX, srcY, objX, objY, hrms;

  public double getSrcX() { return srcX; }
  public void setSrcX(double v) { srcX = v; }
  public double getSrcY() { return srcY; }
  public void setSrcY(double v) { srcY = v; }
  public double getObjX() { return objX; }
  public void setObjX(double v) { objX = v; }
  public double getObjY() { return objY; }
  public void setObjY(double v) { objY = v; }
  public double getHrms() { return hrms; }

  void copyFrom(CoordPair o) {
    srcX = o.srcX;
    srcY = o.srcY;
    objX = o.objX;
    objY = o.objY;
    hrms = o.hrms;
  }
}
