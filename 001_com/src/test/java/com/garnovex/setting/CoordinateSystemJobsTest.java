/*
 * Robolectric tests that drive the coordinate-system screens the way a user does: a click on a
 * view starts the screen it asks for, values are typed into parameter pages, and each page's
 * result is passed back to its caller. The helpers open, back, fill and fields work together
 * through the static requestCodes map, so back only works for a page that open built. The tests
 * check the outcome away from the screens. They load the saved .sys file, read the project's
 * transform and stored points, or compare against a transform built directly with
 * TransformFactory. setUp calls ProjectJobsTest.restart before every test and tearDown calls
 * dropSingletons after it.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.control.TransformFactory;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Coordinate systems: made and edited through the list, the editor and its parameter pages. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemJobsTest {
    @Before
    public void setUp() throws Exception {
        com.garnovex.project.ProjectJobsTest.restart();
    }

    @After
    public void tearDown() throws Exception {
        com.garnovex.project.ProjectJobsTest.dropSingletons();
    }

    /**
     * Maps each page that open built to the request code its caller used, so back can call
     * onActivityResult with that code. Keys compare by identity, and nothing removes entries
     * between tests.
     */
    private static final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();

    /** Clicks a view of one screen and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        // The click makes the caller call startActivityForResult. The shadow records that call
        // instead of launching anything.
        from.findViewById(viewId).performClick();
        // Returns null if the click started nothing, in which case the next line fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Checks the class name so that a click opening some other screen fails here rather than
        // later.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The page is built from the caller's own intent, so its extras reach it, and setup takes
        // it through create, start and resume.
        T page = Robolectric.buildActivity(screen, started.intent).setup().get();
        requestCodes.put(page, started.requestCode);
        return page;
    }

    /** Gives a page's result back to the screen that started it. */
    static void back(Activity caller, Activity page) throws Exception {
        // onActivityResult is protected, so it is looked up on Activity and made accessible.
        // Method.invoke still dispatches to the caller's override.
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        // The code and intent are whatever the page gave setResult, as recorded by its shadow. A
        // page that open did not build has no entry, and the null code cannot be passed as an int.
        m.invoke(caller, requestCodes.get(page), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Types values into a parameter page's fields, in order, and confirms. */
    static void fill(Activity page, double... values) {
        // Assumes the page's fields sit in the first child of the first child of the content view.
        // The next line steps down that second level.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        form = (ViewGroup) form.getChildAt(0);
        // Indexes values. It moves forward only when an EditText is met while values remain.
        int field = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            // The post-increment in the condition moves field on even when the value is NaN, so
            // NaN leaves that field untouched. For example, fill(page, 1, NaN, 3) types into the
            // first and third fields. EditTexts past the end of values keep their text. Buttons
            // other than CheckBoxes are clicked in child order, so a confirm button placed after
            // the fields fires once they are typed.
            if (v instanceof EditText && field < values.length && !Double.isNaN(values[field++]))
                ((EditText) v).setText(String.valueOf(values[field - 1]));
            else if (!(v instanceof EditText) && v instanceof android.widget.Button && !(v instanceof android.widget.CheckBox))
                v.performClick();
        }
    }

    /**
     * Reads back every EditText of the same nested form, in child order. An empty or non-numeric
     * field makes parseDouble throw NumberFormatException.
     */
    static double[] fields(Activity page) {
        ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ArrayList<Double> out = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++)
            if (form.getChildAt(i) instanceof EditText)
                out.add(Double.parseDouble(((EditText) form.getChildAt(i)).getText().toString()));
        double[] d = new double[out.size()];
        for (int i = 0; i < d.length; i++) d[i] = out.get(i);
        return d;
    }

    @Test
    public void gaussSystemWithSevenParametersIsSavedAndReopenedWithTheSameValues() throws Exception {
        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        // On the list screen, barNewFile opens the editor with no file loaded, so the name typed
        // next becomes the file name G7.sys.
        SettingItemPageCoordinateSystemAddModifyActivity editor = open(list, R.id.barNewFile, SettingItemPageCoordinateSystemAddModifyActivity.class);
        ((EditText) editor.findViewById(R.id.EditTextViewCoordinateSystemName)).setText("G7");

        // The ellipsoid page's content view holds a ListView as its first child, and its rows are
        // matched by their text.
        SettingItemPageDestEclipsoidSettingActivity ellipsoids = open(editor, R.id.layoutcoordinatesystemadddestellipsoid, SettingItemPageDestEclipsoidSettingActivity.class);
        ListView names = (ListView) ((ViewGroup) ellipsoids.findViewById(android.R.id.content)).getChildAt(0);
        // If several rows read Beijing54 the last one wins. The check on semi-major 6378245 later
        // confirms the row that was picked.
        int krassovsky = -1;
        for (int i = 0; i < names.getCount(); i++)
            if (names.getItemAtPosition(i).toString().equals("Beijing54")) krassovsky = i;
        names.performItemClick(null, krassovsky, 0);
        back(editor, ellipsoids);

        // Picks the projection by calling the editor's list callback directly, with the ordinal of
        // PT_GAUSS as the chosen item.
        editor.onListItemSelected(10, ProjectType.PT_GAUSS.ordinal(), new ArrayList<String>());
        SettingItemPageCoordinateSystemProjectiveModeActivity projection = open(editor, R.id.layoutaddprojectivemodeSetting, SettingItemPageCoordinateSystemProjectiveModeActivity.class);
        // In field order, 120 comes back as the central meridian and 500000, the third value, as
        // the false easting.
        fill(projection, 120, 0, 500000, 1, 0, 0);
        back(editor, projection);

        // The seven-parameter switch is turned on before its page is opened.
        editor.findViewById(R.id.uISwitchCoorSysAddIsUseSevenParam).performClick();
        SettingItemPageCoordinateSystemUseSevenParamActivity seven = open(editor, R.id.layoutcoordinatesystemaddusesevenparam, SettingItemPageCoordinateSystemUseSevenParamActivity.class);
        // The saved values show the page converts them: the fourth value, 1.5, is stored as Rx =
        // 1.5/3600, and the seventh, 4.5, as scale 1 + 4.5e-6. The second, 130.25, is stored
        // unchanged as Dy.
        fill(seven, -12.5, 130.25, 48.75, 1.5, -2.25, 3.0, 4.5);
        back(editor, seven);
        editor.findViewById(R.id.buttonSave).performClick();

        CoordSystemConfig saved = new CoordSystemConfig();
        // Saving writes the file into the CoordSys folder under the typed name plus .sys, and load
        // returns false if it is absent.
        assertTrue(saved.load(ProjectManager.getInstance().getCoordSysPath() + "/G7.sys"));
        CoordinateSystemParameter2 p = saved.getCoordinateSystemParameter();
        assertEquals(ProjectType.PT_GAUSS, p.getProjectType());
        assertEquals(6378245.0, p.getEllipsoidParameter().getSemiMajor(), 1e-6);
        GaussParams g = p.getProjectionParameter().getGaussParameter();
        assertEquals(120, g.getCentralMeridian(), 1e-12);
        assertEquals(500000, g.getFalseEasting(), 1e-9);
        SevenParamTransform s = p.getSevenParameter();
        assertTrue(s.isUsed());
        assertEquals(130.25, s.getDy(), 1e-9);
        assertEquals(1.5 / 3600, s.getRx(), 1e-15);
        assertEquals(1 + 4.5e-6, s.getScale(), 1e-15);

        // reopened from the list, the editor's pages show the values typed
        list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        // The list is rebuilt from disk, so the new file must appear as a row.
        ListView rows = list.findViewById(R.id.listViewtrajectorymanager);
        // row starts at the count of .sys files on disk, and is replaced by the index of the row
        // whose title is G7.sys.
        int row = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getCoordSysPath(), ".sys").length;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textViewMainTitle)).getText().toString().equals("G7.sys")) row = i;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        // Tapping a row uses plain startActivity, so the editor is built from
        // getNextStartedActivity rather than through open.
        editor = Robolectric.buildActivity(SettingItemPageCoordinateSystemAddModifyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Strips .sys and adds it back, so the field may show the name either with or without the
        // extension.
        assertEquals("G7.sys", ((EditText) editor.findViewById(R.id.EditTextViewCoordinateSystemName)).getText().toString().replace(".sys", "") + ".sys");
        // Reopened from the file, the page must undo the conversions: Rx 1.5/3600 shows as 1.5 and
        // scale 1 + 4.5e-6 shows as 4.5. The tolerance is 1e-6.
        seven = open(editor, R.id.layoutcoordinatesystemaddusesevenparam, SettingItemPageCoordinateSystemUseSevenParamActivity.class);
        double[] shown = fields(seven);
        double[] typed = {-12.5, 130.25, 48.75, 1.5, -2.25, 3.0, 4.5};
        for (int i = 0; i < 7; i++) assertEquals(typed[i], shown[i], 1e-6);
        projection = open(editor, R.id.layoutaddprojectivemodeSetting, SettingItemPageCoordinateSystemProjectiveModeActivity.class);
        assertEquals(120, fields(projection)[0], 1e-12);
    }

    /** Writes a Gauss system (central meridian 120E) with seven parameters into the CoordSys folder. */
    static CoordinateSystemParameter2 writeGauss120(String name) {
        CoordSystemConfig config = new CoordSystemConfig();
        CoordinateSystemParameter2 p = config.getCoordinateSystemParameter();
        p.setProjectType(ProjectType.PT_GAUSS);
        GaussParams g = p.getProjectionParameter().getGaussParameter();
        // The first test shows what these two values are read back as: central meridian 120 and
        // false easting 500000.
        g.setParam0(120);
        g.setParam2(500000);
        SevenParamTransform s = p.getSevenParameter();
        // Only the first three seven-parameter values are set. The rest keep whatever the new
        // config holds.
        s.setUsed(true);
        s.setParam0(-100);
        s.setParam1(50);
        s.setParam2(20);
        // saveFile reports failure by returning false, which fails the test here.
        assertTrue(config.saveFile(ProjectManager.getInstance().getCoordSysPath() + "/" + name));
        return p;
    }

    @Test
    public void systemAppliedToTheProjectChangesTheGridOfFixesAndPoints() throws Exception {
        com.garnovex.project.ProjectJobsTest.createProject("P1", "beijing54_114.sys");
        CoordinateSystemParameter2 g120 = writeGauss120("G120.sys");
        SvgDocument library = PointLayerManager.getInstance().getDicFile();
        PointRecord point = new PointRecord();
        point.setLatitude(30);
        point.setLongitude(120.01);
        point.setAltitude(50);
        // addPoint returns the id used at the end to read the same point back, and commit stores
        // it in the library.
        int id = library.addPoint(point);
        library.commit();
        double[] n = new double[1], e = new double[1], h = new double[1];
        // Projects the point with the project's current system, beijing54_114.sys.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30, 120.01, 50, n, e, h);
        // The easting is more than 100 km from 500000, so the near-500000 check after the switch
        // shows a real change.
        assertTrue(Math.abs(e[0] - 500000) > 100000);

        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewtrajectorymanager);
        int row = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textViewMainTitle)).getText().toString().equals("G120.sys")) row = i;
        // Opening G120.sys from the list and saving it makes the editor offer to apply it to the
        // open project.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        SettingItemPageCoordinateSystemAddModifyActivity editor = Robolectric.buildActivity(SettingItemPageCoordinateSystemAddModifyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((android.widget.CheckBox) editor.findViewById(R.id.checkBoxUseElevation)).setChecked(true);
        editor.findViewById(R.id.buttonSave).performClick();
        // Each positive click may post work, so the main looper is idled before the next dialog is
        // fetched. Otherwise getLatestDialog would return the same dialog again.
        for (int i = 0; i < 2; i++) { // "apply to the project?", then "convert the project's points?"
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        assertEquals("G120.sys", ProjectManager.getInstance().getProjectName());
        // Built from the parameters written to disk, independently of the screens, so it is the
        // reference for both the project transform and the stored point.
        CoordConverter expected = TransformFactory.createTransform(g120);
        double[] n2 = new double[1], e2 = new double[1], h2 = new double[1];
        expected.geodeticToGrid(30, 120.01, 50, n2, e2, h2);
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30, 120.01, 50, n, e, h);
        assertEquals(e2[0], e[0], 1e-6);
        assertEquals(n2[0], n[0], 1e-6);
        // Longitude 120.01 lies close to the 120 meridian, so the easting must now fall within 2
        // km of 500000.
        assertTrue(Math.abs(e[0] - 500000) < 2000);
        PointRecord stored = new PointRecord();
        PointLayerManager.getInstance().getDicFile().getPoint(id, stored);
        // The point added before the switch must now hold grid coordinates from the new system, so
        // the stored points were recomputed.
        assertEquals(e2[0], stored.getEast(), 1e-6);
        assertEquals(n2[0], stored.getNorth(), 1e-6);
    }

    @Test
    public void parametersSolvedFromThreeControlPointsAreAppliedToTheSystem() throws Exception {
        CoordinateSystemParameter2 g120 = writeGauss120("G120.sys");
        // Changes only the returned in-memory parameters, not the file, so wgsGrid projects
        // without the seven parameters.
        g120.getSevenParameter().setUsed(false);
        CoordConverter wgsGrid = TransformFactory.createTransform(g120);
        double[][] blh = {{30.00, 120.00, 20}, {30.05, 120.06, 35}, {29.96, 120.08, 28}};
        double[][] known = new double[3][];
        double[] n = new double[1], e = new double[1], h = new double[1];
        for (int i = 0; i < 3; i++) {
            wgsGrid.geodeticToGrid(blh[i][0], blh[i][1], blh[i][2], n, e, h);
            // The known grid values are the plain projection shifted by +120 north, -75 east and
            // -9.5 height. The solved parameters must reproduce this shift.
            known[i] = new double[]{n[0] + 120.0, e[0] - 75.0, h[0] - 9.5};
        }

        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewtrajectorymanager);
        int row = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textViewMainTitle)).getText().toString().equals("G120.sys")) row = i;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        SettingItemPageCoordinateSystemAddModifyActivity editor = Robolectric.buildActivity(SettingItemPageCoordinateSystemAddModifyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.uISwitchCoorSysAddIsUseSevenParam).performClick();
        // The calculate button opens the parameter tool for a result, and open records its request
        // code so back can return it.
        com.garnovex.toolcalculate.ToolCalculateTransformParameterActivity tool = open(editor, R.id.buttonCaculate, com.garnovex.toolcalculate.ToolCalculateTransformParameterActivity.class);
        for (int i = 0; i < 3; i++) {
            Activity point = open(tool, R.id.imageViewAdd, com.garnovex.toolcalculate.ToolCalculateTransformParameterAddActivity.class);
            // Each point page takes latitude, longitude and height, then known north, east and
            // height, in field order.
            fill(point, blh[i][0], blh[i][1], blh[i][2], known[i][0], known[i][1], known[i][2]);
            back(tool, point);
        }
        tool.findViewById(R.id.barCaculate).performClick();
        // Calculate must run before save. Save must finish the tool with RESULT_OK, which the next
        // line checks, before back hands the result to the editor.
        tool.findViewById(R.id.barSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        back(editor, tool);
        editor.findViewById(R.id.buttonSave).performClick();

        CoordSystemConfig saved = new CoordSystemConfig();
        assertTrue(saved.load(ProjectManager.getInstance().getCoordSysPath() + "/G120.sys"));
        // The solved result is saved as a four-parameter transform marked as used.
        assertTrue(saved.getCoordinateSystemParameter().getFourParameter().isUsed());
        CoordConverter solved = TransformFactory.createTransform(saved.getCoordinateSystemParameter());
        // All three control points must come out within 1 cm of their known values.
        for (int i = 0; i < 3; i++) {
            solved.geodeticToGrid(blh[i][0], blh[i][1], blh[i][2], n, e, h);
            assertEquals(known[i][0], n[0], 0.01);
            assertEquals(known[i][1], e[0], 0.01);
            assertEquals(known[i][2], h[0], 0.01);
        }
    }

    /**
     * Feeds a location with fix status 4 into the ActivationConfig singleton and returns the
     * projected X, Y and Z it computes from it. Each call overwrites the last fix.
     */
    static double[] fix(double lat, double lon, double alt) {
        android.location.Location location = new android.location.Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        com.garnovex.control.ActivationConfig config = com.garnovex.control.ActivationConfig.getInstance();
        config.setFixStatus(4);
        config.updateFromLocation(location);
        return new double[]{config.getProjectedX(), config.getProjectedY(), config.getProjectedZ()};
    }

    @Test
    public void singlePointCorrectionShiftsTheNextFixByTheOffset() throws Exception {
        com.garnovex.project.ProjectJobsTest.createProject("P1", "beijing54_114.sys");
        double[] here = fix(30, 114.2, 40);
        // The operator extra is 1. The page works from the fix already held in ActivationConfig.
        SettingItemPageCorrectParamCalculateActivity page = Robolectric.buildActivity(SettingItemPageCorrectParamCalculateActivity.class,
                new Intent().putExtra("operator", 1)).setup().get();
        // The known point is typed as the current fix offset by +0.5 north, -0.3 east and +0.2
        // height, and confirming finishes the page with the offset as text extras.
        fill(page, here[0] + 0.5, here[1] - 0.3, here[2] + 0.2);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(0.5, Double.parseDouble(shadowOf(page).getResultIntent().getStringExtra("CorrectParamCalculateResultX")), 1e-6);

        // A second, slightly different fix must carry the same offset.
        double[] next = fix(30.001, 114.201, 41);
        CoordSystemConfig plain = new CoordSystemConfig();
        assertTrue(plain.load(ProjectManager.getInstance().getCoordSysPath() + "/beijing54_114.sys"));
        double[] n = new double[1], e = new double[1], h = new double[1];
        // The uncorrected reference is built from the system file in the CoordSys folder, which
        // the correction leaves alone.
        TransformFactory.createTransform(plain.getCoordinateSystemParameter()).geodeticToGrid(30.001, 114.201, 41, n, e, h);
        // X pairs with north and Y with east. For example, the next X must equal the plain north
        // plus 0.5.
        assertEquals(n[0] + 0.5, next[0], 1e-6);
        assertEquals(e[0] - 0.3, next[1], 1e-6);
        assertEquals(h[0] + 0.2, next[2], 1e-6);
        // kept in the project's system file
        CoordSystemConfig project = new CoordSystemConfig();
        // The correction is kept in the project folder's copy of the system file, not in the
        // CoordSys folder.
        assertTrue(project.load(ProjectManager.getInstance().getCurrentProjectPath() + "/beijing54_114.sys"));
        assertTrue(project.getCoordinateSystemParameter().getCorrectParameter().isValid());
    }

    @Test
    public void failedSaveIsReportedAndTheEditorStaysOpen() {
        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        SettingItemPageCoordinateSystemAddModifyActivity editor = open(list, R.id.barNewFile, SettingItemPageCoordinateSystemAddModifyActivity.class);
        ((EditText) editor.findViewById(R.id.EditTextViewCoordinateSystemName)).setText("Lost");
        // Deleting the CoordSys folder makes the save fail.
        FileUtil.deleteRecursively(new java.io.File(ProjectManager.getInstance().getCoordSysPath()));
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals(editor.getString(R.string.global_save_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // On failure the editor shows the global_save_fail toast and does not finish.
        assertTrue(!editor.isFinishing());
    }
}
