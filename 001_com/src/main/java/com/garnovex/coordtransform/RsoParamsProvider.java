package com.garnovex.coordtransform;

/**
 * Malaysian RSO grid reached from a state's datum: the state's seven-parameter shift (when set and
 * enabled) is applied on the system's datum before the RSO projection, and its inverse after.
 * Built-in defaults: GDM2000 Peninsular RSO.
 */
public class RsoParamsProvider extends RsoProjection {
  private StateDatumParameter state;

  public RsoParamsProvider() {
    projectType = ProjectType.PT_CASSINI_TO_RSO;
    defaults(804671);
  }

  final void defaults(double falseEasting) {
    params.setParam0(102.25);
    params.setParam1(0);
    params.setParam2(falseEasting);
    params.setParam3(0.99984);
    params.setParam4(4);
    params.setParam5(323 + 1 / 60.0 + 32.8458 / 3600);
  }

  public ObliqueParams getObliqueParams() {
    return params;
  }

  public void setStateParameter(StateDatumParameter value) {
    state = value;
  }

  private double[] shift(double b, double l, boolean inverse) {
    if (state == null || !state.isUsed()) return new double[] {b, l};
    double[] c = bursaWolf(state.toSeven(inverse), toCartesian(b, l, 0, a(), getEllipsoid().getInvFlattening()));
    return toGeodetic(c[0], c[1], c[2], a(), getEllipsoid().getInvFlattening());
  }

  @Override
  double[] project(double b, double l) {
    double[] s = shift(b, l, false);
    return super.project(s[0], s[1]);
  }

  @Override
  double[] unproject(double n, double e) {
    double[] bl = super.unproject(n, e);
    return shift(bl[0], bl[1], true);
  }
}
