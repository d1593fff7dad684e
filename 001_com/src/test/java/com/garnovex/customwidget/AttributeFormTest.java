/*
 * Robolectric tests of the feature attribute form. formOfNewPolygon writes the tab-separated
 * dictionary DIC into a fresh project and draws a closed three-vertex Parcel polygon with
 * FeatureEditor. It then hosts the form control in a bare activity bound to that record. The tests
 * fill the form's rows and call saveValues, then read the stored texts back through the
 * SvgDocument or the point library's dictionary file. One test also adds an affiliated Owner
 * record through the record field's dialog.
 */
package com.garnovex.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.register.RegistrationManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The feature attribute form: a polygon's fields filled in the form and saved on its record. */
@RunWith(RobolectricTestRunner.class)
public class AttributeFormTest {

    /**
     * Parcel declares seven fields, so its form has seven rows. Owners, a RECORD field with
     * entity=1, links to the second layer, Owner.
     */
    private static final String DIC = "layer\tParcel\t2\t0\t0\n"
            + "field\tTEXT\tName\tlength=30\taccess=1\n"
            + "field\tINT32\tLanes\n"
            + "field\tDOUBLE\tWidth\tdecimals=2\n"
            + "field\tMENU\tType\titems=Road/Main,Road/Minor,River\n"
            + "field\tCHECK_BOX\tLit\n"
            + "field\tDATE\tBuilt\n"
            + "field\tRECORD\tOwners\tentity=1\tmax=100\n"
            + "layer\tOwner\t0\t0\t0\n"
            + "field\tTEXT\tName\tlength=30\n";

    /**
     * Each form row keeps its editable value in this EditText.
     */
    private static EditText edit(View row) {
        return (EditText) row.findViewById(R.id.editTextValue);
    }

