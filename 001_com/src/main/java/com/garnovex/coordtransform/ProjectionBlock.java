package com.garnovex.coordtransform;

/**
 * Common slots of the six projection blocks: 0 central meridian, 1 false northing, 2 false
 * easting, 3 scale factor (degrees, metres).
 */
public abstract class ProjectionBlock extends ParamBlock {
  ProjectionBlock(southCoordtransformJNI.Rec r) {
    super(r);
  }

  ProjectionBlock() {
    super(new southCoordtransformJNI.Rec(8));
    p(3, 1);
  }

  public double getCentralMeridian() { return p(0); }
  public double getFalseNorthing() { return p(1); }
  public double getFalseEasting() { return p(2); }
  public double getScaleFactor() { return p(3); }
}
