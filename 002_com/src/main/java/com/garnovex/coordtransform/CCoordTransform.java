package com.garnovex.coordtransform;

/** The receiver manager's name for {@link CoordConverter}, with the native library's spelling. */
public class CCoordTransform extends CoordConverter {
  public void SetDestEllipsoidPar(EllipsoidInfo value) {
    setEllipsoidParameter(value);
  }

  public void SetSevenPar(TranParm value) {
    setSevenParameter(new SevenParamTransform(TranParm.getCPtr(value), false));
  }

  /** WGS84 B, L, H -> B, L, H on the destination datum. */
  public void BLHtoBLH(double b, double l, double h, double[] bOut, double[] lOut, double[] hOut) {
    backwardBlh(b, l, h, bOut, lOut, hOut);
  }

  /** WGS84 B, L, H -> grid N, E, H. */
  public void BLHtoxyh(double b, double l, double h, double[] n, double[] e, double[] hOut) {
    geodeticToGrid(b, l, h, n, e, hOut);
  }
}
