/*
 * Plain JUnit tests of the curve library. The values are checked against hand-computed geometry.
 * Point collections, two-point lines and road alignments built from line, arc and spiral elements
 * are located against survey positions. They are also written to files and read back, and each
 * file parser is tried on every file kind. The road() helper builds the shared alignment, a
 * straight line followed by a right quarter circle, so chainage, offset and stake targets can be
 * traced by hand.
 */
package com.garnovex.curvelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The stake files' math against hand-computed values, their round trips and their parsers. */
public class CurvelibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tolerance used for most comparisons; the spiral coordinates use 1e-5 because the checked
     * values are truncated series sums.
     */
    private static final double EPS = 1e-6;

    private static CurvePoint point(String name, double n, double e, double h) {
        CurvePoint p = new CurvePoint();
        p.setName(name);
        p.setNorth(n);
        p.setEast(e);
        p.setHeight(h);
        return p;
    }

    /** A line from (0,0) north for 100 m, then a right quarter circle of radius 100 to (200,100). */
    private static RoadFile road() {
        RoadFile road = new RoadFile();
        // A return value of 0 means the element was built.
        assertEquals(0, road.calculateLineByTwoPoints(0, 0, 100, 0));
        // 50π is a quarter of the 200π circumference of a circle with radius 100.
        assertEquals(0, road.calculateCircularCurveByAzimuth(100, 0, 0, 50 * Math.PI, 100, true));
        return road;
    }

    @Test
    public void pointLocateNearestAndRoundTrip() throws Exception {
        CurveCollection c = new CurveCollection();
        c.addPoint(point("P1", 10, 10, 1));
        c.addPoint(point("P2", 20, 30, 5));
        c.addPoint(point("P3", 50, 50, 0));
        StakeoutResult r = new StakeoutResult();
        // Locating from (17,34,4.5) against P2 at (20,30,5) gives dx = 20 − 17 = 3 north and dy =
        // 30 − 34 = −4 east. The distance is 5, the azimuth is atan2(−4,3) = −53.13°, or
        // 306.869898° measured from north, and dh = 0.5.
        assertEquals(eFileError.SCD_SUCCEED, c.locate(1, 17, 34, 4.5, r));
        assertEquals("P2", r.getName());
        assertEquals(3, r.getDx(), EPS);
        assertEquals(-4, r.getDy(), EPS);
        assertEquals(5, r.getDistance(), EPS);
        assertEquals(306.869898, r.getAzimuth(), EPS);
        assertEquals(0.5, r.getDh(), EPS);
        // Index 3 is past the last of three points.
        assertEquals(eFileError.SCD_INDEX_ERROR, c.locate(3, 0, 0, 0, r));
        // (45,45) is nearest to P3 at (50,50), which has index 2.
        assertEquals(2, c.findNearest(45, 45));

        // After the replace and the removal, Q1 and P2 remain, and the current index 1 must
        // survive the save and load.
        c.setPoint(0, point("Q1", 1, 2, 3));
        c.removePoint(2);
        c.setCurrentIndex(1);
        String path = tmp.newFile("a.skp").getPath();
        assertEquals(eFileError.SCD_SUCCEED, c.save(path));
        CurveCollection back = new CurveCollection();
        assertEquals(eFileError.SCD_SUCCEED, back.load(path));
        assertEquals(2, back.getCount());
        assertEquals(1, back.getCurrentIndex());
        CurvePoint p = new CurvePoint();
        assertTrue(back.getPoint(0, p));
        assertEquals("Q1", p.getName());
        assertEquals(2, p.getEast(), 0);
        assertEquals(3, p.getHeight(), 0);
    }

    @Test
    public void lineMileageSignedOffsetAndRoundTrip() throws Exception {
        CurveFile f = new CurveFile();
        CurvePoint2 l = new CurvePoint2();
        l.setName("L1");
        l.setStartMileage(1000);
        l.setStartNorth(0);
        l.setStartEast(0);
        l.setEndNorth(30);
        l.setEndEast(40);
        f.addPoint(l);
        StakeoutResult r = new StakeoutResult();
        // along (0.6, 0.8): (20, 0) lies 12 m along and 16 m to the left
        assertEquals(eFileError.SCD_SUCCEED, f.locate(0, 20, 0, 0, r));
        // Mileage is 12, the distance from the start point, not 1000 + 12.
        assertEquals(12, r.getMileage(), EPS);
        assertEquals(-16, r.getOffset(), EPS);
        assertEquals(16, r.getDistance(), EPS);
        // The foot of the perpendicular is 12 × (0.6,0.8) = (7.2,9.6), so dx = 7.2 − 20 = −12.8
        // and dy = 9.6 − 0 = 9.6.
        assertEquals(-12.8, r.getDx(), EPS);
        assertEquals(9.6, r.getDy(), EPS);
        assertEquals(0, f.findNearest(0, 0));
        f.locate(0, 0, 20, 0, r);
        // (0,20) lies 16 m along and 20 × 0.6 = 12 m to the right, so the offset is positive.
        assertEquals(12, r.getOffset(), EPS);

        LabeledPointVector marks = new LabeledPointVector();
        f.getIntervalPoints(0, 20, marks);
        assertEquals(3, marks.size());
        // The second mark lies 20 m along, at north 20 × 0.6 = 12, and its label carries the start
        // mileage: 1000 + 20 gives K1+020.000.
        assertEquals("K1+020.000", marks.get(1).getLabel());
        assertEquals(12, marks.get(1).getX(), EPS);

        f.setStaked(0, true);
        String path = tmp.newFile("a.skl").getPath();
        assertEquals(eFileError.SCD_SUCCEED, f.save(path));
        CurveFile back = new CurveFile();
        assertEquals(eFileError.SCD_SUCCEED, back.load(path));
        CurvePoint2 b = new CurvePoint2();
        assertTrue(back.getPoint(0, b));
        assertEquals("L1", b.getName());
        assertEquals(1000, b.getStartMileage(), 0);
        // The length and azimuth are derived on load: √(30² + 40²) = 50 and atan2(40,30) =
        // 53.130102°.
        assertEquals(50, b.getLength(), EPS);
        assertEquals(53.130102, b.getAzimuth(), EPS);
        assertTrue(b.isStaked());
    }

    @Test
    public void roadChainageOffsetStakeTargetAndRoundTrip() throws Exception {
        RoadFile road = road();
        StakeoutResult r = new StakeoutResult();
        // 10 m inside the arc at a central angle of 45 degrees: centre (100,100)
        double n = 100 + 90 * Math.sin(Math.PI / 4), e = 100 - 90 * Math.cos(Math.PI / 4);
        assertEquals(eFileError.SCD_SUCCEED, road.locate(n, e, 0, r));
        // 100 m of line plus a 45° arc, π/4 × 100 = 25π.
        assertEquals(100 + 25 * Math.PI, r.getMileage(), EPS);
        // The point lies inside the right-hand curve, on the right side, so the offset is +10.
        assertEquals(10, r.getOffset(), EPS);
        // road mode: the target is the centre line at the own chainage
        assertEquals(10, r.getDistance(), EPS);

        // the end of the arc (200,100) heads east; 5 m left of it is (205,100)
        road.setStakeTarget(eStakeMode.SCD_STAKE_OUT_TYPE_POINT, 100 + 50 * Math.PI, 12, -5);
        // The target is (205,100) with height 12. From (200,90,10): dx = 5, dy = 10, distance
        // √125, azimuth atan2(10,5) = 63.434949° and dh = 12 − 10 = 2.
        road.locate(200, 90, 10, r);
        assertEquals(5, r.getDx(), EPS);
        assertEquals(10, r.getDy(), EPS);
        assertEquals(Math.sqrt(125), r.getDistance(), EPS);
        assertEquals(63.434949, r.getAzimuth(), EPS);
        assertEquals(2, r.getDh(), EPS);

        road.setExcessIncrement(50);
        // BP, K0+050, KP1 (100), K0+150, MP2, K0+200, K0+250, EP
        assertEquals(8, road.getPointCount());
        CurvePoint p = new CurvePoint();
        // Index 4 is the arc midpoint, at a central angle of 45°, where the heading has turned
        // 45°.
        road.getPoint(4, p);
        assertEquals("MP2", p.getName());
        assertEquals(100 + 100 * Math.sin(Math.PI / 4), p.getNorth(), EPS);
        assertEquals(45, p.getAzimuth(), EPS);
        CurveData data = new CurveData();
        road.loadCurveData(data, true, false, false);
        assertEquals(2, data.getPointCount());
        // The second of the two points kept is index 7, the last of the eight, EP.
        assertEquals(7, data.getPointIndex(1));

        String path = tmp.newFile("a.arc").getPath();
        assertEquals(eFileError.SCD_SUCCEED, road.save(path));
        RoadFile back = new RoadFile();
        assertEquals(eFileError.SCD_SUCCEED, back.load(path));
        // The point count after loading shows that the 50 m increment is stored in the file.
        assertEquals(8, back.getPointCount());
        back.locate(n, e, 0, r);
        assertEquals(100 + 25 * Math.PI, r.getMileage(), EPS);
    }

    /** The same quarter circle from two points (by radius, by centre), from three points; a clothoid. */
    @Test
    public void curveCalculations() {
        RoadFile[] roads = new RoadFile[3];
        for (int i = 0; i < 3; i++)
            roads[i] = new RoadFile();
        assertEquals(0, roads[0].calculateCircularCurveByTwoPoints(3, 100, 0, 200, 100, 100, 0, true));
        assertEquals(0, roads[1].calculateCircularCurveByTwoPoints(4, 100, 0, 200, 100, 100, 100, true));
        double s = Math.sqrt(0.5);
        assertEquals(0, roads[2].calculateCircularCurveByThreePoints(100, 0, 100 + 100 * s, 100 - 100 * s, 200, 100));
        // The three methods must give the same quarter circle. Without a leading line, chainage
        // starts at 0, so the end lies at 50π.
        for (RoadFile road : roads) {
            CurvePoint p = new CurvePoint();
            road.getPoint(0, p);
            assertEquals(0, p.getAzimuth(), EPS);
            road.getPoint(road.getPointCount() - 1, p);
            assertEquals(50 * Math.PI, p.getMileage(), EPS);
            assertEquals(200, p.getNorth(), EPS);
            assertEquals(100, p.getEast(), EPS);
        }
        // (0,0) and (300,0) are 300 m apart, more than the 200 m diameter, so no circle of radius
        // 100 joins them.
        assertNotEquals(0, new RoadFile().calculateCircularCurveByTwoPoints(3, 0, 0, 300, 0, 100, 0, true));
        // Three collinear points define no circle.
        assertNotEquals(0, new RoadFile().calculateCircularCurveByThreePoints(0, 0, 1, 1, 2, 2));

        // straight into R 100 over 50 m, A^2 = RL: end heading L/2R rad,
        // x = L - L^5/40A^4 + L^9/3456A^8 - ..., y = L^3/6A^2 - L^7/336A^6 + L^11/42240A^10 - ...
        RoadFile spiral = new RoadFile();
        assertEquals(0, spiral.calculateTransitionCurve(0, 0, 0, -1, 100, 50, true));
        CurvePoint p = new CurvePoint();
        spiral.getPoint(spiral.getPointCount() - 1, p);
        // L/2R = 50/200 = 0.25 rad at the end.
        assertEquals(Math.toDegrees(0.25), p.getAzimuth(), EPS);
        // With A² = 5000, x = 50 − 0.3125 + 0.0009 = 49.688403 north.
        assertEquals(49.688403, p.getNorth(), 1e-5);
        // y = 4.166667 − 0.018601 + 0.000037 = 4.148102 east, positive for the right-hand turn.
        assertEquals(4.148102, p.getEast(), 1e-5);
    }

    /** Each parser takes only its own kind, so StakeoutManager.addFile can try them in turn. */
    @Test
    public void parsersRefuseOtherKinds() throws Exception {
        CurveCollection points = new CurveCollection();
        points.addPoint(point("P1", 1, 2, 3));
        CurveFile lines = new CurveFile();
        lines.addPoint(new CurvePoint2());
        File[] files = {tmp.newFile("p.skp"), tmp.newFile("l.skl"), tmp.newFile("r.arc")};
        points.save(files[0].getPath());
        lines.save(files[1].getPath());
        road().save(files[2].getPath());
        for (int i = 0; i < 3; i++) {
            String path = files[i].getPath();
            // Each file is tried with every parser; only the parser of its own kind may succeed. A
            // RoadFile's .arc file is read back by CurveArcFile.
            assertEquals(i == 0, new CurveCollection().load(path) == eFileError.SCD_SUCCEED);
            assertEquals(i == 1, new CurveFile().load(path) == eFileError.SCD_SUCCEED);
            assertEquals(i == 2, new CurveArcFile().load(path) == eFileError.SCD_SUCCEED);
        }
        // A missing file must also fail to load.
        assertFalse(new CurveCollection().load(tmp.getRoot() + "/missing.skp") == eFileError.SCD_SUCCEED);
    }
}
