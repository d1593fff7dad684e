/*
 * Read-only view of a CoordinateSystemParameter2 that CCoordinateSystemManage hands to the
 * receiver manager; each getter reads the wrapped object when it is called.
 */
package com.garnovex.coordtransform;

/** The receiver manager's view of a {@link CoordinateSystemParameter2}. */
public class CoordinateSystemParameter {
  private final CoordinateSystemParameter2 parameter;

  CoordinateSystemParameter(CoordinateSystemParameter2 parameter) {
    this.parameter = parameter;
  }

  public EllipsoidInfo getEllipPar() {
    return parameter.getEllipsoidParameter();
  }

  public TranParm getSevenPar() {
    return new TranParm(SevenParamTransform.getCPtr(parameter.getSevenParameter()), false);
  }
}
