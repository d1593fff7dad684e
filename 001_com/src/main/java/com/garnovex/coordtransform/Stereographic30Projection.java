package com.garnovex.coordtransform;

/** Romanian Stereo 30: double stereographic about Brasov (45N, 25°23'32.8772"E), scale 1, no false origin. */
public class Stereographic30Projection extends Stereographic70Projection {
  public Stereographic30Projection() {
    projectType = ProjectType.PT_STEREO_GRAPHIC_30;
  }

  @Override
  public void initialize() {
    params.setCentralMeridian(25 + 23 / 60.0 + 32.8772 / 3600);
    params.setLatitudeOfOrigin(45);
    params.setScaleFactor(1);
    params.setFalseNorthing(0);
    params.setFalseEasting(0);
  }
}
