/*
 * Tests the coordinate conversion chain built from a system parameter, along with the calculators
 * and the store that estimate transformation parameters. system() builds a Gauss system with a
 * seven-parameter datum shift and, on request, a four-parameter plane step, a height fit and a
 * fixed correction. The tests push geodetic points through it forward and back, make exact control
 * points from it, and require the calculators and the store to recover the parameters used.
 * Loading of a truncated point file and a grid elevation model is also checked.
 */
package com.garnovex.coordtransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** The datum and plane steps of the chain, and the calculators recovering known parameters. */
public class TransformTest {
  /**
   * Six latitude/longitude pairs spread over 25 to 45 N and 100 to 120 E, used as source points by
   * both calculator tests.
   */
  static final double[][] BL = {{30, 110}, {40, 120}, {25, 100}, {35, 115}, {45, 105}, {33, 108}};

  static SevenParamTransform seven() {
    // By index: three shifts, three rotations given as 1.2, -0.8 and 2.5 divided by 3600, and a
    // scale of 1 + 4.2e-6.
    SevenParamTransform s = ProjectionTest.set(new SevenParamTransform(), -15.4, 120.7, 62.3, 1.2 / 3600, -0.8 / 3600, 2.5 / 3600, 1 + 4.2e-6);
    // The used flag switches the step on; the store test clears it to leave the step out.
    s.setUsed(true);
    return s;
  }

  /** A Beijing54 Gauss system with seven and four parameters, correction and a plane height fit. */
  static CoordinateSystemParameter2 system(boolean withPlaneSteps) {
    CoordinateSystemParameter2 p = new CoordinateSystemParameter2();
    p.setProjectType(ProjectType.PT_GAUSS);
    EllipsoidInfo e = p.getEllipsoidParameter();
    e.setSemiMajor(6378245);
    e.setInvFlattening(298.3);
    // By index: central meridian 114, false north 0, false east 500000, scale 1, projection height
    // 0, origin latitude 0.
    ProjectionTest.set(p.getProjectionParameter().getGaussParameter(), 114, 0, 500000, 1, 0, 0);
    p.setSevenParameter(seven());
    if (withPlaneSteps) {
      // North shift 120.5, second shift -80.25, rotation 0.01, scale 1.00002, as the store test
      // reads them back.
      FourParamTransform f = ProjectionTest.set(new FourParamTransform(), 120.5, -80.25, 0.01, 1.00002);
      f.setUsed(true);
      p.setFourParameter(f);
      // a0 12.5 with north slope 2e-5 and east slope -1e-5, three zero terms, about an origin at
      // north 3300000 and east 500000.
      HeightFitParam h = ProjectionTest.set(new HeightFitParam(), 12.5, 2e-5, -1e-5, 0, 0, 0, 3300000, 500000);
      h.setUsed(true);
      p.setHeightFitParameter(h);
      CorrectParameter c = p.getCorrectParameter();
      c.setValid(true);
      c.setDbN(0.3);
      c.setDbE(-0.2);
      c.setDbH(0.05);
    }
    return p;
  }

  @Test
  public void chainRoundTripsThroughEveryStep() {
    CoordConverter c = CoordConverter.forSystem(system(true));
    double[] n = new double[1], e = new double[1], h = new double[1], b = new double[1], l = new double[1], z = new double[1];
    // Forward and back through every step must return the start within 1e-10 degrees in position
    // and 1e-5 in height.
    c.geodeticToGrid(31.2, 113.4, 50, n, e, h);
    c.gridToGeodetic(n[0], e[0], h[0], b, l, z);
    assertEquals(31.2, b[0], 1e-10);
    assertEquals(113.4, l[0], 1e-10);
    assertEquals(50, z[0], 1e-5);
    // backwardXyz then forwardXyz restore the longitude; backwardBlh moves the latitude by more
    // than 1e-5, so a real datum shift is applied, and forwardBlh undoes it.
    c.backwardXyz(31.2, 113.4, 50, n, e, h);
    c.forwardXyz(n[0], e[0], h[0], b, l, z);
    assertEquals(113.4, l[0], 1e-10);
    c.backwardBlh(31.2, 113.4, 50, n, e, h);
    assertTrue(Math.abs(n[0] - 31.2) > 1e-5);
    c.forwardBlh(n[0], e[0], h[0], b, l, z);
    assertEquals(31.2, b[0], 1e-10);
  }

