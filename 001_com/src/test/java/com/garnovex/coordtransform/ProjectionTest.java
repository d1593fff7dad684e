package com.garnovex.coordtransform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Forward and reverse of each projection on the worked examples of IOGP Publication 373-7-2
 * (Geomatics Guidance Note 7 part 2, "Coordinate Conversions and Transformations including
 * Formulas"); the example systems are named at each case.
 */
public class ProjectionTest {
  static <B extends ParamBlock> B set(B b, double... v) {
    for (int i = 0; i < v.length; i++) b.p(i, v[i]);
    return b;
  }

  static <C extends CoordConverter> C on(C c, double a, double invF) {
    EllipsoidInfo e = new EllipsoidInfo();
    e.setSemiMajor(a);
    e.setInvFlattening(invF);
    c.setEllipsoidParameter(e);
    return c;
  }

  static double dms(double d, double m, double s) {
    return Math.signum(d) * (Math.abs(d) + m / 60 + s / 3600);
  }

  /** B, L (degrees) -> N, E within tol, and N, E back to B, L. */
  static void check(CoordConverter c, double lat, double lon, double n, double e, double tol) {
    double[] x = new double[1], y = new double[1], h = new double[1];
    c.geodeticToGrid(lat, lon, 0, x, y, h);
    assertEquals(n, x[0], tol);
    assertEquals(e, y[0], tol);
    c.gridToGeodetic(n, e, 0, x, y, h);
    assertEquals(lat, x[0], 3e-7);
    assertEquals(lon, y[0], 3e-7);
  }

  @Test
  public void transverseMercatorAndProjectionHeight() {
    // OSGB 1936 / British National Grid.
    GaussProjection g = on(new GaussProjection(), 6377563.396, 299.3249646);
    g.setGaussParameter(set(new GaussParams(), -2, -100000, 400000, 0.9996012717, 0, 49));
    check(g, 50.5, 0.5, 69740.50, 577274.99, 0.02);
    // A projection height h0 scales the grid about the origin by (a + h0) / a.
    g.setGaussParameter(set(new GaussParams(), -2, 0, 0, 1, 1000, 0));
    double[] n = new double[1], e = new double[1], h = new double[1], n2 = new double[1], e2 = new double[1];
    g.geodeticToGrid(50.5, 0.5, 0, n, e, h);
    UtmProjection u = on(new UtmProjection(), 6377563.396, 299.3249646);
    u.setGaussParameter(set(new GaussParams(), -2, 0, 0, 1, 1000, 0));
    u.geodeticToGrid(50.5, 0.5, 0, n2, e2, h);
    assertEquals(e2[0] * (6377563.396 + 1000) / 6377563.396, e[0], 1e-6);
  }

  @Test
  public void mercator() {
    // Makassar / NEIEZ (1SP).
    MercatorTangentProjection t = on(new MercatorTangentProjection(), 6377397.155, 299.1528128);
    t.setMercatorParameter(set(new MktParams(), 110, 900000, 3900000, 0.997, 0));
    check(t, -3, 120, 569150.82, 5009726.58, 0.02);
    // Pulkovo 1942 / Caspian Sea Mercator (2SP, standard parallel 42N).
    MercatorCutProjection c = on(new MercatorCutProjection(), 6378245, 298.3);
    c.setMercatorParameter(set(new MktParams(), 51, 0, 0, 1, 42));
    check(c, 53, 53, 5171848.07, 165704.29, 0.02);
  }

  @Test
  public void lambert() {
    // JAD69 / Jamaica National Grid (1SP).
    LambertProjection l1 = on(new LambertProjection(), 6378206.4, 294.9786982);
    l1.setLambertParameter(set(new LambertParams(), -77, 150000, 250000, 1, 18));
    check(l1, dms(17, 55, 55.80), dms(-76, 56, 37.26), 142493.51, 255966.58, 0.02);
    // NAD27 / Texas South Central (2SP), in US survey feet.
    double ft = 1200.0 / 3937;
    LambertDualLatitudeProjection l2 = on(new LambertDualLatitudeProjection(), 6378206.4, 294.9786982);
    l2.setLambertParameter(set(new LambertParams(), -99, 0, 2000000 * ft, 1, dms(27, 50, 0), dms(28, 23, 0), dms(30, 17, 0)));
    check(l2, 28.5, -96, 254759.80 * ft, 2963503.91 * ft, 0.01);
  }

  @Test
  public void cassiniAndStereographic() {
    // Trinidad 1903 / Trinidad Grid, in Clarke's links.
    CassiniProjection c = on(new CassiniProjection(), 31706587.88, 294.2606764);
    c.setGaussParameter(set(new GaussParams(), dms(-61, 20, 0), 325000, 430000, 1, 0, dms(10, 26, 30)));
    check(c, 10, -62, 82536.22, 66644.94, 0.02);
    // Amersfoort / RD New (oblique stereographic on the conformal sphere).
    DualStereographicProjection d = on(new DualStereographicProjection(), 6377397.155, 299.1528128);
    d.setGaussParameter(set(new GaussParams(), dms(5, 23, 15.5), 463000, 155000, 0.9999079, 0, dms(52, 9, 22.178)));
    check(d, 53, 6, 557057.739, 196105.283, 0.002);
    // WGS 84 / UPS North (polar stereographic).
    StereographicProjection s = on(new StereographicProjection(), 6378137, 298.257223563);
    s.setGaussParameter(set(new GaussParams(), 0, 2000000, 2000000, 0.994, 0, 90));
    check(s, 73, 44, 632668.43, 3320416.75, 0.02);
  }

  @Test
  public void obliqueMercator() {
    // Timbalai 1948 / RSO Borneo (m): centre origin (variant B) and natural origin (variant A).
    double lat = dms(5, 23, 14.1129), lon = dms(115, 48, 19.8196), az = dms(53, 18, 56.9537);
    ObliqueMercatorProjection b = on(new ObliqueMercatorProjection(), 6377298.556, 300.8017);
    b.setObliqueMercatorParameter(set(new ObliqueHotineParams(), 115, 442857.65, 590476.87, 0.99984, 4, az, dms(53, 7, 48.3685)));
    check(b, lat, lon, 596562.78, 679245.73, 0.02);
    RsoProjection a = on(new RsoProjection(), 6377298.556, 300.8017);
    a.setRsoParameter(set(new ObliqueParams(), 115, 0, 0, 0.99984, 4, az));
    check(a, lat, lon, 596562.78, 679245.73, 0.02);
    // Two points: no published example. Both points lie on the central line, which passes
    // through the natural origin; forward and reverse of a point off the line.
    TwoPointObliqueMercatorProjection t = on(new TwoPointObliqueMercatorProjection(), 6378137, 298.257223563);
    t.setTwoPointParameter(set(new ObliqueMercatorTwoParams(), 0, 0, 0, 1, 40, -110, 45, -100));
    double[] n = new double[1], e = new double[1], h = new double[1], n2 = new double[1], e2 = new double[1];
    t.geodeticToGrid(40, -110, 0, n, e, h);
    t.geodeticToGrid(45, -100, 0, n2, e2, h);
    assertEquals(0, Math.sin(Math.atan2(e[0], n[0]) - Math.atan2(e2[0], n2[0])), 1e-12);
    t.geodeticToGrid(38, -104, 0, n, e, h);
    check(t, 38, -104, n[0], e[0], 1e-6);
  }
}
