/*
 * Tests the CPositionOffset solvers directly, with no screen in between. The helpers build a
 * ToolCoordinate marked valid with N, E and H, a ToolAngle in decimal degrees with a height
 * difference, and a ToolDistance. Each test feeds known points, angles or distances through the
 * setters and reads GetOffsetCoordinate(). A valid flag and the position come back when there is a
 * solution, and a false flag when there is none.
 */
package com.garnovex.toolposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offset methods through the wrappers and ToolPositionLib, set up as the indirect survey
 * screen sets them (angles in decimal degrees, N before E). Robolectric, so the library loads in
 * the same class loader as the screens that use it.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionOffsetTest {

    private static ToolCoordinate point(double n, double e, double h) {
        ToolCoordinate p = new ToolCoordinate();
        // The validity flag is set to true so that the solver takes the point as given; it is not
        // left at its default.
        p.setBValidity(true);
        p.setDCoorN(n);
        p.setDCoorE(e);
        p.setDCoorH(h);
        return p;
    }

    private static ToolAngle angle(double degrees, double dh) {
        ToolAngle a = new ToolAngle();
        a.setDAngle(degrees);
        a.setDDHeight(dh);
        return a;
    }

    private static ToolDistance distance(double d) {
        ToolDistance l = new ToolDistance();
        l.setDDistance(d);
        return l;
    }

    private static void assertPoint(CPositionOffset offset, double n, double e, double h) {
        ToolCoordinate r = offset.GetOffsetCoordinate();
        assertTrue(r.getBValidity());
        assertEquals(n, r.getDCoorN(), 1e-3);
        assertEquals(e, r.getDCoorE(), 1e-3);
        assertEquals(h, r.getDCoorH(), 1e-3);
    }

    /** Polar from a station, and angle at A from the base line AB with the distance |AP|. */
    @Test
    public void pointFromStationAngleAndDistance() {
        CPositionOffset_1Pt1Line1Angle polar = new CPositionOffset_1Pt1Line1Angle();
        polar.SetKnownPointP1(point(1000, 2000, 50));
        polar.SetKnownAngleAndHeight1(angle(30.5, 1.5));   // 30°30'00" = 30.5° = 0.5323 rad
        polar.SetKnownDistanceAndHeight1(distance(100));
        assertEquals(SurveyOffsetType.SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE, polar.GetSurveyType());
        // cos 30.5° = 0.861629 and sin 30.5° = 0.507538. H is 50 plus the 1.5 height difference.
        assertPoint(polar, 1000 + 100 * 0.861629, 2000 + 100 * 0.507538, 51.5);

        CPositionOffset_2Pt1Line1Angle based = new CPositionOffset_2Pt1Line1Angle();
        based.SetKnownPointP1(point(0, 0, 10));
        based.SetKnownPointP2(point(0, 100, 20));           // AB points east
        based.SetKnownAngleAndHeight2(angle(60, 2));
        based.SetKnownDistanceAndHeight2(distance(100));
        // P is 100 along azimuth 30° from A, which gives (100·cos 30°, 100·sin 30°) = (86.603,
        // 50). H is 10 + 2.
        assertPoint(based, 50 * Math.sqrt(3), 50, 12);      // azimuth 90 - 60 = 30
    }

    /** A and B due east of each other; P lies north of AB (A, B, P counterclockwise). */
    @Test
    public void pointFromIntersections() {
        CPositionOffset_2Pt2Angle angles = new CPositionOffset_2Pt2Angle();
        angles.SetKnownPointP1(point(100, 100, 10));
        angles.SetKnownPointP2(point(100, 200, 20));
        angles.SetKnownAngleAndHeight1(angle(45, 0));
        angles.SetKnownAngleAndHeight2(angle(45, 0));
        // 45° at each end of the 100 m base puts P 50 north of its midpoint, at (150, 150). H =
        // 15, the mean of 10 and 20 when both height differences are 0.
        assertPoint(angles, 150, 150, 15);

        CPositionOffset_2Pt2Line lines = new CPositionOffset_2Pt2Line();
        lines.SetKnownPointP1(point(0, 0, 10));
        lines.SetKnownPointP2(point(0, 100, 20));
        lines.SetKnownDistanceAndHeight1(distance(60));
        lines.SetKnownDistanceAndHeight2(distance(80));
        // 60² + 80² = 100², so P makes a right angle. Along AB it lies at (3600 − 6400 +
        // 10000)/200 = 36, and off AB at √(3600 − 1296) = 48.
        assertPoint(lines, 48, 36, 15);

        CPositionOffset_4Pt twoLines = new CPositionOffset_4Pt();
        twoLines.SetKnownPointP1(point(0, 0, 0));
        twoLines.SetKnownPointP2(point(10, 10, 10));
        twoLines.SetKnownPointP3(point(0, 10, 4));
        twoLines.SetKnownPointP4(point(10, 0, 4));
        // The diagonals of the 10 m square cross at (5, 5). The height there is 5 on P1P2 and 4 on
        // P3P4, and the expected 4.5 is their mean.
        assertPoint(twoLines, 5, 5, 4.5);

        CPositionOffset_3Pt circle = new CPositionOffset_3Pt();
        circle.SetKnownPointP1(point(110, 100, 1));
        circle.SetKnownPointP2(point(100, 110, 2));
        circle.SetKnownPointP3(point(90, 100, 3));
        // The three points lie on the circle of radius 10 about (100, 100), which is the expected
        // centre. H 2 is the mean of 1, 2 and 3.
        assertPoint(circle, 100, 100, 2);
    }

    /** No solution: a missing station, distances too short to meet, parallel lines, collinear points. */
    @Test
    public void noSolutionIsInvalid() {
        // Only a distance is set, with no station and no angle.
        CPositionOffset_1Pt1Line1Angle polar = new CPositionOffset_1Pt1Line1Angle();
        polar.SetKnownDistanceAndHeight1(distance(10));
        assertFalse(polar.GetOffsetCoordinate().getBValidity());

        CPositionOffset_2Pt2Line lines = new CPositionOffset_2Pt2Line();
        lines.SetKnownPointP1(point(0, 0, 0));
        lines.SetKnownPointP2(point(0, 100, 0));
        lines.SetKnownDistanceAndHeight1(distance(40));
        lines.SetKnownDistanceAndHeight2(distance(50));
        // 40 + 50 < 100, so circles of these radii about A and B do not meet.
        assertFalse(lines.GetOffsetCoordinate().getBValidity());

        CPositionOffset_4Pt parallel = new CPositionOffset_4Pt();
        parallel.SetKnownPointP1(point(0, 0, 0));
        parallel.SetKnownPointP2(point(10, 0, 0));
        parallel.SetKnownPointP3(point(0, 5, 0));
        parallel.SetKnownPointP4(point(10, 5, 0));
        // Both lines run north, at E 0 and at E 5, so they never cross.
        assertFalse(parallel.GetOffsetCoordinate().getBValidity());

        CPositionOffset_3Pt collinear = new CPositionOffset_3Pt();
        collinear.SetKnownPointP1(point(0, 0, 0));
        collinear.SetKnownPointP2(point(1, 1, 0));
        collinear.SetKnownPointP3(point(2, 2, 0));
        // All three points lie on one line, so no circle passes through them.
        assertFalse(collinear.GetOffsetCoordinate().getBValidity());
    }
}
