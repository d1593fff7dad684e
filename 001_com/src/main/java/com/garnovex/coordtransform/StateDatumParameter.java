package com.garnovex.coordtransform;

/**
 * A Malaysian state's datum shift (project.MalaysiaDatumTable): forward Dx, Dy, Dz (m), Rx, Ry, Rz
 * (arc-seconds), scale (ppm); the inverse shift's Dx, Dy, Dz, Rx, Ry (its Rz and scale are the
 * forward ones negated); two grid offsets and two height offsets, carried along.
 */
public class StateDatumParameter extends ParamBlock {
  public StateDatumParameter() {
    super(new southCoordtransformJNI.Rec(16));
  }

  public void setName(String name) { r.s[0] = name; }
  public void setDx(double v) { p(0, v); }
  public void setDy(double v) { p(1, v); }
  public void setDz(double v) { p(2, v); }
  public void setRx(double v) { p(3, v); }
  public void setRy(double v) { p(4, v); }
  public void setRz(double v) { p(5, v); }
  public void setScale(double v) { p(6, v); }
  public void setInverseDx(double v) { p(7, v); }
  public void setInverseDy(double v) { p(8, v); }
  public void setInverseDz(double v) { p(9, v); }
  public void setInverseRx(double v) { p(10, v); }
  public void setInverseRy(double v) { p(11, v); }
  public void setSemiMajorAxis(double v) { p(12, v); }
  public void setSemiMinorAxis(double v) { p(13, v); }
  public void setHeightOffsetA(double v) { p(14, v); }
  public void setHeightOffsetB(double v) { p(15, v); }

  /** The forward (inverse = false) or inverse shift as seven parameters in library units. */
  SevenParamTransform toSeven(boolean inverse) {
    SevenParamTransform s = new SevenParamTransform();
    int o = inverse ? 7 : 0;
    s.setParam0(p(o));
    s.setParam1(p(o + 1));
    s.setParam2(p(o + 2));
    s.setParam3(p(o + 3) / 3600);
    s.setParam4(p(o + 4) / 3600);
    s.setParam5((inverse ? -p(5) : p(5)) / 3600);
    s.setParam6(1 + (inverse ? -p(6) : p(6)) * 1e-6);
    s.setUsed(r.valid);
    return s;
  }
}
