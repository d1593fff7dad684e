/*
 * Drives project creation, reopening and deletion through the real screens under Robolectric. It
 * fakes a process restart in two steps: dropSingletons nulls the singleton fields of a fixed list
 * of classes, and restart rebuilds the config and registration singletons and copies the shipped
 * assets again. Each test starts with restart and ends with dropSingletons, and other test classes
 * reuse these helpers and createProject. The tests build activities, type into their views and
 * click them. They then check ProjectManager state, the files under the project data path and the
 * projection type of the active coordinate transform.
 */
package com.garnovex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.customwidget.CustomAlertDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Projects: create one from the new-project screen, reopen it from the manager after a restart, delete another. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {
    /** Drops the app's singletons, as a new process starts without them. */
    public static void dropSingletons() throws Exception {
        // Names are relative to the app's root package and are joined into a full name when
        // loaded, so a name that doesn't resolve makes Class.forName throw.
        for (String name : new String[]{"project.ProjectManager", "project.ProjectState", "project.FeatureEditor",
                "project.PointLayerManager", "project.ProjectConfigManager", "project.DetailLineManager",
                "basiccommon.BasicConfig", "basiccommon.AppDataHolder", "register.RegistrationManager",
                "control.ActivationConfig", "control.MapViewport", "draw.LayerManager", "stakeout.StakeoutManager",
                "could.CloudSyncManager", "could.ProjectTaskManager"}) {
            Class<?> c = Class.forName("com.garnovex." + name);
            // Only static fields whose type is exactly the class itself are cleared, which is how
            // these classes keep their single instance; other static fields keep their values.
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    // The field may be private, so access checks are lifted before the write.
                    f.setAccessible(true);
                    // The target is null because the field is static; this leaves each singleton
                    // to be built afresh by later code, as in a new process.
                    f.set(null, null);
                }
        }
    }

    /** A fresh start: no singletons, assets copied into the storage as the main screen copies them. */
    public static void restart() throws Exception {
        // Singletons are dropped first, so the getInstance calls below build new instances with
        // the application context.
        dropSingletons();
        Context app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance(app);
        // The registration singleton is created here, before any screen asks for it, so it is
        // bound to the application context.
        com.garnovex.register.RegistrationManager.getInstance(app);
        ProjectManager pm = ProjectManager.getInstance();
        // The assets are copied to the paths of the newly built manager, so every test finds the
        // same shipped dictionary and systems, beijing54_114.sys and WGS84_UTM50N.sys among them.
        FileUtil.copyAssets(app.getAssets(), "Dic", pm.getDicPath());
        FileUtil.copyAssets(app.getAssets(), "CoordSys", pm.getCoordSysPath());
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from a simulated fresh process.
        restart();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the state this test left, so the next test doesn't see its open project or its
        // config.
        dropSingletons();
    }

    /**
     * Fills the new-project form and presses finish. The system name is typed straight into the
     * text view instead of going through the picker, so it must name a file already present in the
     * CoordSys path.
     */
    public static void createProject(String name, String sys) {
        ProgramNewPageActivity screen = Robolectric.buildActivity(ProgramNewPageActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editviewProjectName)).setText(name);
        ((EditText) screen.findViewById(R.id.editviewProjectCreatePersonName)).setText("Ann");
        ((TextView) screen.findViewById(R.id.TextViewCoordinateSystem)).setText(sys);
        // Finish creates and opens the project; the helper checks nothing, so callers assert the
        // outcome.
        screen.findViewById(R.id.buttonFinish).performClick();
    }

    @Test
    public void newProjectIsCreatedWithTemplateAndCoordinateSystemAndOpened() {
        ProgramNewPageActivity screen = Robolectric.buildActivity(ProgramNewPageActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editviewProjectName)).setText("P1");
        ((EditText) screen.findViewById(R.id.editviewProjectCreatePersonName)).setText("Ann");
        // The template field already shows the default template before the user picks anything.
        assertEquals("DefaultTemplet2_en.gdd", ((TextView) screen.findViewById(R.id.textViewCoveragteTemplate)).getText().toString());
        // The system row starts the picker for a result; the started intent is taken from the
        // shadow and used to build the picker with the same extras.
        screen.findViewById(R.id.layoutcoordinatesystem).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        ProgramCoordinateSystemSelectActivity picker = Robolectric.buildActivity(ProgramCoordinateSystemSelectActivity.class, started.intent).setup().get();
        ListView systems = picker.findViewById(R.id.listViewSelectItems);
        // The row is found by name in the shared data holder's list, which the picker's adapter
        // shows in the same order.
        int row = AppDataHolder.getInstance().getStore().getStringList().indexOf("beijing54_114.sys");
        systems.getAdapter().getView(row, null, systems).performClick();
        // Hands the picker's result code and intent back to the new-project screen; this is how
        // the chosen name reaches TextViewCoordinateSystem.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("beijing54_114.sys", ((TextView) screen.findViewById(R.id.TextViewCoordinateSystem)).getText().toString());
        screen.findViewById(R.id.buttonFinish).performClick();
        ProjectManager pm = ProjectManager.getInstance();
        assertTrue(pm.isProjectOpen());
        assertEquals("P1", pm.getCurrentProjectName());
        // A created project is a folder named after it, holding the .gp file, copies of the
        // template and the system, and Data/<name>.svg.
        File dir = new File(pm.getProjectDataPath(), "P1");
        assertTrue(new File(dir, "P1.gp").isFile());
        assertTrue(new File(dir, "DefaultTemplet2_en.gdd").isFile());
        assertTrue(new File(dir, "beijing54_114.sys").isFile());
        assertTrue(new File(dir, "Data/P1.svg").isFile());
        assertEquals(ProjectType.PT_GAUSS, pm.getCoordTransform().getProjectType());
        // the system's grid: Gauss 114E, false easting 500 km: a fix on the meridian has E = 500000
        double[] n = new double[1], e = new double[1], h = new double[1];
        // Worked case: latitude 30 and longitude 114 lie on the 114E central meridian, so the
        // easting is exactly the 500000 false easting. The northing is the meridian arc from the
        // equator to 30 degrees, about 3,320,000 m, and is checked to within 10 km.
        pm.getCoordTransform().geodeticToGrid(30, 114, 10, n, e, h);
        assertEquals(500000, e[0], 1e-3);
        assertEquals(3320000, n[0], 10000);

        // the properties screen shows the project's system and leaves it the active one
        ProjectPageManagePropertiesActivity properties = Robolectric.buildActivity(ProjectPageManagePropertiesActivity.class).setup().get();
        // endsWith is used because the view may show the name with a path in front of it.
        assertTrue(((TextView) properties.findViewById(R.id.textviewCoordSys)).getText().toString().endsWith("beijing54_114.sys"));
        // Opening the properties screen must not deactivate the project's state.
        assertTrue(ProjectState.getInstance().isActive());
    }

    @Test
    public void managerReopensAProjectAfterRestartAndDeletesAnother() throws Exception {
        createProject("P1", "beijing54_114.sys");
        // P2 is created last, so its UTM system is the active transform before the restart.
        createProject("P2", "WGS84_UTM50N.sys");
        assertEquals(ProjectType.PT_UTM, ProjectManager.getInstance().getCoordTransform().getProjectType());
        // After the simulated restart no project is open until the manager reopens one.
        restart();
        assertFalse(ProjectManager.getInstance().isProjectOpen());

        ProgramManagerPageActivity manager = Robolectric.buildActivity(ProgramManagerPageActivity.class).setup().get();
        // The manager fills its list in the background. The loop polls up to 100 times at 20 ms,
        // about 2 s, and idles the main looper each time so updates posted to it can run, until
        // both projects are cached.
        for (int i = 0; i < 100 && AppDataHolder.getInstance().dataCache.getItems().size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = manager.findViewById(R.id.listViewtrajectorymanager);
        assertEquals(2, list.getAdapter().getCount());
        // The cache order isn't fixed, so P1's index is found by its title and the other row is 1
        // - p1.
        int p1 = AppDataHolder.getInstance().dataCache.getItems().get(0).getTitle().equals("P1") ? 0 : 1;

        list.performItemClick(list.getAdapter().getView(p1, null, list), p1, 0);
        // Calls the manager's template callback directly with index 0; in this test the project
        // opens only after this call.
        manager.onTemplateSelected(0, -1, null);
        ProjectManager pm = ProjectManager.getInstance();
        assertTrue(pm.isProjectOpen());
        assertEquals("P1", pm.getCurrentProjectName());
        assertEquals(ProjectType.PT_GAUSS, pm.getCoordTransform().getProjectType());
        manager.findViewById(R.id.layoutCurrentProject).performClick();
        // The current-project row starts the info screen, which is built from that started intent
        // to read the open project's name and system.
        ProgramCurrentInfoActivity info = Robolectric.buildActivity(ProgramCurrentInfoActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("P1", ((TextView) info.findViewById(R.id.textViewCurrentProjectName)).getText().toString());
        assertEquals("beijing54_114.sys", ((TextView) info.findViewById(R.id.textViewCoordinateSystem)).getText().toString());

        // With the Edit toggle on, the click on the other row marks it for the remove bar, and
        // removing asks for confirmation in a dialog.
        manager.findViewById(R.id.textViewEdit).performClick();
        list.performItemClick(list.getAdapter().getView(1 - p1, null, list), 1 - p1, 0);
        manager.findViewById(R.id.barRemove).performClick();
        CustomAlertDialog2 confirm = (CustomAlertDialog2) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only P2's folder is removed; the open project P1 stays on disk.
        assertFalse(new File(pm.getProjectDataPath(), "P2").exists());
        assertTrue(new File(pm.getProjectDataPath(), "P1").exists());
    }

    @Test
    public void coordinateSystemThatFailsToOpenLeavesTheStateInactive() {
        // A missing file makes openProject return false and must not leave the state active.
        assertFalse(ProjectState.getInstance().openProject(ProjectManager.getInstance().getCoordSysPath() + "/missing.sys"));
        assertFalse(ProjectState.getInstance().isActive());
    }

    @Test
    public void encryptedSystemIsRefusedWithoutItsPassword() throws Exception {
        // Makes a password-protected copy of a shipped system: it is loaded, protected through the
        // private protect method called by reflection, and saved as locked.sys.
        CoordSystemConfig locked = new CoordSystemConfig();
        assertTrue(locked.load(ProjectManager.getInstance().getCoordSysPath() + "/beijing54_114.sys"));
        java.lang.reflect.Method protect = CoordSystemConfig.class.getDeclaredMethod("protect", String.class, String.class, String.class);
        protect.setAccessible(true);
        // The strings are passed as they stand; the first one is the password the rest of the test
        // uses to unlock the file.
        protect.invoke(locked, "secret", "", "2099-1-1");
        assertTrue(locked.saveFile(ProjectManager.getInstance().getCoordSysPath() + "/locked.sys"));

        ProgramNewPageActivity screen = Robolectric.buildActivity(ProgramNewPageActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editviewProjectName)).setText("L1");
        ((EditText) screen.findViewById(R.id.editviewProjectCreatePersonName)).setText("Ann");
        ((TextView) screen.findViewById(R.id.TextViewCoordinateSystem)).setText("locked.sys");
        // With a locked system, finish doesn't open a project; the screen instead waits for input
        // tied to inputRequestCode.
        screen.findViewById(R.id.buttonFinish).performClick();
        assertFalse(ProjectManager.getInstance().isProjectOpen());
        // Calls the input callback directly as if the dialog had been confirmed. A wrong password
        // creates no L1 folder, and the right one creates and opens the project.
        screen.onInputConfirmed(screen.inputRequestCode, "guess");
        assertFalse(new File(ProjectManager.getInstance().getProjectDataPath(), "L1").exists());
        screen.onInputConfirmed(screen.inputRequestCode, "secret");
        assertTrue(ProjectManager.getInstance().isProjectOpen());
        assertEquals(ProjectType.PT_GAUSS, ProjectManager.getInstance().getCoordTransform().getProjectType());

        // after a restart the project's system opens only with the password kept at its entry
        restart();
        BasicConfig.getInstance(RuntimeEnvironment.getApplication()).setCoordSystemPassword("guess");
        ProjectManager.getInstance().openProject("L1");
        assertEquals(ProjectType.PT_NULL, ProjectManager.getInstance().getCoordTransform().getProjectType());
        // A second restart, so the failed open just before leaves no state behind.
        restart();
        BasicConfig.getInstance(RuntimeEnvironment.getApplication()).setCoordSystemPassword("secret");
        ProjectManager.getInstance().openProject("L1");
        assertEquals(ProjectType.PT_GAUSS, ProjectManager.getInstance().getCoordTransform().getProjectType());
    }
}