    /**
     * Clicks the row of the latest menu dialog whose text matches, then runs pending main-thread
     * work so that the next menu level opens.
     */
    private static void pick(String name) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewMenuSelect);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new project with the dictionary above, a polygon drawn, and its form on a screen. */
    private static CustomSurfaceItemInfoAttributeControl formOfNewPolygon() throws Exception {
        // Singletons are dropped so that each form starts from a new project.
        ProjectJobsTest.dropSingletons();
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        RegistrationManager.getInstance(RuntimeEnvironment.getApplication());
        ProjectManager pm = ProjectManager.getInstance();
        File dic = new File(pm.getDicPath(), "parcel.gdd");
        Files.write(dic.toPath(), DIC.getBytes(StandardCharsets.UTF_8));
        // nanoTime keeps project names distinct between calls; 0 means the project was created.
        assertEquals(0, pm.createProject("attr" + System.nanoTime(), dic.getName(), "none.sys", "2026-12-15", "op", ""));
        FeatureEditor editor = FeatureEditor.getInstance();
        // The feature is created on layer 0, Parcel, and "A1" becomes its first value, the value
        // the Name row shows.
        int feature = editor.createFeature(0, Arrays.asList("A1"));
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}}) {
            PointRecord v = new PointRecord();
            v.setNorthing(p[0]);
            v.setEasting(p[1]);
            assertTrue(editor.insertNext(v));
        }
        // The three vertices close into a polygon.
        assertTrue(editor.closeFeature());

        // the save screen's content: the control in layout_surface_affiliated's frame
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.layout_surface_affiliated);
        CustomSurfaceItemInfoAttributeControl form = (CustomSurfaceItemInfoAttributeControl)
                host.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave);
        // Binds the form to layer 0 and the new record; the point test passes −1 instead.
        form.setEntifyIndexAndRecordIndex(0, feature, host);
        return form;
    }

    @Test
    public void fieldsFilledAreStoredAndEmptyRequiredNameIsRefused() throws Exception {
        CustomSurfaceItemInfoAttributeControl form = formOfNewPolygon();
        int feature = form.getRecordIndex();
        FeatureEditor editor = FeatureEditor.getInstance();
        assertEquals(7, form.getChildCount());
        assertEquals("A1", edit(form.getChildAt(0)).getText().toString());

        edit(form.getChildAt(0)).setText("P7");
        edit(form.getChildAt(1)).setText("4");
        edit(form.getChildAt(2)).setText("3.5");
        form.getChildAt(3).findViewById(R.id.layoutAttrItemSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick("Road");
        // Picking Road, then Minor, is stored as "Road|Minor", from the menu item Road/Minor.
        pick("Minor");
        ((CheckBox) form.getChildAt(4).findViewById(R.id.checkBoxTemplateValue)).setChecked(true);
        // Row 5 gets month 2, which is March, stored as 2026-03-09.
        form.onDateSet(5, 2026, 2, 9); // the date picker's answer (month from 0); saves at once
        assertTrue(form.saveValues());

        SvgDocument doc = editor.getSvgDocument();
        doc.moveToFeature(0, feature);
        // The checked box is stored as "1", and Owners stays "" because no record is linked.
        assertEquals(Arrays.asList("P7", "4", "3.5", "Road|Minor", "1", "2026-03-09", ""),
                Arrays.asList(doc.getValueText(0), doc.getValueText(1), doc.getValueText(2),
                        doc.getValueText(3), doc.getValueText(4), doc.getValueText(5), doc.getValueText(6)));

        // Name is required (access 1): an empty one is refused and nothing is written.
        edit(form.getChildAt(0)).setText("");
        edit(form.getChildAt(1)).setText("5");
        // The refusal leaves the valid new Lanes value 5 unwritten as well.
        assertFalse(form.saveValues());
        doc.moveToFeature(0, feature);
        assertEquals("P7", doc.getValueText(0));
        assertEquals("4", doc.getValueText(1));
    }

    /** The record field's add cell opens the affiliated dialog; its values become a new owner record linked from the parcel. */
    @Test
    public void affiliatedRecordAddedFromDialog() throws Exception {
        CustomSurfaceItemInfoAttributeControl form = formOfNewPolygon();
        edit(form.getChildAt(0)).setText("P8");
        GridView grid = (GridView) form.getChildAt(6).findViewById(R.id.gridViewTemplateImg);
        // With no owner yet, the grid has only its add cell.
        assertEquals(1, grid.getAdapter().getCount()); // the add cell
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CustomAlertDialog2 dialog = (CustomAlertDialog2) ShadowDialog.getLatestDialog();
        CustomSurfaceItemInfoAttributeControl owner = (CustomSurfaceItemInfoAttributeControl)
                dialog.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave);
        edit(owner.getChildAt(0)).setText("Smith");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        // The dialog's values became record 0 of layer 1, Owner.
        assertEquals(1, doc.getRecordCount(1));
        doc.moveToFeature(1, 0);
        assertEquals("Smith", doc.getValueText(0));
        // The grid now shows the owner next to the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(form.saveValues());
        doc.moveToFeature(0, form.getRecordIndex());
        // The link text "1:0" matches layer 1 and the owner's record 0.
        assertEquals("1:0", doc.getValueText(6));
    }

    /** A point of the point library: its name edited in the form is saved on the point. */
    @Test
    public void pointNameEditedInTheFormIsStored() throws Exception {
        formOfNewPolygon();
        PointLayerManager plm = PointLayerManager.getInstance();
        PointRecord p = new PointRecord();
        p.setNorthing(3000);
        p.setEasting(500);
        // The point is stored in the point library with its values "A7" and "TREE".
        int point = plm.savePoint(p, Arrays.asList("A7", "TREE"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.layout_surface_affiliated);
        CustomSurfaceItemInfoAttributeControl form = (CustomSurfaceItemInfoAttributeControl)
                host.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave);
        // −1 binds the form to the point library rather than to a layer of features.
        form.setEntifyIndexAndRecordIndex(-1, point, host);
        edit(form.getChildAt(0)).setText("B2");
        assertTrue(form.saveValues());
        // The first value of the point's record holds the edited name.
        assertTrue(plm.getDicFile().moveToFeature((short) 0, point));
        assertEquals("B2", plm.getDicFile().getValueText((short) 0));
    }
}
