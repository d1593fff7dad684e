/*
 * Exercises the survey collection manager's smoothing, automatic and control-point modes under
 * Robolectric by feeding fixes into the shared fix state and advancing the main looper until the
 * manager reports progress or stops. Setup resets the project, clears the singleton instance of
 * the manager and the report by reflection, creates a project, and installs a listener that
 * records saved points and a callback that records messages; every test then reads those two
 * lists. After each test the manager's automatic collection is stopped and the manager released.
 */
package com.garnovex.basiccommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.garnovex.autocollect.ControlPointReport;
import com.garnovex.control.ActivationConfig;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Smoothing, auto and control-point collection, run by SurveyCollectManager's workers from fixes on the "gps" provider. */
@RunWith(RobolectricTestRunner.class)
public class SurveyCollectJobsTest {
    /**
     * Points handed to the listener's onPointReceived, in arrival order.
     */
    private final List<PointRecord> saved = new ArrayList<>();
    /**
     * Texts from onMessage plus the markers "smooth stopped" and "control stopped" added by the
     * callback; said() and contains() search this list.
     */
    private final List<String> messages = new ArrayList<>();
    private Activity activity;
    private SurveyCollectManager manager;
    /**
     * The last fix built by fix(); runUntil resubmits it each step so its time stays current.
     */
    private Location current;

