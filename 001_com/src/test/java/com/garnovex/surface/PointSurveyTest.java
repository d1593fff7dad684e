/*
 * Walks a survey fix into the point library. The save page is built from the same extras
 * SurfaceSaveHandler puts in its intent and is then confirmed or cancelled, and the name and code
 * in its result go to PointLayerManager.savePoint. PointLayerManager keeps a pending name and
 * code, which the page offers and each save advances, so the order of saves decides which names
 * are checked. The first two tests use a library file in a temporary folder and reopen it to check
 * what was written. The last test starts the real main screen and runs the same path through
 * SurveyCollectManager.
 */
package com.garnovex.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.SurveyCollectManager;
import com.garnovex.gistar.GIStarMainActivity;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A fix becomes a point of the point library, through the save page as SurfaceSaveHandler opens and reads it. */
@RunWith(RobolectricTestRunner.class)
public class PointSurveyTest {
    /**
     * Gives each test its own empty folder for the library file, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fix with the given grid position and a fixed height, latitude, longitude and solution
     * status 4.
     */
    private static PointRecord fix(double north, double east) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(east);
        p.setHeight(12.5f);
        p.setLatitude(31.1);
        p.setLongitude(121.3);
        p.setSolutionStatus((short) 4);
        return p;
    }

    /** SurfaceSaveHandler.onPointCollected's intent, the page confirmed, then onResult's save. */
    private Intent savePage(PointRecord p, String typedName) {
        PointLayerManager plm = PointLayerManager.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyPointManagerPageSaveActivity.class);
        Bundle bundle = new Bundle();
        // The manager's pending name and code go in as the page's starting values, under the same
        // keys the result carries back.
        bundle.putString("SurfaceSaveSurveyPointName", plm.getPendingPointCode());
        bundle.putString("SurfaceSaveSurveyPointCode", plm.getPendingCode());
        bundle.putInt("SVGCoordinateSolutionType", p.getSolutionStatus());
        bundle.putDouble("SVGCoordinateNorth", p.getNorth());
        intent.putExtras(bundle);
        Activity page = Robolectric.buildActivity(SurveyPointManagerPageSaveActivity.class, intent).setup().get();
        EditText name = page.findViewById(R.id.textViewPointName);
        // A null name keeps the offered one, which must not be empty.
        if (typedName != null)
            name.setText(typedName);
        else
            assertTrue(name.getText().length() > 0);
        ((EditText) page.findViewById(R.id.textViewCode)).setText("TREE");
        page.findViewById(R.id.buttonSurfaceSaveSure).performClick();
        assertTrue(page.isFinishing());
        // The page's result, holding the sure flag and the name and code as confirmed.
        return shadowOf(page).getResultIntent();
    }

    /**
     * Name then code, in that order, are passed as the point's values.
     */
    private static void save(PointRecord p, Intent result) {
        List<String> values = new ArrayList<>();
        values.add(result.getStringExtra("SurfaceSaveSurveyPointName"));
        values.add(result.getStringExtra("SurfaceSaveSurveyPointCode"));
        PointLayerManager.getInstance().savePoint(p, values);
    }

    @Test
    public void twoFixesAreInThePointLibraryWithTheNextNameAdvanced() {
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        PointLayerManager plm = PointLayerManager.getInstance();
        String path = tmp.getRoot() + "/SurveyPoint.svg";
        // The dictionary is loaded from a path in the fresh folder; the reopen below shows that
        // the saves are written to that file.
        assertTrue(plm.loadDictionary(path));

        Intent first = savePage(fix(3000, 500), "A7");
        assertTrue(first.getBooleanExtra(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey, false));
        save(fix(3000, 500), first);
        // Saving A7 advances the pending name to A8 and makes the code just used, TREE, the
        // pending code.
        assertEquals("A8", plm.getPendingPointCode());
        assertEquals("TREE", plm.getPendingCode());
        // No name is typed, so the page's offered A8 is saved and the pending name moves on to A9.
        save(fix(3010, 505), savePage(fix(3010, 505), null));
        assertEquals("A9", plm.getPendingPointCode());

        SvgDocument library = new SvgDocument();
        // A separate SvgDocument opening the file proves the points reached it; open returns 0
        // here, and layer 0 holds both points.
        assertEquals(0, library.open(path, null));
        assertEquals(2, library.getRecordCount(0));
        assertTrue(library.moveToFeature(0, 1));
        assertEquals("A8", library.getValueText(0));
        PointRecord read = new PointRecord();
        assertTrue(library.getPoint(library.indexOfRecord(0, 1), read));
        assertEquals(3010, read.getNorth(), 0);
        assertEquals(2, plm.getPointLayer().getShapeCount());

        plm.setPendingName("D1"); // auto collect: the typed name, then each point the next one
        // A null value list makes savePoint name each point from the pending name, so D1 and D2
        // are used and D3 is next.
        plm.savePoint(fix(3020, 510), null);
        plm.savePoint(fix(3030, 515), null);
        assertEquals("D3", plm.getPendingPointCode());
    }

    @Test
    public void cancelledPageGivesNoName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyPointManagerPageSaveActivity.class);
        intent.putExtra("SurfaceSaveSurveyPointName", "Pt3");
        Activity page = Robolectric.buildActivity(SurveyPointManagerPageSaveActivity.class, intent).setup().get();
        page.findViewById(R.id.buttonSurfaceSaveCancel).performClick();
        Intent result = shadowOf(page).getResultIntent();
        // The default is true, so the test fails unless the flag is present and false.
        assertFalse(result.getBooleanExtra(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey, true));
        // Cancelling returns no name, even though the page started with Pt3.
        assertFalse(result.hasExtra("SurfaceSaveSurveyPointName"));
    }

    /** From the main screen: a fix past the trial date, the collect button refused; behind the licence, as above, a fix through SurveyCollectManager and the save page becomes a library point. */
    @Test
    public void mainScreenCollectIsRefusedUnregisteredAndSavesAPointBehindTheLicence() throws Exception {
        GIStarMainActivity main = FeatureManagerTest.startMainScreen();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.1);
        fix.setLongitude(121.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the screen before the collect
        // button is pressed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        main.findViewById(R.id.controlCollectTypeImmediately).performClick();
        // Nothing is started, and the not-registered message is shown instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.RegisterDialogNoRegister), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PointLayerManager plm = PointLayerManager.getInstance();
        int before = plm.getPointLayer().getShapeCount();
        String name = plm.getPendingPointCode();
        // The fix goes straight to the collect manager, which makes the main screen open the save
        // page for a result.
        SurveyCollectManager.getInstance(null).handlePoint(fix(3000, 500));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(SurveyPointManagerPageSaveActivity.class, opened.intent).setup().get();
        assertEquals(name, ((EditText) page.findViewById(R.id.textViewPointName)).getText().toString());
        page.findViewById(R.id.buttonSurfaceSaveSure).performClick();
        // The page's result is handed back so the main screen saves the point: the layer gains one
        // shape, and the pending name's number goes up by 1.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(before + 1, plm.getPointLayer().getShapeCount());
        assertEquals(GeoUtils.incrementNumberSuffix(name, 1), plm.getPendingPointCode());
        // The singletons are dropped at the end so that later tests start without this test's
        // state.
        com.garnovex.project.ProjectJobsTest.dropSingletons();
    }
}
