/*
 * Exports a detail line to KML by two routes and checks the written file: the line manager
 * screen's export menu with its name dialog, and the export screen's confirm button with the
 * default name from its hint. Both tests make a fresh project with FeatureExportTest.newProject
 * and put their own line into the shared DetailLineManager singleton after clearing it. The file
 * appears only after the click returns, so each test polls in 20 ms steps for up to 200 rounds
 * (about four seconds) before asserting.
 */
package com.garnovex.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.bean.DetailLine;
import com.garnovex.bean.DetailLinePoint;
import com.garnovex.export.FeatureExportTest;
import com.garnovex.project.DetailLineManager;
import com.garnovex.project.ProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A detail line exported to KML from the detail line manager's menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailLineExportTest {

    /**
     * Builds a point with only name, latitude and longitude set; everything else keeps the bean's
     * defaults.
     */
    private static DetailLinePoint point(String name, double lat, double lon) {
        DetailLinePoint p = new DetailLinePoint();
        p.setPointName(name);
        p.setLatitude(lat);
        p.setLongitude(lon);
        return p;
    }

    @Test
    public void lineGoesToKml() throws Exception {
        ProjectManager pm = FeatureExportTest.newProject("lines");
        DetailLine line = new DetailLine();
        line.setLineName("L1");
        line.setLineCode("FENCE");
        line.addPoint(point("L1-1", 31.1, 121.3));
        line.addPoint(point("L1-2", 31.2, 121.4));
        // The manager is a singleton that outlives each test, so clearing first keeps lines from
        // earlier tests out of the export and lets the final count of 1 hold.
        DetailLineManager.getInstance().getLines().clear();
        DetailLineManager.getInstance().addLine(line);

        DetailLineManagerActivity screen = Robolectric.buildActivity(DetailLineManagerActivity.class).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editDetailLineName)).setText("fences");
        // Cleared so the wait below stops on this export's toast, not on one left from before.
        ShadowToast.reset();
        dialog.findViewById(R.id.buttonSurfaceSaveSure).performClick();

        // Idling the main looper each round lets work posted back to the main thread, such as the
        // toast, run.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File kml = new File(pm.getExportPath(), "fences.kml");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(kml.getPath()));
        String text = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
        // 121.4 is only the second point's longitude, so finding it shows that the line's later
        // points are written too.
        assertTrue(text, text.contains("<name>L1</name>") && text.contains("FENCE") && text.contains("<LineString>"));
        assertTrue(text, text.contains("121.4"));
        assertEquals(1, DetailLineManager.getInstance().getLines().size());
    }

    @Test
    public void exportScreenWritesTheLinesUnderTheDefaultName() throws Exception {
        ProjectManager pm = FeatureExportTest.newProject("export");
        DetailLine line = new DetailLine();
        line.setLineName("L2");
        line.addPoint(point("L2-1", 31.1, 121.3));
        DetailLineManager.getInstance().getLines().clear();
        DetailLineManager.getInstance().addLine(line);

        DetailLineExportActivity screen = Robolectric.buildActivity(DetailLineExportActivity.class).setup().get();
        // The field is left empty, so the export is expected to use the hinted name, and the file
        // is looked for under that name.
        String name = ((EditText) screen.findViewById(R.id.editTextSurfaceExportFileName)).getHint().toString();
        screen.findViewById(R.id.btnSurfaceExportSure).performClick();
        File kml = new File(pm.getExportPath(), name + ".kml");
        String text = "";
        // Reading until the closing tag shows up keeps a half-written file from being checked.
        for (int i = 0; i < 200 && !text.contains("</kml>"); i++) {
            Thread.sleep(20);
            if (kml.exists()) text = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
        }
        assertTrue(screen.isFinishing());
        assertTrue(text, text.contains("<name>L2</name>"));
    }
}