    @Before
    public void start() throws Exception {
        ProjectJobsTest.restart();
        // Both classes keep a static field named instance, and each is set to null so that nothing
        // from an earlier test is carried over.
        for (Class<?> c : new Class<?>[]{SurveyCollectManager.class, ControlPointReport.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        UIStatePar.mainStatus = UIStatePar.main_status.main_survey_surface;
        ProjectManager.getInstance().createProject("C1", "DefaultTemplet2_en.gdd", "beijing54_114.sys", "2026-01-01 00:00:00", "Admin", "");
        // A valid fix is in place before the manager is built.
        fix(31.1, 121.3, 20);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = SurveyCollectManager.getInstance(activity);
        // Idling runs whatever the manager's creation posted to the main looper before the
        // listener and callback are set.
        shadowOf(Looper.getMainLooper()).idle();
        manager.setListener(new ActivityController(activity) {
            @Override public void onPointReceived(PointRecord data) { saved.add(data); }
            @Override public void onResult(boolean renewData, Intent newData) { }
        });
        manager.setCallback(new CollectStatusCallback() {
            @Override public void onAutoCollectRunning() { }
            @Override public void onAutoCollectStopped() { }
            @Override public void onSmoothCollectRunning() { }
            @Override public void onSmoothCollectStopped() { messages.add("smooth stopped"); }
            @Override public void onControlCollectRunning() { }
            @Override public void onControlCollectStopped() { messages.add("control stopped"); }
            @Override public void onRefreshMap() { }
            @Override public void onMessage(String text) { messages.add(text); }
        });
    }

    @After
    public void stop() {
        manager.stopAutoCollect();
        manager.release();
    }

    /** The receiver's fix as GpsReceiver hands it to the fix state. */
    private void fix(double lat, double lon, double alt) {
        current = new Location("gps");
        current.setLatitude(lat);
        current.setLongitude(lon);
        current.setAltitude(alt);
        current.setTime(System.currentTimeMillis());
        // The position is stored, then status 4 marks it as a fix the collectors accept; the
        // refused case with status 0 shows the difference.
        ActivationConfig.getInstance().updateFromLocation(current);
        ActivationConfig.getInstance().setFixStatus(4);
    }

    /** Lets the workers' clock run (20 ms at a time, the fix kept fresh) until the condition holds. */
    private void runUntil(java.util.function.BooleanSupplier done, long step) throws Exception {
        // At most 400 steps, about 8 s of real sleep plus 400 * step ms of looper time; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The real sleep lets background workers run, while idleFor moves the looper's clock
            // on by step milliseconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ActivationConfig.getInstance().updateFromLocation(current);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Uses a prefix match, so "2/5" finds a progress message that carries more text after the
     * count.
     */
    private boolean said(String prefix) {
        for (String m : messages) if (m.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void smoothingCollectOfFiveFixesSavesTheirAverage() throws Exception {
        ActivationConfig.getInstance().setFixStatus(0);      // no fix: refused with the reason
        manager.startSmoothCollect(5);
        // The refusal leaves smoothing off and posts the string resource for an invalid GPS
        // environment.
        assertTrue(!manager.isSmoothCollecting() && messages.contains(activity.getString(com.garnovex.basicsouthgnssactivity.R.string.global_collect_env_gps_unvalid)));
        fix(31.1, 121.3, 20);
        manager.startSmoothCollect(5);
        // Altitude 20 is the fix already in place; each following fix is set only after the
        // manager reports k/5, so every reading comes from a different fix.
        double[] alts = {20, 21, 22, 23, 24};
        for (int k = 1; k < 5; k++) {
            final String progress = k + "/5";
            runUntil(() -> said(progress), 20);
            fix(31.1 + k * 0.00001, 121.3, alts[k]);
        }
        runUntil(() -> messages.contains("smooth stopped"), 20);
        // A single smoothing run saves exactly one point.
        assertEquals(1, saved.size());
        // The mean of 20, 21, 22, 23, 24 is 22.0; latitudes 31.1 + k * 0.00001 for k = 0..4
        // average to 31.1 + 0.00002.
        assertEquals(22.0, saved.get(0).getAltitude(), 1e-4);
        assertEquals(31.1 + 0.00002, saved.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void autoCollectByDistanceSavesAPointEachTimeTheFixMovesPastTheDistance() throws Exception {
        // Type 1 with a 5 m interval; the first point is saved with no earlier point to measure
        // from.
        BasicConfig.getInstance(activity).setAutoCollectionType(1);
        BasicConfig.getInstance(activity).setAutoCollectionDistInterval(5);
        manager.startAutoCollect();
        runUntil(() -> saved.size() == 1, 20);
        double north0 = saved.get(0).getNorth();
        fix(31.1 + 0.00002, 121.3, 20);      // about 2 m: held for several ticks, not saved
        Thread.sleep(100);
        // 120 ticks, about 2.4 s, with no wait condition; the count must still be 1 afterwards.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ActivationConfig.getInstance().updateFromLocation(current);
        }
        assertEquals(1, saved.size());
        fix(31.1 + 0.00007, 121.3, 20);      // about 7.8 m from the first point
        runUntil(() -> saved.size() == 2, 20);
        fix(31.1 + 0.00014, 121.3, 20);      // another 7.8 m
        runUntil(() -> saved.size() == 3, 20);
        // Each saved point's north rises by more than the 5 m interval over the one before.
        assertTrue(saved.get(1).getNorth() - north0 > 5);
        assertTrue(saved.get(2).getNorth() - saved.get(1).getNorth() > 5);
    }

    @Test
    public void autoCollectByTimeCountsTheGapAcrossTheHour() {
        // Type 0 with a 15 s interval: from 10:59:50, 11:00:05 is 15 s later and accepted, while
        // 11:00:04 is 14 s and refused, so the gap is counted across the change of hour and not
        // from the seconds alone.
        BasicConfig.getInstance(activity).setAutoCollectionType(0);
        BasicConfig.getInstance(activity).setAutoCollectionTimeInterval(15);
        PointRecord last = at(10, 59, 50);
        assertTrue(manager.acceptPoint(last, at(11, 0, 5)));
        assertFalse(manager.acceptPoint(last, at(11, 0, 4)));
    }

    /**
     * Builds a point with only its local time set, which is all the time check reads.
     */
    private static PointRecord at(int h, int m, int s) {
        com.garnovex.southcxxlib.dicsvg.TimeValue t = new com.garnovex.southcxxlib.dicsvg.TimeValue();
        t.setHour(h);
        t.setMinute(m);
        t.setSecond(s);
        PointRecord p = new PointRecord();
        p.setLocalTime(t);
        return p;
    }

    @Test
    public void controlPointScanWithinLimitsSavesThePointAndWritesTheReportAndOneOutsideIsRefused() throws Exception {
        // Horizontal and vertical limits of 0.02.
        BasicConfig.getInstance(activity).setControlPointCollectionHlim(0.02f);
        BasicConfig.getInstance(activity).setControlPointCollectionVlim(0.02f);
        manager.startControlPointCollect(1, 1, 3);
        // Here the looper moves on 1000 ms per step, against 20 ms for the other modes.
        runUntil(() -> messages.contains("control stopped"), 1000);
        assertEquals(1, saved.size());
        // With one unchanging fix, the saved altitude equals the fix's altitude.
        assertEquals(current.getAltitude(), saved.get(0).getAltitude(), 1e-3);
        ControlPointReport report = ControlPointReport.getInstance(activity);
        report.setPointName("K1");
        File html = new File(ProjectManager.getInstance().getExportPath(), "K1.html");
        html.getParentFile().mkdirs();
        assertTrue(report.exportReport(html.getPath()));
        // Decoded as GB2312 to match the report file.
        String text = new String(Files.readAllBytes(html.toPath()), "GB2312");
        assertTrue(text.contains("K1") && text.contains("All records within the limits"));
        // the mean's columns are headed as its values stand: north, east, height
        assertTrue(text.contains("<td>Height</td>\r\n<td height=\"19\">North</td>\r\n<td>East</td>"));

        // The scan's readings with one 5 cm high: that reading is left out of the point and the report says so.
        report.reset();
        // Heights 22.00, 22.005 and 22.05: the third is 0.05 away, past the 0.02 vertical limit,
        // so the point takes the mean of the first two, 22.0025, and 2 kept out of 3 shows as 66%.
        ArrayList<PointRecord> readings = new ArrayList<>();
        for (double h : new double[]{22.00, 22.005, 22.05}) {
            readings.add(GeoUtils.createPointNow(3443000.0, 538000.0, h));
        }
        // onComplete is called directly with the readings, so no scan has to run.
        manager.onComplete(readings);
        assertEquals(22.0025, saved.get(1).getHeight(), 1e-3);
        report.setPointName("K2");
        assertTrue(report.exportReport(html.getPath()));
        text = new String(Files.readAllBytes(html.toPath()), "GB2312");
        assertTrue(text.contains("Records within the limits: 66%"));
        assertTrue(text.contains("<span class=\"STYLE4\">0.04"));
    }
}
