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
import com.garnovex.export.FeatureExportTest;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The point library screen lists the library's points, edits one and deletes the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class PointLibraryTest {

    private static void save(String name, double north) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(500);
        PointLayerManager.getInstance().savePoint(p, Arrays.asList(name, "C"));
    }

    private static CustomAlertDialog2 dialog(SurveyPointManagerPageActivity screen, String tag) {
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

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CustomAlertDialog2 edit = dialog(screen, "PointEditDialog");
        EditText name = edit.findViewById(R.id.textViewPointName);
        assertEquals("P2", name.getText().toString());
        name.setText("");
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

        screen.findViewById(R.id.textViewEdit).performClick();
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.barRemove).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(library.moveToFeature(0, 0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, PointLayerManager.getInstance().getPointLayer().getShapeCount());
    }
}
