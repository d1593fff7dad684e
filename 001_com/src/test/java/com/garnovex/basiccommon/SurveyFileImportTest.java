/*
 * Opens the file import screen with a stake type extra, chooses a format in its spinner, hands it
 * a file and waits for the toast that reports the outcome. A CSV with a header and two rows must
 * land in the point library and the point layer, a comma-separated text line must be added to the
 * curve stake layer, and a missing file must bring the failure toast.
 */
package com.garnovex.basiccommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.export.FeatureExportTest;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.stakeout.CurveStakeLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A points file picked on the import screen goes into the point library or the point stake layer. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFileImportTest {

    /** The import screen of a stake type, the format chosen in its spinner, the file picked; the toast shown. */
    private static String pick(int stakeType, int format, File file) throws Exception {
        // StakeType 0 sends the points to the point library and 1 sends them to the curve stake
        // layer, as the test's two calls show.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SurveyFileImportActivity.class);
        start.putExtra("StakeType", stakeType);
        SurveyFileImportActivity screen = Robolectric.buildActivity(SurveyFileImportActivity.class, start).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerFileType)).setSelection(format);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing earlier toasts means the wait below sees only the toast from this import.
        ShadowToast.reset();
        screen.onFileSelected(file);
        // Polls up to 200 times at 20 ms, about 4 s, idling the looper each time, until a toast
        // exists; if none comes, the caller's assertion fails.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pointsFileGoesToLibraryAndStakeLayer() throws Exception {
        ProjectManager pm = FeatureExportTest.newProject("import");
        File file = new File(pm.getInputPath(), "pts.csv");
        // Header plus two rows, written as GB2312; K2 has an empty code field and is still a
        // record, so the library holds 2.
        Files.write(file.toPath(), "Name,Code,N,E,H\r\nK1,WELL,3000.5,500.25,12.5\r\nK2,,3010,505,13\r\n".getBytes("GB2312"));

        String done = RuntimeEnvironment.getApplication().getString(R.string.ImportFileSuccess);
        assertEquals(done, pick(0, 0, file));
        SvgDocument library = PointLayerManager.getInstance().getDicFile();
        assertEquals(2, library.getRecordCount(0));
        // moveToFeature(0, 0) selects the first record of layer 0; its field 1 is K1's code, WELL.
        assertTrue(library.moveToFeature(0, 0));
        assertEquals("WELL", library.getValueText(1));
        assertEquals(2, PointLayerManager.getInstance().getPointLayer().getShapeCount());

        File stake = new File(pm.getInputPath(), "stake.txt");
        Files.write(stake.toPath(), "S1,3000.5,500.25,12.5\r\n".getBytes("GB2312"));
        CurveStakeLayer layer = CurveStakeLayer.getInstance();
        // The stake layer singleton may already hold points, so the count is taken first and the
        // new point is read at that index.
        int before = layer.getCount();
        assertEquals(done, pick(1, 1, stake));
        assertEquals(before + 1, layer.getCount());
        CurvePoint p = new CurvePoint();
        layer.getPoint(before, p);
        // Format 1 reads name, north, east, height, so east is 500.25, the third field.
        assertEquals(500.25, p.getEast(), 1e-9);

        // A file that does not exist gives the ImportFileFail text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ImportFileFail),
                pick(0, 0, new File(pm.getInputPath(), "missing.csv")));
    }
}