  @Test
  public void elevationGridTakesTheUndulationOff() throws Exception {
    File f = File.createTempFile("geoid", ".txt");
    f.deleteOnExit();
    try (FileWriter w = new FileWriter(f)) {
      // The expected 75 is 100 minus 25, the mean of the four grid values 10, 20, 30, 40, and the
      // reverse call adds it back to give 100.
      w.write("30 110 1 1 2 2\n10 20\n30 40\n");
    }
    CoordConverter c = new CoordConverter();
    // A path that does not exist is refused.
    assertFalse(c.setElvModelPath(f.getPath() + ".missing"));
    assertTrue(c.setElvModelPath(f.getPath()));
    c.setElvCalcType(ElvCalcType.ECT_GRID);
    double[] n = new double[1], e = new double[1], h = new double[1];
    c.geodeticToGrid(30.5, 110.5, 100, n, e, h);
    assertEquals(75, h[0], 1e-9);
    c.gridToGeodetic(n[0], e[0], h[0], n, e, h);
    assertEquals(100, h[0], 1e-9);
  }

  @Test
  public void sevenParameterCalculatorRecoversParameters() {
    SevenParamTransform s = seven();
    TransformCalculator calc = new TransformCalculator();
    for (double[] p : BL) {
      TransformPointItem item = new TransformPointItem();
      // Each source is the WGS84 Cartesian of a table point at height 100, and its target is that
      // point put through the Bursa-Wolf step, so an exact fit exists.
      double[] src = CoordConverter.toCartesian(p[0], p[1], 100, 6378137, 298.257223563), dst = CoordConverter.bursaWolf(s, src);
      item.setSourceX(src[0]); item.setSourceY(src[1]); item.setSourceZ(src[2]);
      item.setTargetX(dst[0]); item.setTargetY(dst[1]); item.setTargetZ(dst[2]);
      calc.addItem(item);
      // Fewer than three points leave the solution uncomputed.
      if (calc.getCount() < 3) assertFalse(calc.isCalculated());
    }
    assertTrue(calc.isCalculated());
    SevenParamTransform r = calc.getResult();
    // Shifts must match within 1e-4, rotations within 1e-6 once multiplied by 3600, and the scale
    // within 1e-11.
    for (int i = 0; i < 3; i++) assertEquals(s.p(i), r.p(i), 1e-4);
    for (int i = 3; i < 6; i++) assertEquals(s.p(i) * 3600, r.p(i) * 3600, 1e-6);
    assertEquals(s.getScale(), r.getScale(), 1e-11);
    TransformPointItem item = new TransformPointItem();
    calc.fetchItem(0, item);
    assertEquals(0, item.getScale(), 1e-4);
  }

  @Test
  public void fourParameterCalculatorRecoversParameters() {
    FourParamTransform f = ProjectionTest.set(new FourParamTransform(), 120.5, -80.25, 1.5, 0.99998);
    FourParamCalculator calc = new FourParamCalculator();
    for (double[] p : BL) {
      // Source north and east are the table degrees times 10000 and 5000; apply() turns the array
      // into target coordinates in place.
      double[] ne = {p[0] * 10000, p[1] * 5000};
      f.apply(ne);
      CoordPair pair = new CoordPair();
      // Only the first point's target east is moved by 0.01, so there is one small misfit:
      // rotation and scale still come out within 1e-6 and 1e-8, the north shift within 0.01, and
      // point 0's HRMS falls between 0.005 and 0.011.
      pair.setSrcX(p[0] * 10000); pair.setSrcY(p[1] * 5000); pair.setObjX(ne[0]); pair.setObjY(ne[1] + (calc.getPointCount() == 0 ? 0.01 : 0));
      calc.addPoint(pair);
      // calculate() refuses with a single point.
      if (calc.getPointCount() < 2) assertFalse(calc.calculate());
    }
    assertTrue(calc.calculate());
    FourParamTransform r = calc.getResult();
    assertTrue(r.isUsed());
    assertEquals(1.5, r.getRotation(), 1e-6);
    assertEquals(0.99998, r.getScale(), 1e-8);
    assertEquals(120.5, r.getNorthShift(), 0.01);
    CoordPair pair = new CoordPair();
    calc.getPoint(0, pair);
    assertTrue(pair.getHrms() > 0.005 && pair.getHrms() < 0.011);
  }

