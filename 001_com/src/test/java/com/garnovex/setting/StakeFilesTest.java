/*
 * Tests the stake-file hub under Settings and the stake-file import screen. The hub lists the
 * files in the stakeout folder and creates files of a chosen type through a dialog. It builds a
 * road element by element as results come back from the calculation screen, deletes files after a
 * confirmation, and sends a point file to the main screen for staking. The import screen lists
 * files of the chosen type on external storage and loads the tapped one into a stake layer.
 * programStarted must run first: it creates the config and the stakeout folder and sets the main
 * screen class.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.PointStakeLayer;
import com.garnovex.stakeout.RoadStakeLayer;
import com.garnovex.stakeout.StakeoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;

/** The stake-file hub under Settings, and the stake file import screen. */
@RunWith(RobolectricTestRunner.class)
public class StakeFilesTest {
    /**
     * The stakeout folder that the hub lists and that files are saved into.
     */
    private String dir;

    @Before
    public void programStarted() {
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        dir = ProjectManager.getInstance().getStakeoutPath();
        // The folder may not exist yet, and the saves below write straight into it.
        new File(dir).mkdirs();
        ControlDataSourceGlobalUtil.mainUiClass = Activity.class; // the main screen sets itself here
    }

    private void chooseType(Activity hub, int radio, String name) {
        hub.findViewById(R.id.buttonStakeoutNewFile).performClick();
        // The dialog is a fragment, and it is only findable by tag once its pending transaction
        // has run.
        hub.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) hub.getFragmentManager().findFragmentByTag("stakeoutTypeDialog");
        CustomAlertDialog2 d = (CustomAlertDialog2) f.getDialog();
        d.findViewById(radio).performClick();
        ((EditText) d.findViewById(R.id.editTextStakeoutNewFileName)).setText(name);
        // The positive button acts on the chosen radio and the typed name, so both must be set
        // before it is clicked.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hubListsCreatesRoadStakesAndDeletesFiles() {
        // A one-point collection saved as a.skp makes the hub open with exactly one row.
        CurveCollection points = new CurveCollection();
        points.addPoint(new CurvePoint());
        points.save(dir + "/a.skp");
        // A static flag, set to false again at the end of this test.
        StakeoutManager.curveEnabled = true;
        SettingItemPageStakeoutManagerActivity hub =
                Robolectric.buildActivity(SettingItemPageStakeoutManagerActivity.class).setup().get();
        ListView list = (ListView) hub.findViewById(R.id.listViewStakeoutFiles);
        assertEquals(1, list.getAdapter().getCount());

        chooseType(hub, R.id.radioStakeoutLine, "L");
        Intent line = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals("com.garnovex.setting.SettingItemPageStakeoutManagerNewLineFileActivity", line.getComponent().getClassName());
        // The hub adds the .skl extension to the typed name for a line file.
        assertEquals("L.skl", line.getStringExtra("StakeoutFileName"));

        // a road: a line, then a curve, each element saved as it comes back from the calculation
        chooseType(hub, R.id.radioStakeoutCurve, "R");
        Intent calc = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals("com.garnovex.setting.SettingItemPageStakeoutManagerCurveCalculateActivity", calc.getComponent().getClassName());
        // Does the calculate screen's job: a line element is put into RoadStakeLayer before the
        // result comes back.
        RoadStakeLayer.getInstance().calculateLineByAzimuth(0, 0, 0, 100);
        // CompeteFlag 1 makes the hub take the element and start the calculation screen again for
        // the next one.
        Shadows.shadowOf(hub).receiveResult(calc, Activity.RESULT_OK, new Intent().putExtra("CompeteFlag", 1));
        calc = Shadows.shadowOf(hub).getNextStartedActivity();
        RoadStakeLayer.getInstance().calculateCircularCurveByAzimuth(100, 0, 0, 50, 100, true);
        Shadows.shadowOf(hub).receiveResult(calc, Activity.RESULT_OK, new Intent().putExtra("CompeteFlag", 1));
        // CompeteFlag 0 ends the road: the hub saves R.arc and starts nothing further, as the next
        // line checks.
        Shadows.shadowOf(hub).receiveResult(Shadows.shadowOf(hub).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CompeteFlag", 0));
        assertNull(Shadows.shadowOf(hub).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("R.arc", list.getAdapter().getItem(1));
        // Clearing the layer first means the locate below only works if loadFile restored the road
        // from disk.
        RoadStakeLayer.getInstance().clear();
        assertTrue(StakeoutManager.getInstance().loadFile("R.arc"));
        StakeoutResult r = new StakeoutResult();
        // The point lies 0.5 rad round a circle of radius 100, which is an arc of 50. Added to the
        // 100 m line, that gives mileage 150.
        RoadStakeLayer.getInstance().locate(100 + 100 * Math.sin(0.5), 100 - 100 * Math.cos(0.5), 0, r);
        assertEquals(150, r.getMileage(), 1e-3); // the end of the curve

        // delete the road, then stake the point file on the main screen (type 100)
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(new File(dir + "/R.arc").exists());
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the point file starts the main screen with type 100 and the file name, rather
        // than opening it inside the hub.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent stake = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(100, stake.getIntExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 0));
        assertEquals("a.skp", stake.getStringExtra(ControlDataSourceGlobalUtil.mainUiStakeOutFileNameKey));
        StakeoutManager.curveEnabled = false;
    }

    private void importFile(int stakeType, int fileType, String name, String text) throws Exception {
        // Writes the file to the root of external storage, where the import screen lists files.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        SettingStakeFileImportActivity screen = Robolectric.buildActivity(SettingStakeFileImportActivity.class,
                new Intent().putExtra("StakeType", stakeType)).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerFileType)).setSelection(fileType);
        // Lets the listing that follows the spinner change run before rows are read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Makes AsyncTask work run inline, so the import completes within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // If no row matches the name nothing is clicked, and the finishing check fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void spdAndSldFilesImportIntoTheStakeLayers() throws Exception {
        CurveStakeLayer.getInstance().clear();
        // Stake type 0 with file type 1 reads .spd lines of name and three numbers into
        // CurveStakeLayer, one point per line.
        importFile(0, 1, "p.spd", "P1,100.5,200.25,5\r\nP2,110,210,6\r\n");
        assertEquals(2, CurveStakeLayer.getInstance().getCount());
        CurvePoint p = new CurvePoint();
        CurveStakeLayer.getInstance().getPoint(1, p);
        // The second point's east is 210, the third field of its line.
        assertEquals(210, p.getEast(), 1e-9);

        PointStakeLayer.getInstance().clear();
        // Stake type 1 with file type 0 reads the one-line .sld file into one element of
        // PointStakeLayer.
        importFile(1, 0, "l.sld", "L1,0,0,10,10\r\n");
        assertEquals(1, PointStakeLayer.getInstance().getCount());
    }
}
