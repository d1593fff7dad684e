/*
 * Adds a Gauss-Krüger projection to the coordinate converter. The constructor marks the projection
 * type, and SetProjectionPar stores the parameters. project and unproject then hand each point to
 * one shared GaussProjection instance.
 */
package com.garnovex.coordtransform;

/** {@link CCoordTransform} with the Gauss-Krüger projection of {@link GaussProjection}. */
public class CCoordTransformGauss extends CCoordTransform {
  private final GaussProjection gauss = new GaussProjection();
  private final DataProjTranMctor par = new DataProjTranMctor();

  public CCoordTransformGauss() {
    projectType = ProjectType.PT_GAUSS;
  }

  public DataProjTranMctor GetProjectionPar() {
    return par;
  }

  public void SetProjectionPar(DataProjTranMctor value) {
    // Only the r part of the given parameters is copied into the object GetProjectionPar returns;
    // the projection itself is given the whole value.
    par.r.copyFrom(value.r);
    gauss.setGaussParameter(value);
  }

  @Override
  double[] project(double b, double l) {
    // Set again before every point so the projection uses whatever ellipsoid getEllipsoid returns
    // at call time.
    gauss.setEllipsoidParameter(getEllipsoid());
    return gauss.project(b, l);
  }

  @Override
  double[] unproject(double n, double e) {
    gauss.setEllipsoidParameter(getEllipsoid());
    return gauss.unproject(n, e);
  }
}