  /** A point file whose last row is cut short is refused, not thrown on. */
  @Test
  public void truncatedPointFileIsRefused() throws Exception {
    File f = File.createTempFile("SevenParameter", ".ini");
    try (FileWriter w = new FileWriter(f)) {
      // The first row has six values after its name, the second only two.
      w.write("P1\t1\t2\t3\t4\t5\t6\nP2\t1\t2\n");
    }
    TransformCalculator calc = new TransformCalculator();
    assertFalse(calc.load(f.getPath()));
    // A failed load leaves no points behind.
    assertEquals(0, calc.getCount());
    assertFalse(new FourParamCalculator().loadFromFile(f.getPath()));
    f.delete();
  }

  /** Control points made by the system with known steps; the store must find those steps again. */
  @Test
  public void storeFindsPlaneStepsHeightFitAndSevenParameters() {
    CoordinateSystemParameter2 truth = system(true);
    // The truth system has no seven-parameter step and no correction, so the known points come
    // from the plane step and height fit alone.
    truth.getSevenParameter().setUsed(false);
    truth.getCorrectParameter().setValid(false);
    CoordConverter c = CoordConverter.forSystem(truth);
    TransformParamStore store = new TransformParamStore();
    double[] n = new double[1], e = new double[1], h = new double[1];
    for (double[] p : new double[][] {{29.8, 113.6}, {30.1, 114.2}, {30.4, 113.9}, {29.9, 114.5}, {30.3, 114.4}}) {
      c.geodeticToGrid(p[0], p[1], 40, n, e, h);
      TransformPointRecord r = new TransformPointRecord();
      r.setSourceB(p[0]); r.setSourceL(p[1]); r.setSourceH(40);
      r.setKnownN(n[0]); r.setKnownE(e[0]); r.setKnownH(h[0]);
      store.addPoint(r);
    }
    store.getSettings().setNiheType(1);
    // The base system without plane steps is added, and the store solves for the steps that take
    // its grid to the known points.
    store.addCoordSystem(system(false));
    assertTrue(store.isCalculated());
    CoordinateSystemParameter2 got = store.getCoordSystemParam();
    assertFalse(got.getSevenParameter().isUsed());
    assertEquals(0.01, got.getFourParameter().getRotation(), 1e-8);
    assertEquals(1.00002, got.getFourParameter().getScale(), 1e-10);
    HeightFitParam hf = got.getHeightFitParameter();
    // The fit is re-centred on the store's own origin, so a0 is the truth's 12.5 carried along
    // both slopes to that origin.
    assertEquals(12.5 + 2e-5 * (hf.getNorthOrigin() - 3300000) - 1e-5 * (hf.getEastOrigin() - 500000), hf.getA0(), 1e-6);
    assertEquals(2e-5, hf.getA1(), 1e-10);
    TransformPointRecord r = new TransformPointRecord();
    store.loadPoint(4, r);
    // Exact data leave no horizontal or vertical residual on point 4.
    assertEquals(0, r.getHRms(), 1e-4);
    assertEquals(0, r.getVRms(), 1e-4);

    // Seven parameters, with the known points made by the system's own datum shift.
    CoordConverter d = CoordConverter.forSystem(system(false));
    for (int i = 0; i < store.getCount(); i++) {
      store.loadPoint(i, r);
      d.geodeticToGrid(r.getSourceB(), r.getSourceL(), r.getSourceH(), n, e, h);
      r.setKnownN(n[0]); r.setKnownE(e[0]); r.setKnownH(h[0]);
      store.setPoint(i, r);
    }
    // With convert type 2 the store's result uses seven parameters, and a check point projects
    // within 1e-3 of the base system on each axis.
    store.getSettings().setConvertType(2);
    assertTrue(store.isCalculated());
    SevenParamTransform s = store.getCoordSystemParam().getSevenParameter();
    assertTrue(s.isUsed());
    d = CoordConverter.forSystem(store.getCoordSystemParam());
    d.geodeticToGrid(30.0, 114.0, 40, n, e, h);
    double[] n2 = new double[1], e2 = new double[1], h2 = new double[1];
    CoordConverter.forSystem(system(false)).geodeticToGrid(30.0, 114.0, 40, n2, e2, h2);
    assertEquals(n2[0], n[0], 1e-3);
    assertEquals(e2[0], e[0], 1e-3);
    assertEquals(h2[0], h[0], 1e-3);
  }
}
