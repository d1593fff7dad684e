/*
 * Drives the main screen, GIStarMainActivity, through its project, settings and calculator screens
 * under Robolectric. Each step clicks a view, takes the Intent the screen started, checks that it
 * names a declared activity, and builds that activity from it. Screens that return to the main
 * screen start it again, and the test hands that Intent to the running instance's onNewIntent, as
 * a singleTask launch would. Singletons are dropped before and after each test, and the main
 * screen starts with every requested permission granted.
 */
package com.garnovex.gistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.project.ProgramCurrentInfoActivity;
import com.garnovex.project.ProjectPageManagePropertiesActivity;
import com.garnovex.setting.SettingItemPageCoordinateSystemActivity;
import com.garnovex.setting.SettingItemPageCoordinateSystemAddModifyActivity;
import com.garnovex.setting.SettingItemPageShowActivity;
import com.garnovex.setting.SettingUserPageManageActivity;
import com.garnovex.setting.UserItemPageSettingCloudSetting;
import com.garnovex.toolcalculate.ToolCalculateDistanceMatrixingActivity;
import com.garnovex.toolcalculate.ToolCalculateSeclectManageActivity;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.ProgramManagerPageActivity;
import com.garnovex.project.ProgramNewPageActivity;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The projects, settings and calculator screens, each reached from the main screen and answering it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPathsTest {
    /**
     * Kept so newIntent can reach the running instance and tearDown can destroy it.
     */
    private ActivityController<GIStarMainActivity> start;
    private GIStarMainActivity main;

    @Before
    public void startMainScreen() throws Exception {
        // Drops the project singletons first, so the main screen builds them against this test's
        // application.
        ProjectJobsTest.dropSingletons();
        ControlDataSourceGlobalUtil.appEnvironmentId = 0; // the main screen sets it
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests before the main screen starts.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        start = Robolectric.buildActivity(GIStarMainActivity.class).setup();
        main = start.get();
        // a first start asks for a new project; backed out of, the main screen creates "default"
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        // Only a first start requests a new project. Cancelling it leaves the project named
        // default, which the first test checks in the title.
        if (first != null)
            shadowOf(main).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
    }

    @After
    public void tearDown() throws Exception {
        // Takes the main screen through the rest of its lifecycle before the singletons are
        // dropped.
        start.pause().stop().destroy();
        MainScreenTest.dropSingletons();
    }

    /** A screen that starts the main screen (mainUiClass) reaches the running one's onNewIntent. */
    private void backToMain(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityInfo info = from.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // The main screen must be declared singleTask. Only then does delivering the Intent to the
        // existing instance match what the platform does, rather than building a second main
        // screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        start.newIntent(intent);
    }

    /** The next screen the given one opens, built from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null for an activity the manifest does not declare, so this
        // catches a screen that could not really be started.
        assertNotNull(type.getName(), from.getPackageManager().resolveActivity(intent, 0)); // declared
        // setup runs create, start and resume with the started Intent, so the screen sees the same
        // extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void projectButtonCreatesAProjectTheMainScreenOpens() throws Exception {
        // The title ends with the name of the open project.
        assertTrue(main.getActionBar().getTitle().toString().endsWith("default"));
        main.findViewById(R.id.layoutMainUIToolBarProject).performClick();
        ProgramManagerPageActivity manager = next(main, ProgramManagerPageActivity.class);
        manager.onNewFileClicked();
        ProgramNewPageActivity page = next(manager, ProgramNewPageActivity.class);
        ((EditText) page.findViewById(R.id.editviewProjectName)).setText("P9");
        // Finishing the new-project page creates P9 and starts the main screen, which then shows
        // it.
        page.findViewById(R.id.buttonFinish).performClick();
        backToMain(page);
        assertTrue(main.getActionBar().getTitle().toString().endsWith("P9"));

        // another project, opened from the manager, is the one the main screen shows
        main.findViewById(R.id.layoutMainUIToolBarProject).performClick();
        manager = next(main, ProgramManagerPageActivity.class);
        // Runs posted work first. The list may still be empty afterwards, hence the wait below.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manager.findViewById(R.id.listViewtrajectorymanager);
        // Waits until the list has at least one row, idling the main looper every 20 ms for at
        // most 100 rounds, about two seconds.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 1; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picks the row titled default: row 0 if the first cached item is default, otherwise row
        // 1.
        int row = AppDataHolder.getInstance().dataCache.getItems().get(0).getTitle().equals("default") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // Opening goes on through this callback, after which the manager starts the main screen.
        manager.onTemplateSelected(0, -1, null);
        backToMain(manager);
        assertTrue(main.getActionBar().getTitle().toString().endsWith("default"));
        // The manager's current-project row leads to the project info screen.
        manager.findViewById(R.id.layoutCurrentProject).performClick();
        next(manager, ProgramCurrentInfoActivity.class);
    }

    /** Settings hub from the main screen: the coordinate systems, the project's current system, the calculators. */
    @Test
    public void settingsReachCoordinateSystemsAndACalculator() throws Exception {
        main.findViewById(R.id.layoutMainUIToolBarSetting).performClick();
        Activity hub = next(main, GIStarSettingsManagerActivity.class);
        hub.findViewById(R.id.LayoutCoordinateSystem).performClick();
        Activity systems = next(hub, SettingItemPageCoordinateSystemActivity.class);
        systems.findViewById(R.id.barNewFile).performClick();
        Activity editor = next(systems, SettingItemPageCoordinateSystemAddModifyActivity.class);
        ((EditText) editor.findViewById(R.id.EditTextViewCoordinateSystemName)).setText("G1");
        ((CheckBox) editor.findViewById(R.id.checkBoxUseElevation)).setChecked(true);
        editor.findViewById(R.id.buttonSave).performClick();
        for (int i = 0; i < 2; i++) { // "apply to the project?", then "convert the project's points?"
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        backToMain(editor); // the main screen starts again on the project's new system
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isDestroyed()); // recreated (type 101)
        // After the restart, ProjectManager's getProjectName returns the new system's name, G1
        // with .sys.
        assertEquals("G1.sys", ProjectManager.getInstance().getProjectName());
        // The hub is still alive, so its current-system row opens the project properties, which
        // show a .sys file.
        hub.findViewById(R.id.LayoutDataCurrentSys).performClick();
        Activity current = next(hub, ProjectPageManagePropertiesActivity.class);
        assertTrue(((TextView) current.findViewById(R.id.textviewCoordSys)).getText().toString().endsWith(".sys"));

        // The main screen set this value while starting, after setup had reset it to 0.
        assertEquals(21, ControlDataSourceGlobalUtil.appEnvironmentId);
        hub.findViewById(R.id.LayoutToolCalculate).performClick();
        Activity tools = next(hub, ToolCalculateSeclectManageActivity.class);
        ListView list = tools.findViewById(R.id.listViewToolCalculate);
        int row = 0;
        // Finds the calculator by its title rather than by a fixed position. A title that is not
        // present would run past the end of the list.
        while (!tools.getString(R.string.ToolCalculateDistanceMatrixingTitle).equals(list.getItemAtPosition(row)))
            row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ToolCalculateDistanceMatrixingActivity tool = next(tools, ToolCalculateDistanceMatrixingActivity.class);
        tool.onListItemSelected(1, 3, null);                  // miles
        ((TextView) tool.findViewById(R.id.editTextUnitValue)).setText("2");
        tool.findViewById(R.id.buttonCalculate).performClick();
        // Two miles at 1609.344 m each is 3218.688 m, shown with four decimals.
        assertEquals("3218.6880", ((TextView) tool.findViewById(R.id.editTextMeter)).getText().toString());
        // The user page's sync row opens the cloud settings screen.
        hub.findViewById(R.id.LinearLayoutUser).performClick();
        Activity user = next(hub, SettingUserPageManageActivity.class);
        user.findViewById(R.id.SynchronizationDatasSetting).performClick();
        next(user, UserItemPageSettingCloudSetting.class);
    }

    /** A display change made in Settings is applied by the main screen when the hub returns. */
    @Test
    public void displayChangeIsAppliedOnReturn() {
        main.findViewById(R.id.layoutMainUIToolBarSetting).performClick();
        // The hub is started for a result, so the result chain back to the main screen is passed
        // by hand at each level.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(GIStarSettingsManagerActivity.class, opened.intent).setup().get();
        hub.findViewById(R.id.LayoutShow).performClick();
        ShadowActivity.IntentForResult show = shadowOf(hub).getNextStartedActivityForResult();
        SettingItemPageShowActivity page = Robolectric.buildActivity(SettingItemPageShowActivity.class, show.intent).setup().get();
        // Item 4 gets option 1 of the three, landscape.
        page.onListItemSelected(4, 1, new ArrayList<>(Arrays.asList("auto", "landscape", "portrait")));
        ((UISwitch) page.findViewById(R.id.UISwitchScreenKeepOnContent)).setChecked(true, true);
        page.finish();
        // The page's result goes into the hub's onActivityResult, and the hub's own result then
        // goes to the main screen.
        shadowOf(hub).receiveResult(show.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        hub.finish();
        shadowOf(main).receiveResult(opened.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // Landscape and the keep-screen-on flag show that the main screen applied both settings
        // from the returned result.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
