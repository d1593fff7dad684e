package com.garnovex.coordtransform;

/** Romanian Stereo 30: double stereographic about Brasov (45N, 25°23'32.8772"E), scale 1, no false origin. */
public class Stereographic30Projection extends Stereographic70Projection {
  public Stereographic30Projection() {
    projectType = ProjectType.PT_STEREO_GRAPHIC_30;
  }

  @Override
  public void initialize() {
    params.setParam0(25 + 23 / 60.0 + 32.8772 / 3600);
    params.setParam5(45);
    params.setParam3(1);
    params.setParam1(0);
    params.setParam2(0);
  }
}
