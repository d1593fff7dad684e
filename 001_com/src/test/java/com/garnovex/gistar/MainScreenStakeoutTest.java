/*
 * Each test saves a stake file into the project's stakeout folder, lets a stakeout screen start
 * the main screen, and passes that Intent to the running main screen with newIntent. Fixes are
 * simulated at known metre offsets from the first fix, whose projected north and east are recorded
 * as n0 and e0. That way the expected distances and deltas can be worked out by hand. Static
 * stakeout state is reset after each test.
 */
package com.garnovex.gistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.MapHelper;
import com.garnovex.basiccommon.UIStatePar;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.RoadFile;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.setting.SettingItemPageStakeoutCurveListActivity;
import com.garnovex.setting.SettingItemPageStakeoutLineListActivity;
import com.garnovex.setting.SettingItemPageStakeoutManagerActivity;
import com.garnovex.stakeout.StakeoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Stakeout through the main screen: the stake-file hub and the stakeout lists start the main
 * screen with their extras, the running main screen takes them in onNewIntent, and each fix on the
 * "gps" provider shows the stakeout values in the info panel (default panel items).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStakeoutTest {
    private ActivityController<GIStarMainActivity> main;
    private String dir;
    /**
     * These hold the projected north and east of the first fix, the origin every stake file is
     * placed around.
     */
    private double n0, e0;

    @Before
    public void mainScreenRunning() throws Exception {
        // Restarts the project singletons, so the project created next belongs to this test's
        // application.
        ProjectJobsTest.restart();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Creates and opens project S with the named coordinate system file, so fixes project to
        // grid north and east.
        ProjectJobsTest.createProject("S", "beijing54_114.sys");
        BasicConfig.getInstance(app).setStakeUseAutoZoom(false);
        dir = ProjectManager.getInstance().getStakeoutPath();
        // The stakeout folder must exist before the tests save files into it and the hub lists
        // them.
        new File(dir).mkdirs();
        new File(ProjectManager.getInstance().getProjectConfigPath()).mkdirs();
        // mainStatus is static, so it is reset before the screen starts.
        UIStatePar.mainStatus = UIStatePar.main_status.main_original;
        main = Robolectric.buildActivity(GIStarMainActivity.class).setup();
        // The first fix, at offset 0, 0, sets the projected position read back as n0 and e0.
        fix(0, 0);
        n0 = ActivationConfig.getInstance().getProjectedX();
        e0 = ActivationConfig.getInstance().getProjectedY();
    }

    @After
    public void tearDown() throws Exception {
        main.pause().stop().destroy();
        // curveEnabled is static and the main screen sets it, so it is turned off for the next
        // test.
        StakeoutManager.curveEnabled = false;
        UIStatePar.mainStatus = UIStatePar.main_status.main_original;
        MainScreenTest.dropSingletons();
    }

    /** A fix dN/dE metres from the first one, on the "gps" provider. */
    private void fix(double dN, double dE) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Divides metres by the length of one degree of latitude and of longitude near 30° N, so
        // the fix lands about dN metres north and dE metres east of the first one.
        l.setLatitude(30 + dN / 110852.0);
        l.setLongitude(114 + dE / 96486.0);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Runs the location callback, so the info panel is updated before it is read.
        ShadowLooper.idleMainLooper();
    }

    private String info(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** The number an info field shows after its label. */
    private double value(int id) {
        String text = info(id);
        // Parses what follows the last colon, so a text such as Deviation:15.0 gives 15.0.
        return Double.parseDouble(text.substring(text.lastIndexOf(':') + 1));
    }

    /** The hub's row for the file is tapped; its intent (type 100) goes to the main screen. */
    private void stakeFromHub(String name) {
        SettingItemPageStakeoutManagerActivity hub = Robolectric.buildActivity(SettingItemPageStakeoutManagerActivity.class).setup().get();
        ListView files = (ListView) hub.findViewById(R.id.listViewStakeoutFiles);
        // row stays -1 if the file is not listed, and if the name appears more than once the last
        // matching row wins.
        int row = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (name.equals(files.getAdapter().getItem(i)))
                row = i;
        // Tapping the row makes the hub start the main screen, and that Intent is handed to the
        // running instance.
        files.performItemClick(null, row, row);
        main.newIntent(shadowOf(hub).getNextStartedActivity());
    }

    private static CustomAlertDialog2 dialog() {
        return (CustomAlertDialog2) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pointFileFromTheHubIsStakedWithDistanceAndDeltas() {
        CurveCollection file = new CurveCollection();
        CurvePoint p = new CurvePoint();
        p.setName("P1");
        // P1 lies 30 m north and 40 m east of the first fix.
        p.setNorth(n0 + 30);
        p.setEast(e0 + 40);
        file.addPoint(p);
        file.save(dir + "/pts.skp");

        stakeFromHub("pts.skp");
        assertEquals(UIStatePar.main_status.main_PointStakeout, UIStatePar.mainStatus);
        // From 6 m north and 8 m east, dN is 24 and dE is 32, so the distance is the square root
        // of 24² + 32², which is 40 m.
        fix(6, 8);
        // point panel: status, name, distance, dN, dE, azimuth
        assertTrue(info(R.id.textViewInfo2), info(R.id.textViewInfo2).contains("P1"));
        assertEquals(40.0, value(R.id.textViewInfo3), 0.05);
        assertEquals(24.0, value(R.id.textViewInfo4), 0.05);
        assertEquals(32.0, value(R.id.textViewInfo5), 0.05);
    }

    @Test
    public void lineChosenInTheLineListIsStaked() {
        CurveFile file = new CurveFile();
        for (int i = 0; i < 2; i++) {
            // Two lines run 100 m due north; L1 starts at e0 and L2 at e0 + 20.
            CurvePoint2 line = new CurvePoint2();
            line.setName("L" + (i + 1));
            line.setStartNorth(n0);
            line.setStartEast(e0 + 20 * i);
            line.setEndNorth(n0 + 100);
            line.setEndEast(e0 + 20 * i);
            file.addPoint(line);
        }
        file.save(dir + "/two.skl");
        stakeFromHub("two.skl");
        assertEquals(UIStatePar.main_status.main_LineStakeout, UIStatePar.mainStatus);

        // the list as the main screen opens it: row 2, "navigation line", the info dialog's OK
        SettingItemPageStakeoutLineListActivity list = Robolectric.buildActivity(SettingItemPageStakeoutLineListActivity.class).setup().get();
        // Taps the second row, L2, which opens its menu dialog.
        list.onItemClicked(null, 1);
        ListView menu = dialog().getController().getListView();
        menu.performItemClick(null, 1, 1);
        // A due-north line shows azimuth 0, formatted by GeoUtils with the same arguments the
        // dialog is expected to use.
        assertEquals(GeoUtils.formatWithDefaultMode(0, 8, false),
                ((TextView) dialog().findViewById(R.id.textViewAzimuth)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the main screen with the chosen line.
        main.newIntent(shadowOf(list).getNextStartedActivity());

        // At 5 m east, the fix is 20 − 5 = 15 m from L2, which is the deviation checked below.
        fix(30, 5);
        // line panel: status, name, distance to the line, ...
        assertTrue(info(R.id.textViewInfo2), info(R.id.textViewInfo2).contains("L2"));
        assertTrue(info(R.id.textViewInfo3), info(R.id.textViewInfo3).startsWith("Deviation:"));
        assertEquals(15.0, value(R.id.textViewInfo3), 0.05);
        assertEquals("DOP:", MapHelper.getInstance(main.get()).getInfoLabel(2, 15)); // the line panel's DOP item
    }

    @Test
    public void roadFromTheHubThenAPointOfTheCurveListIsStaked() {
        RoadFile road = new RoadFile();
        // A straight road 100 m long starting at n0, e0 with azimuth 0, which is due north.
        road.calculateLineByAzimuth(n0, e0, 0, 100);
        road.save(dir + "/r.arc");
        // the hub lists the road only when the main screen has enabled curve stakeout
        stakeFromHub("r.arc");
        assertEquals(UIStatePar.main_status.main_CurveStakeout, UIStatePar.mainStatus);

        // points BP, 20, 40, 60, 80, EP: the road's end is tapped and staked (mode 1)
        SettingItemPageStakeoutCurveListActivity list = Robolectric.buildActivity(SettingItemPageStakeoutCurveListActivity.class).setup().get();
        // Index 5 is EP, the road's end at 100 m.
        list.onItemClicked(null, 5);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.newIntent(shadowOf(list).getNextStartedActivity());

        // At 60 m north and 8 m east of the start, the chainage is 60, dN to the end is 100 − 60 =
        // 40, and dE is 0 − 8 = −8.
        fix(60, 8);
        // curve panel: status, offset, chainage, dN, dE, azimuth
        assertEquals(60.0, value(R.id.textViewInfo3), 0.05);
        assertEquals(40.0, value(R.id.textViewInfo4), 0.05);
        assertEquals(-8.0, value(R.id.textViewInfo5), 0.05);
    }
}
