/*
 * Robolectric tests that drive the point-picking calculator screens through their own widgets.
 * Each screen is opened with ToolCalculateTest.open, which taps the tool's title in the tools
 * list, so the routing from the list is tested too. Input is typed with type() and the result
 * field is read back with text(). Where a screen takes its points from a dialog, the test calls
 * the listener method that the dialog would call on the activity. Most tests first press calculate
 * with no input and check the toast, then check result text whose numbers can be worked out by
 * hand.
 */
package com.garnovex.toolcalculate;

import static com.garnovex.toolcalculate.ToolCalculateTest.open;
import static com.garnovex.toolcalculate.ToolCalculateTest.text;
import static com.garnovex.toolcalculate.ToolCalculateTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.DoubleEditDialogFragment;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Rule;
import org.robolectric.Robolectric;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The tools that pick points through PointSelectManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolCalculatePendingTest {

    /**
     * A fresh directory for each test; equalDivisionPlacesAndSavesPoints writes its point library
     * here, so no file carries over from an earlier run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void inverseGivesDistanceAndHeightDifference() throws Exception {
        // Pressing calculate before any input must give the zero-result failure toast rather than
        // a result.
        Activity a = open(R.string.ToolCalculateCoordinateInverseTitle);
        a.findViewById(R.id.buttonCaculate).performClick();
        assertEquals(a.getString(R.string.CustomCaculateFaileResultZero), ShadowToast.getTextOfLatestToast());
        // Field order is A then B, each as N, E, H (the direct test shows field 1 is N). For
        // A(0,0,10) and B(3,4,12.5): dN 3 and dE 4 give distance √(9+16) = 5.000, azimuth
        // atan2(4,3) = 53.1301° and height difference 12.5 − 10 = 2.500.
        String[] v = {"0", "0", "10", "3", "4", "12.5"};
        int[] f = {R.id.textViewCoordinateValue_1, R.id.textViewCoordinateValue_2, R.id.textViewCoordinateValue_3,
                R.id.textViewCoordinateValue_4, R.id.textViewCoordinateValue_5, R.id.textViewCoordinateValue_6};
        for (int i = 0; i < 6; i++) type(a, f[i], v[i]);
        a.findViewById(R.id.buttonCaculate).performClick();
        String r = text(a, R.id.textViewCaculateResult);
        // Either form passes, decimal degrees or degree-minute-second, because the azimuth is
        // written in whichever angle unit the screen is set to.
        assertTrue(r, r.contains(":53.") || r.contains("53°07′"));            // azimuth 53.1301°
        assertTrue(r, r.contains(a.getString(R.string.setting_item_collect_condition_distance) + ":5.000"));
        assertTrue(r, r.contains(":2.500"));
    }

    @Test
    public void directPlacesThePolarPoint() throws Exception {
        Activity a = open(R.string.ToolCalculateCoordinateDirectTitle);
        type(a, R.id.textViewCoordinateValue_1, "1000");
        type(a, R.id.textViewCoordinateValue_2, "2000");
        type(a, R.id.textViewCoordinateValue_3, "50");
        // The angle is typed in the DMS text form that the screen parses by default.
        type(a, R.id.textViewCoordinateValue_7, "+030°30′00.0000″");   // 30.5°, the default DMS unit
        type(a, R.id.textViewCoordinateValue_8, "100");
        type(a, R.id.textViewCoordinateValue_9, "1.5");
        a.findViewById(R.id.buttonCaculate).performClick();
        // N = 1000 + 100·cos 30.5° = 1000 + 86.163, E = 2000 + 100·sin 30.5° = 2000 + 50.754, and
        // the height is 50 + 1.5. This screen separates result lines with \r\n.
        assertEquals("N:1086.163\r\nE:2050.754\r\n" + a.getString(R.string.setting_coordinate_system_height) + ":51.500\r\n",
                text(a, R.id.textViewCaculateResult));
    }

    @Test
    public void triangleFromThreeSides() throws Exception {
        // This screen's calculate button is buttonAverageCaculate, and it also refuses empty input
        // with the zero-result toast.
        Activity a = open(R.string.ToolCalculateTriangleCalculateTitle);
        a.findViewById(R.id.buttonAverageCaculate).performClick();
        assertEquals(a.getString(R.string.CustomCaculateFaileResultZero), ShadowToast.getTextOfLatestToast());
        type(a, R.id.textViewTriangleCalculateValue_1, "3");
        type(a, R.id.textViewTriangleCalculateValue_2, "4");
        type(a, R.id.textViewTriangleCalculateValue_3, "5");
        a.findViewById(R.id.buttonAverageCaculate).performClick();
        String r = text(a, R.id.textViewCaculateResult);
        // For sides 3, 4, 5, the angle opposite 3 is asin(3/5) = 36.870°, the next is 53.130°, and
        // the right angle is opposite 5. Lines here end in \n alone.
        assertTrue(r, r.contains("α:36.870\n") && r.contains("β:53.130\n") && r.contains("γ:90.000\n"));
        // Area of the 3-4-5 right triangle is 3·4/2 = 6.
        assertTrue(r, r.contains(a.getString(R.string.ToolCalculateResultArea) + ":6.000"));
    }

    /** Adds points as the coordinate dialog hands them back, then calculates. */
    private static String listResult(Activity a, double[][] points) {
        // With the point list still empty, calculate must be refused with the no-data toast.
        a.findViewById(R.id.barCaculate).performClick();
        assertEquals(a.getString(R.string.SurfaceManagerOperationDenyForNoData), ShadowToast.getTextOfLatestToast());
        // The activity has to implement CoordinatePoint3DListener or the cast fails. Each call
        // adds one point, with 1 as the first argument and the row's three values in order.
        for (double[] p : points) {
            ((CoordinatePoint3DDialog.CoordinatePoint3DListener) a).onPointConfirmed(1, p[0], p[1], p[2]);
        }
        a.findViewById(R.id.barCaculate).performClick();
        return text(a, R.id.textViewCaculateResult);
    }

    @Test
    public void areaOfARectangle() throws Exception {
        Activity a = open(R.string.ToolCalculateAreaTitle);
        // A rectangle 10 by 20 gives area 200 and perimeter 2·(10 + 20) = 60. The area line comes
        // first.
        String r = listResult(a, new double[][]{{0, 0, 0}, {10, 0, 0}, {10, 20, 0}, {0, 20, 0}});
        assertTrue(r, r.startsWith(a.getString(R.string.ToolCalculateResultArea) + ":200.000"));
        assertTrue(r, r.contains(a.getString(R.string.ToolCalculateResultLength) + ":60.000"));
    }

    @Test
    public void averageOfPoints() throws Exception {
        Activity a = open(R.string.ToolCalculateAverageCaculateTitle);
        String r = listResult(a, new double[][]{{100, 200, 10}, {102, 204, 12}, {104, 200, 14}});
        // The means are N (100+102+104)/3 = 102, E (200+204+200)/3 = 201.333 and H (10+12+14)/3 =
        // 12.
        assertEquals("N:102.000\nE:201.333\n" + a.getString(R.string.setting_coordinate_system_height) + ":12.000\n", r);
    }

    @Test
    public void intersectionAngleAtA() throws Exception {
        Activity a = open(R.string.ToolCalculateIntersectionAngleTitle);
        a.findViewById(R.id.buttonAverageCaculate).performClick();
        assertEquals(a.getString(R.string.CustomCaculateFaileResultZero), ShadowToast.getTextOfLatestToast());
        type(a, R.id.TextViewCoordrA1, "10");
        type(a, R.id.TextViewCoordrA2, "10");
        // The point label is clicked before B's fields are typed, as a user would select it. A's
        // fields are typed without a click.
        a.findViewById(R.id.TextViewPointB).performClick();
        type(a, R.id.TextViewCoordrB1, "110");                // B due north of A
        type(a, R.id.TextViewCoordrB2, "10");
        a.findViewById(R.id.TextViewPointC).performClick();
        type(a, R.id.TextViewCoordrC1, "110");                // C north-east of A
        type(a, R.id.TextViewCoordrC2, "110");
        // AB points due north and AC points north-east, so the angle at A is 45°, shown to two
        // decimals.
        a.findViewById(R.id.buttonAverageCaculate).performClick();
        assertEquals(a.getString(R.string.ToolCalculateTriangleAngleAlpha) + ":45.00\n", text(a, R.id.textViewCaculateResult));
    }

    @Test
    public void intersectionAngleNeedsPointB() throws Exception {
        Activity a = open(R.string.ToolCalculateIntersectionAngleTitle);
        type(a, R.id.TextViewCoordrA1, "10");
        type(a, R.id.TextViewCoordrA2, "10");
        a.findViewById(R.id.TextViewPointC).performClick();
        type(a, R.id.TextViewCoordrC1, "110");                // B left empty
        type(a, R.id.TextViewCoordrC2, "110");
        a.findViewById(R.id.buttonAverageCaculate).performClick();
        // With B left empty no angle is computed, and the result layout stays hidden.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.layoutFourParamResult).getVisibility());
    }

    @Test
    public void equalDivisionPlacesAndSavesPoints() throws Exception {
        String library = tmp.getRoot() + "/points.svg";
        // The point library must load before the screen opens, because the save step below writes
        // into it.
        assertTrue(PointLayerManager.getInstance().loadDictionary(library));
        Activity a = open(R.string.ToolCalculateEquiDistanceTitle);
        // With nothing typed, the screen names point A as the missing input.
        a.findViewById(R.id.buttonIndirectSurveyCaculate).performClick();
        assertEquals(a.getString(R.string.ToolCalculatePointInputCommonA), ShadowToast.getTextOfLatestToast());
        type(a, R.id.TextViewCoordrA1, "0");
        type(a, R.id.TextViewCoordrA2, "0");
        type(a, R.id.TextViewCoordrA3, "10");
        type(a, R.id.TextViewCoordrB1, "0");
        type(a, R.id.TextViewCoordrB2, "100");                // B 100 m east of A
        type(a, R.id.TextViewCoordrB3, "20");
        // The 100 m from A to B is cut into four equal parts, so there are three inner points at E
        // 25, 50 and 75. Their heights rise linearly from 10 to 20: 12.5, 15, 17.5.
        type(a, R.id.editTextInterval, "3");
        a.findViewById(R.id.buttonIndirectSurveyCaculate).performClick();
        assertTrue(text(a, R.id.textViewIndirectSurveyResult).startsWith(
                "P1\nN:0.000\nE:25.000\nH:12.500\n\nP2\nN:0.000\nE:50.000\nH:15.000\n\nP3\nN:0.000\nE:75.000\nH:17.500"));
        ((DoubleEditDialogFragment.OnDoubleInputListener) a).onInputConfirmed(100, "D1", "EQ");
        // onInputConfirmed above is the save dialog's callback. The library file is then reopened
        // from disk to check what was written: three records under 0, and the third (index 2) is
        // P3 at E 75.
        SvgDocument saved = new SvgDocument();
        saved.open(library, null);
        assertEquals(3, saved.getRecordCount(0));
        PointRecord p = new PointRecord();
        assertTrue(saved.getPoint(saved.indexOfRecord(0, 2), p));
        assertEquals(75, p.getEast(), 1e-3);
    }

    /** Started as the main screen's collect-type "indirect" starts it; the polar method first. */
    @Test
    public void offsetSurveyPlacesThePolarPoint() throws Exception {
        // The screen is started by class name, the way the main screen's indirect collect type
        // starts it, and not from the tools list.
        Intent intent = new Intent().setClassName("com.garnovex.southgnssserver", "com.garnovex.toolcalculate.ToolCalculateIndirectSurveyActivity");
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        a.findViewById(R.id.buttonIndirectSurveyCaculate).performClick();
        // Calculate with no station given is refused with the point-A toast.
        assertEquals(a.getString(R.string.ToolCalculatePointInputCommonA), ShadowToast.getTextOfLatestToast());
        type(a, R.id.TextViewPointA1, "1000");
        type(a, R.id.TextViewPointA2, "2000");
        type(a, R.id.TextViewPointA3, "50");
        type(a, R.id.editTextPointAngleAlpha, "+030°30′00.0000″");
        type(a, R.id.editTextPointLine, "100");
        type(a, R.id.editTextPointLineH, "1.5");
        a.findViewById(R.id.buttonIndirectSurveyCaculate).performClick();
        String r = text(a, R.id.textViewIndirectSurveyResult);
        // The expected numbers are the polar case of directPlacesThePolarPoint: 1000 + 100·cos
        // 30.5°, 2000 + 100·sin 30.5°, and 50 + 1.5.
        assertTrue(r, r.contains("1086.163") && r.contains("2050.754") && r.contains("51.500"));
    }

    /** The total station and the tilt sensor need their device: without one, the screen says so. */
    @Test
    public void deviceMethodsReportNoDevice() throws Exception {
        Intent intent = new Intent().setClassName("com.garnovex.southgnssserver", "com.garnovex.toolcalculate.ToolCalculateIndirectSurveyActivity");
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ((com.garnovex.customwidget.SelectDialog.ListDialogCallback) a).onListItemSelected(1, 6, null);   // total station
        // Picking item 6 reports the missing device straight away.
        assertEquals(a.getString(R.string.ToolCalculateNoDevice), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so that the next assertion can only pass on a toast raised by item
        // 7 or its send button.
        ShadowToast.reset();
        ((com.garnovex.customwidget.SelectDialog.ListDialogCallback) a).onListItemSelected(1, 7, null);   // tilt sensor
        a.findViewById(R.id.buttonIndirectSurveySend).performClick();
        assertEquals(a.getString(R.string.ToolCalculateNoDevice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fourParametersFromPairsMadeWithKnownParameters() throws Exception {
        Activity four = open(R.string.ToolCalculateFour);
        four.findViewById(R.id.barCaculate).performClick();
        assertEquals(four.getString(R.string.SurfaceManagerOperationDenyForNoData), ShadowToast.getTextOfLatestToast());
        // Target N = 100 + k(N cos t − E sin t) and E = −200 + k(N sin t + E cos t). For the
        // source point (1000, 2000) this gives about (1082.519, 1808.670). Three pairs give more
        // equations than the four unknowns.
        double t = Math.toRadians(0.5), k = 1.00001;               // dN 100, dE -200, 0.5°, scale 1.00001
        double[][] src = {{1000, 2000}, {1500, 2600}, {3000, 1000}};
        for (double[] p : src) {
            // Each add press starts a separate entry screen. It is built from the started intent,
            // filled in, and finished through its menu. Its result intent is then handed back to
            // the four-parameter screen by receiveResult, which is what adds the pair.
            four.findViewById(R.id.imageViewAdd).performClick();
            Intent started = shadowOf(four).getNextStartedActivity();
            Activity add = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            type(add, R.id.editTextCoordinateSrcX, String.valueOf(p[0]));
            type(add, R.id.editTextCoordinateSrcY, String.valueOf(p[1]));
            type(add, R.id.editTextCoordinateObjX, String.valueOf(100 + k * (p[0] * Math.cos(t) - p[1] * Math.sin(t))));
            type(add, R.id.editTextCoordinateObjY, String.valueOf(-200 + k * (p[0] * Math.sin(t) + p[1] * Math.cos(t))));
            shadowOf(add).clickMenuItem(R.id.transformParameterItemFinish);
            shadowOf(four).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        }
        four.findViewById(R.id.barCaculate).performClick();
        String r = text(four, R.id.textViewTranformParamResult);
        // ToolCalculateTest.value splits on \r\n, so this result text has to use that separator.
        // The shifts are checked to 1e-3 and the scale to 1e-9.
        assertEquals(100, ToolCalculateTest.value(r, four.getString(R.string.setting_coordinate_system_add_eclipsoid_north)), 1e-3);
        assertEquals(-200, ToolCalculateTest.value(r, four.getString(R.string.setting_coordinate_system_add_eclipsoid_east)), 1e-3);
        assertEquals(k, ToolCalculateTest.value(r, four.getString(R.string.setting_coordinate_system_parm4_Scale)), 1e-9);
        // The rotation is shown in DMS, so 0.5° reads +000°30′00.
        assertTrue(r, r.contains(four.getString(R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth) + ":+000°30′00"));
    }

    /** Without a projected system, plane input is refused; WGS84 B, L, H becomes X, Y, Z. */
    @Test
    public void coordinateTransformBetweenTwoSystems() throws Exception {
        // All singletons are dropped so that no projected system is open. Plane XYH input must
        // then fail with the transform error toast.
        com.garnovex.project.ProjectJobsTest.dropSingletons(); // no projected system open
        Activity a = open(R.string.CoordinateTransformTitle);
        a.findViewById(R.id.radioRourceXYH).performClick();
        a.findViewById(R.id.buttonForwardSolution).performClick();
        assertEquals(a.getString(R.string.tool_coordinate_transform_error), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.radioRourceBLH).performClick();
        a.findViewById(R.id.radioObjectXYZ).performClick();
        type(a, R.id.editTextCoordinateInputX, "+000°00′00.0000″");
        type(a, R.id.editTextCoordinateInputY, "+090°00′00.0000″");
        type(a, R.id.EditTextCoordinateInputH, "100");
        // At B = 0 the prime-vertical radius equals the semi-major axis a, so X = (a+h)·cos 0·cos
        // 90° = 0 and Z = (…)·sin 0 = 0. Only Y keeps a + h.
        a.findViewById(R.id.buttonForwardSolution).performClick();
        assertEquals("0.000", text(a, R.id.EditTextOutputX));
        assertEquals("6378237.000", text(a, R.id.EditTextOutputY));           // a + h on the equator at 90° E
        // The H output field carries Z when the target is XYZ.
        assertEquals("0.000", text(a, R.id.EditTextCoordinateOutputH));
    }
}
