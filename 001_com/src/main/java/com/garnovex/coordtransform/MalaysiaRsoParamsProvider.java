package com.garnovex.coordtransform;

/** {@link RsoParamsProvider} for the old (Kertau) RSO: false easting 804671.299775 m. */
public class MalaysiaRsoParamsProvider extends RsoParamsProvider {
  public MalaysiaRsoParamsProvider() {
    projectType = ProjectType.PT_OLD_CASSINI;
    defaults(804671.299775);
  }
}
