package com.garnovex.coordtransform;

/** UTM: the transverse Mercator of {@link GaussProjection} without projection height. */
public class UtmProjection extends GaussProjection {
  public UtmProjection() {
    projectType = ProjectType.PT_UTM;
  }

  @Override
  double height() {
    return 0;
  }
}
