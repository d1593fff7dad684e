package com.garnovex.coordtransform;

/**
 * Romanian Stereo 70: double stereographic, origin 46N 25E, scale 0.99975, false origin 500000,
 * 500000 m, on the system's ellipsoid. The data path is the coordinate-system folder.
 */
public class Stereographic70Projection extends DualStereographicProjection {
  private String dataPath = "";

  public Stereographic70Projection() {
    projectType = ProjectType.PT_STEREO_GRAPHIC_70;
  }

  public void setDataPath(String path) {
    dataPath = path;
  }

  /** Sets the fixed projection constants. */
  public void initialize() {
    params.setParam0(25);
    params.setParam5(46);
    params.setParam3(0.99975);
    params.setParam1(500000);
    params.setParam2(500000);
  }
}
