package com.garnovex.coordtransform;

/** Reads a .sys file for the receiver manager ({@link CoordSystemConfig}); encrypted ones are not read. */
public class CCoordinateSystemManage {
  private final CoordSystemConfig config = new CoordSystemConfig();

  public boolean LoadformFile(String path) {
    return config.load(path) && !config.isEncrypted();
  }

  public CoordinateSystemParameter GetCoordinateSystemPar() {
    return new CoordinateSystemParameter(config.getCoordinateSystemParameter());
  }
}
