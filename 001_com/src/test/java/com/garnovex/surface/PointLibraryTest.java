/*
 * Checks the point library screen against PointLayerManager's library document: its list, the edit
 * dialog, deletion of checked rows, adding a point, and CSV export. Points are put in with
 * PointLayerManager.savePoint in a fresh project from FeatureExportTest.newProject. Each result is
 * read back from the library's SvgDocument, where layer 0 holds the points. The dialogs are
 * DialogFragments found by tag, so dialog() first runs pending fragment work before reading them.
 */
package com.garnovex.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.export.ExportManager;
import com.garnovex.export.FeatureExportTest;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The point library screen lists the library's points, edits one, deletes the checked ones, adds one and exports them. */
@RunWith(RobolectricTestRunner.class)
public class PointLibraryTest {

    /**
     * Saves a point at the given northing and easting 500, with the name and the code "C" as its
     * two values.
     */
    private static void save(String name, double north) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(500);
        PointLayerManager.getInstance().savePoint(p, Arrays.asList(name, "C"));
    }

    private static CustomAlertDialog2 dialog(SurveyPointManagerPageActivity screen, String tag) {
        // Pending fragment transactions and main-looper work run first, so the tagged fragment and
        // its dialog exist before they are looked up.
        screen.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomAlertDialog2) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void listsEditsAndDeletesPoints() throws Exception {
        FeatureExportTest.newProject("library");
        save("P1", 3000);
        save("P2", 3010);
        SurveyPointManagerPageActivity screen = Robolectric.buildActivity(SurveyPointManagerPageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewCommonFeatureItems);
        assertEquals(2, list.getAdapter().getCount());

        // getView builds the row for position 1, the second saved point P2, and clicking it opens
        // the edit dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CustomAlertDialog2 edit = dialog(screen, "PointEditDialog");
        EditText name = edit.findViewById(R.id.textViewPointName);
        assertEquals("P2", name.getText().toString());
        name.setText("");
        // An empty name leaves the positive button disabled.
        assertFalse(edit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Q2");
        ((EditText) edit.findViewById(R.id.textViewControlCollectValue_1)).setText("3020.5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SvgDocument library = PointLayerManager.getInstance().getDicFile();
        assertTrue(library.moveToFeature(0, 1));
        assertEquals("Q2", library.getValueText(0));
        PointRecord moved = new PointRecord();
        library.getPoint(library.indexOfRecord(0, 1), moved);
        assertEquals(3020.5, moved.getNorth(), 1e-9);
        double[] b = new double[1], l = new double[1], h = new double[1];
        // The latitude is expected to follow the edited grid position: gridToGeodetic(3020.5, 500,
        // 0) fills b, l and h, and b[0] must equal the stored latitude.
        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(3020.5, 500, 0, b, l, h);
        assertEquals(b[0], moved.getLatitude(), 1e-9);

        screen.findViewById(R.id.textViewEdit).performClick();
        // In edit mode a click only selects; the handler is given no row view, just position 0.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.barRemove).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, the document, the list and the point layer each hold one point.
        assertFalse(library.moveToFeature(0, 0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, PointLayerManager.getInstance().getPointLayer().getShapeCount());

        screen.findViewById(R.id.imageViewAdd).performClick(); // a name left empty takes the offered one
        CustomAlertDialog2 add = dialog(screen, "PointAddDialog");
        ((EditText) add.findViewById(R.id.textViewPointName)).setText("");
        ((EditText) add.findViewById(R.id.textViewNoth)).setText("3030");
        ((EditText) add.findViewById(R.id.textViewEath)).setText("500");
        // With the name left empty, the new point is named Q3, one past the edited Q2, and becomes
        // record 2.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(library.moveToFeature(0, 2));
        assertEquals("Q3", library.getValueText(0));
    }

    @Test
    public void exportsPointsToCsv() throws Exception {
        ProjectManager pm = FeatureExportTest.newProject("pointcsv");
        save("P1", 3000);
        save("P2", 3010);
        ExportManager.getInstance().initDefaultFormats(new String[0]); // as the main screen's start does
        SurveyPointManagerPageActivity screen = Robolectric.buildActivity(SurveyPointManagerPageActivity.class).setup().get();
        // The menu item is fed straight to onOptionsItemSelected, which opens the export dialog
        // tagged TrajectoryExportDialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemExport0));
        CustomAlertDialog2 export = dialog(screen, "TrajectoryExportDialog");
        ((EditText) export.findViewById(R.id.editTextTrajectoryExportFileName)).setText("pts");
        export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The CSV is read as GB2312; two lines for two points means there is no header line, and
        // P2's row starts with its name, its code, then northing and easting to three decimals.
        List<String> rows = Files.readAllLines(new File(pm.getExportPath(), "pts.csv").toPath(), Charset.forName("GB2312"));
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("P2,C,3010.000,500.000,"));
    }
}
