/*
 * Drives the settings hub's collect-condition, electronic fence, display, level and shortcut-key
 * screens, each opened by clicking its row and building the activity that row started. Values
 * entered in dialogs are read back from BasicConfig, ShortcutKeyConfig or the fence file. They are
 * also checked where they are used: ActivationConfig's warning code for a fix, FenceOverlay's
 * inside test and the hub's keep-screen-on flag. Each test starts from a simulated restart with a
 * new hub and ends by dropping the singletons.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.ShortcutKeyConfig;
import com.garnovex.control.ActivationConfig;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.draw.FenceOverlay;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** Collect conditions, electronic fence, level and shortcut keys, each opened as the settings hub opens it. */
@RunWith(RobolectricTestRunner.class)
public class CollectConditionsTest {
    /**
     * Built afresh for each test in setUp, after the restart, so it reads that test's config.
     */
    private SettingsManagerActivity hub;

    @Before
    public void setUp() throws Exception {
        ProjectJobsTest.restart();
        hub = Robolectric.buildActivity(SettingsManagerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ProjectJobsTest.dropSingletons();
    }

    /** Clicks a row of the screen and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        // Checks the started class first, so a click on the wrong row fails here and not on a cast
        // later.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static CustomAlertDialog2 dialog(Activity page, String tag) {
        // Idles the main looper so a dialog fragment committed by the click is attached before it
        // is looked up by its tag.
        ShadowLooper.idleMainLooper();
        return (CustomAlertDialog2) ((DialogFragment) page.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A fix as the receiver hands it on: fixed solution, HRMS as accuracy, "vrms|pdop|hdop|vdop|acc|hrms". */
    private static int warningFor(float hrms, String otherInfo) {
        Location fix = new Location("gps");
        fix.setLatitude(31.1);
        fix.setLongitude(121.3);
        fix.setAccuracy(hrms);
        fix.setTime(System.currentTimeMillis());
        // Each call overwrites the shared ActivationConfig singleton, so the warning code reflects
        // this fix and the limits in BasicConfig at that moment.
        ActivationConfig config = ActivationConfig.getInstance();
        config.setFixStatus(4);
        config.updateFromLocation(fix);
        config.setOtherInfo(otherInfo);
        return config.getWarningCode();
    }

    @Test
    public void limitsSetOnThePageRefuseAFixOutsideThem() {
        SettingItemPageCollectConditionActivity2 page =
                open(hub, R.id.LayoutCollectCondition, SettingItemPageCollectConditionActivity2.class);
        // VRMS typed in the limit dialog; a non-number is refused with a message and changes nothing
        for (String typed : new String[]{"abc", "0.05"}) {
            page.findViewById(R.id.layoutCollectConditionVRMSLimit).performClick();
            CustomAlertDialog2 input = dialog(page, "InputDialog");
            ((EditText) input.findViewById(R.id.editTextSelectTemplate)).setText(typed);
            input.getController().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals(page.getString(R.string.InputValueIsUnvalid), ShadowToast.getTextOfLatestToast());
        // control point limits: millimetres typed, metres stored
        page.findViewById(R.id.layoutCollectConditionLim).performClick();
        CustomAlertDialog2 lim = dialog(page, "limDialog");
        ((EditText) lim.findViewById(R.id.textViewLimCollectValue_0)).setText("25");
        ((EditText) lim.findViewById(R.id.textViewLimCollectValue_1)).setText("40");
        lim.getController().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.finish();

        BasicConfig config = BasicConfig.getInstance(null);
        assertEquals(0.05f, config.getLimitVRMS(), 1e-6);
        assertEquals(0.025f, config.getControlPointCollectionHlim(), 1e-6);
        assertEquals(0.040f, config.getControlPointCollectionVlim(), 1e-6);
        // The HRMS limit was never edited, so it keeps its value of 1000.
        assertEquals(1000f, config.getLimitHRMS(), 0);

        // Worked case: the first field of otherInfo is VRMS. 0.08 is above the 0.05 limit and
        // gives code 7, while 0.03 passes with 0. Once the PDOP limit is set to 1.2, the same
        // fix's PDOP of 1.5 gives code 8.
        assertEquals(7, warningFor(0.02f, "0.08|1.5|0.9|1.2|0.02|0.02"));
        assertEquals(0, warningFor(0.02f, "0.03|1.5|0.9|1.2|0.02|0.02"));
        config.setLimitPDOP(1.2f);
        assertEquals(8, warningFor(0.02f, "0.03|1.5|0.9|1.2|0.02|0.02"));
    }

    /**
     * Only latitude and longitude are set; FenceOverlay reads the position back from the
     * ActivationConfig singleton.
     */
    private static boolean inside(double lat, double lon) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        ActivationConfig.getInstance().updateFromLocation(fix);
        return FenceOverlay.getInstance().isInsideFence(ActivationConfig.getInstance());
    }

    @Test
    public void fenceTypedOnItsPageIsReadByTheMapAndFlagsAFixOutside() throws Exception {
        ProjectJobsTest.createProject("P1", "beijing54_114.sys");
        File file = new File(ProjectManager.getInstance().getDataPath(), "fence.json");
        // Writes a truncated GeoJSON file; once it is reloaded, no fence contains the point, so
        // the inside check returns false.
        try (FileWriter corrupt = new FileWriter(file)) {
            corrupt.write("{\"type\": \"FeatureCollection\", \"features\": [");
        }
        FenceOverlay.getInstance().reloadFences();
        assertFalse(inside(31.15, 121.35));

        // The corrupt file is removed, so the fence page starts with no stored block.
        file.delete();
        SettingItemPageCollectConditionActivity2 conditions =
                open(hub, R.id.LayoutCollectCondition, SettingItemPageCollectConditionActivity2.class);
        SettingItemPageElectronicFenceActivity fence =
                open(conditions, R.id.layoutElectronicBand, SettingItemPageElectronicFenceActivity.class);
        // With the angle unit set to decimal degrees, the typed "31.1" is read as plain degrees.
        BasicConfig.getInstance(null).setUnitAngle(0); // decimal degrees, as picked on the display page
        // A square from 31.1 to 31.2 N and 121.3 to 121.4 E. The point 31.15, 121.35 is its
        // centre, and 31.25, 121.35 lies north of it.
        String[][] corners = {{"31.1", "121.3"}, {"31.1", "121.4"}, {"31.2", "121.4"}, {"31.2", "121.3"}};
        for (String[] c : corners) {
            // Calls the menu callback directly with choice 0, which opens the typed-point dialog;
            // each corner gets a height of 10.
            fence.onListItemSelected(10, 0, null); // point source menu: typed
            CustomAlertDialog2 typed = dialog(fence, "CoordinatePointAdd");
            ((EditText) typed.findViewById(R.id.textViewControlCollectValue_1)).setText(c[0]);
            ((EditText) typed.findViewById(R.id.textViewControlCollectValue_2)).setText(c[1]);
            ((EditText) typed.findViewById(R.id.textViewControlCollectValue_3)).setText("10");
            typed.getController().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Saving writes fence.json and turns on showing the fence.
        fence.findViewById(R.id.barSave).performClick();
        assertTrue(BasicConfig.getInstance(null).isShowFence());
        fence.finish();

        assertTrue(file.exists());
        assertTrue(inside(31.15, 121.35));
        assertFalse(inside(31.25, 121.35));
        // reopened, the page shows the stored block with its four points
        SettingItemPageElectronicFenceActivity again =
                Robolectric.buildActivity(SettingItemPageElectronicFenceActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The reopened page loads the stored block in the background, so the looper is idled
        // before its four points are counted.
        assertEquals(4, again.getItemCount());
    }

    @Test
    public void displayLevelAndShortcutKeysAreStoredWhereTheirReadersLook() throws Exception {
        hub.findViewById(R.id.LayoutShow).performClick();
        // The display screen's intent is kept so its result can be delivered to the hub later.
        Intent started = shadowOf(hub).getNextStartedActivity();
        SettingItemPageShowActivity display = Robolectric.buildActivity(SettingItemPageShowActivity.class, started).setup().get();
        ((UISwitch) display.findViewById(R.id.UISwitchScreenKeepOnContent)).toggle();

        SettingItemPageLevelActivity level = open(display, R.id.layoutUseLevel, SettingItemPageLevelActivity.class);
        ((UISwitch) level.findViewById(R.id.UISwitchUseLevel)).toggle();
        assertTrue(BasicConfig.getInstance(null).isUserLevel()); // the map's north arrow gives way to the level
        level.findViewById(R.id.layoutMagneticAdjust).performClick();
        assertEquals(SettingItemPageMagneticAdjustActivity.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());

        SettingItemPageShowShortcutKeyActivity keys = open(display, R.id.layoutShortcutKey, SettingItemPageShowShortcutKeyActivity.class);
        // The save-point key row opens a list dialog tagged "dialog", and picking position 2
        // stores key 2.
        keys.findViewById(R.id.layoutShortcutKeySave).performClick();
        ListView names = dialog(keys, "dialog").getController().getListView();
        names.performItemClick(names.getChildAt(2), 2, names.getItemIdAtPosition(2));
        // ShortcutKeyConfig's static instance is cleared through reflection, so getInstance reads
        // the key back from its file.
        java.lang.reflect.Field instance = ShortcutKeyConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // read back from its file, as after a restart
        assertEquals(2, ShortcutKeyConfig.getInstance().getSavePointKey());

        display.finish();
        // Delivering the display screen's RESULT_OK to the hub makes it apply the keep-screen-on
        // switch that was toggled earlier.
        shadowOf(hub).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue((hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
