/*
 * Runs the layer screens under Robolectric against the LayerManager, ProjectManager, BasicConfig
 * and SymbolManager singletons, which setUp clears before each test so one test's layers cannot
 * leak into the next. Tests add layers with addLayer, build an activity, drive it through freshly
 * made adapter rows or its public callbacks, then read the results back from the layer manager.
 * The import tests write shapefile and dbf files into the project's map folder, poll until the
 * layer shows up, and idle the main looper so posted work such as toasts and dialog fragments has
 * run before they assert.
 */
package com.garnovex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.SymbolManager;
import com.garnovex.project.ProjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** Layer screens: the manager's list, visibility and order; a layer's symbol; the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class LayerScreensTest {

    @Before
    public void setUp() throws Exception {
        // A static field whose type is its own class is treated as the singleton instance and set
        // to null, so the next getInstance builds a fresh one; setAccessible is needed because
        // these fields are not public.
        for (Class<?> c : new Class<?>[]{LayerManager.class, ProjectManager.class, BasicConfig.class, SymbolManager.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        // BasicConfig is rebuilt with the application context right after the reset, so it exists
        // before any test starts an activity.
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        // The base-map names the main screen hands the layer manager before it opens this page.
        LayerManager.getInstance().setPresetNames(java.util.Arrays.asList(
                "OSMMap", "Tianditu 1", "Tianditu 2", "GoogleImageMap", "GoogleVectorMap", "Offline", "GCV", "Folder"));
    }

    /**
     * Returns the new layer's index as count minus one, which holds only while addLayer appends at
     * the end; the assertTrue fails the test if the manager refuses the layer.
     */
    private static int addLayer(String name) {
        DrawSettings layer = new DrawSettings();
        layer.defaultName = name;
        layer.selectedIndex = 0;
        layer.selectedFile = 1;
        assertTrue(LayerManager.getInstance().addLayer(layer));
        return LayerManager.getInstance().getLayerCount() - 1;
    }

    /**
     * A null convertView makes the adapter build a new row each call, so clicks act through that
     * row's listeners and a row must be fetched again to see later changes.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void managerListsLayersTogglesVisibilityAndReorders() {
        // Wells is added right after Roads, so it sits at roads + 1.
        int roads = addLayer("Roads");
        addLayer("Wells");
        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), LayerPageManagerActivity2.class)).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listViewLayerList);
        // One row per layer, preset layers included, so the count comes from the manager rather
        // than a fixed number.
        assertEquals(LayerManager.getInstance().getLayerCount(), list.getAdapter().getCount());
        CheckBox visible = (CheckBox) row(list, roads).findViewById(R.id.checkBoxVisible);
        assertEquals("Roads", visible.getText().toString());
        assertEquals("Wells", ((CheckBox) row(list, roads + 1).findViewById(R.id.checkBoxVisible)).getText().toString());

        // Clicking the row's checkbox is expected to write straight through to the layer's visible
        // flag.
        visible.performClick();
        assertFalse(LayerManager.getInstance().getLayer(roads).visible);

        // Down swaps Roads with the row below; Up on roads + 1, which now holds Roads, swaps it
        // back, so the order returns to where it began.
        row(list, roads).findViewById(R.id.buttonDown).performClick();
        assertEquals("Wells", LayerManager.getInstance().getLayer(roads).defaultName);
        assertEquals("Roads", LayerManager.getInstance().getLayer(roads + 1).defaultName);
        row(list, roads + 1).findViewById(R.id.buttonUp).performClick();
        assertEquals("Roads", LayerManager.getInstance().getLayer(roads).defaultName);
    }

    @Test
    public void configurationScreenChangesTheLayerSymbol() {
        // Symbols are loaded with an empty list before the configuration screen opens.
        SymbolManager.getInstance().initSymbols(RuntimeEnvironment.getApplication(), new String[0]);
        int index = addLayer("Rivers");
        LayerPageManagerActivity2 manager = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.listViewLayerList);
        // Clicking a layer row starts the configuration screen; that intent is reused below so the
        // screen opens on the same layer.
        list.performItemClick(row(list, index), index, index);
        Intent open = shadowOf(manager).getNextStartedActivity();

        LayerPageConfigurationActivity config = Robolectric.buildActivity(LayerPageConfigurationActivity.class, open).setup().get();
        config.findViewById(R.id.LayoutLayerConfigurationSymbol).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(config).getNextStartedActivityForResult();
        // The symbol row asks for a result from a picker and passes symbol type 1 in the extras.
        assertEquals(1, pick.intent.getIntExtra(ControlDataSourceGlobalUtil.symbolTypeKey, -1));

        LayerConfigurationSymbolSelectActivity symbols = Robolectric.buildActivity(LayerConfigurationSymbolSelectActivity.class, pick.intent).setup().get();
        ListView symbolList = (ListView) symbols.findViewById(R.id.listViewTemplateSelectItems);
        // Picking the item at position 2 sets the picker's result, which is handed back to the
        // configuration screen as if the picker had returned; the layer's mode then reads 2.
        symbolList.performItemClick(symbolList.getAdapter().getView(2, null, symbolList), 2, 2);
        shadowOf(config).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(symbols).getResultIntent());

        assertEquals(2, LayerManager.getInstance().getLayer(index).mode);
        boolean labels = LayerManager.getInstance().getLayer(index).enabled;
        // Compared against the value read before the click, so the check holds whatever the flag
        // started as.
        config.findViewById(R.id.layoutLayerConfigurationLabel).performClick(); // the label row flips the flag
        assertEquals(!labels, LayerManager.getInstance().getLayer(index).enabled);
        config.finish();
        // Finishing after a change must set dataIsChangedKey in the result so the manager knows to
        // reload.
        assertTrue(shadowOf(config).getResultIntent().getBooleanExtra(ControlDataSourceGlobalUtil.dataIsChangedKey, false));
    }

    @Test
    public void labelFieldsPickerOpens() {
        LayerConfigurationLabelFieldsSelectActivity picker = Robolectric.buildActivity(LayerConfigurationLabelFieldsSelectActivity.class).setup().get();
        // Opened with no extras, the picker has no fields to list.
        assertEquals(0, ((ListView) picker.findViewById(R.id.listViewTemplateSelectItems)).getAdapter().getCount());
    }

    @Test
    public void managerOpensWithoutItsConfigFolder() {
        // Deletes the config folder's files and then the folder; listFiles returns null if the
        // folder is absent, so this expects setUp's project to have made it.
        File config = new File(ProjectManager.getInstance().getConfigPath());
        for (File f : config.listFiles())
            assertTrue(f.delete());
        assertTrue(config.delete());
        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        assertEquals(LayerManager.getInstance().getLayerCount(), ((ListView) page.findViewById(R.id.listViewLayerList)).getAdapter().getCount());
    }

    @Test
    public void managerClosesWhenItsConfigCannotBeWritten() throws Exception {
        // The page opens while the folder still exists; only then is it replaced by a plain file,
        // so the writes on finish fail.
        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        File config = new File(ProjectManager.getInstance().getConfigPath());
        for (File f : config.listFiles())
            assertTrue(f.delete());
        assertTrue(config.delete());
        assertTrue(config.createNewFile());   // a plain file where the folder was
        page.finish();
        // The page must still finish although its config cannot be saved.
        assertTrue(page.isFinishing());
        // The directory is put back so the project is whole again for later tests.
        assertTrue(config.delete());
        assertTrue(config.mkdirs());
    }

    @Test
    public void folderPickerListsTheLayerFilesOfAFolder() throws Exception {
        File folder = new File(ProjectManager.getInstance().getMapPath(), "parcels");
        assertTrue(new File(folder, "sub").mkdirs());
        for (String name : new String[]{"a.shp", "b.dxf", "notes.txt", "sub/c.Eshp"})
            assertTrue(new File(folder, name).createNewFile());
        FolderLayerSelectActivity picker = Robolectric.buildActivity(FolderLayerSelectActivity.class).setup().get();
        RecyclerView folders = (RecyclerView) picker.findViewById(R.id.rvFile);
        // A RecyclerView makes no child views until it is measured and laid out; without this
        // getChildAt(0) would be null.
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 800);
        // Clicks the first folder row, which the test expects to be the parcels folder it just
        // made.
        folders.getChildAt(0).performClick();
        // Subfolders are searched too: notes.txt is left out, sub/c.Eshp is kept, and the expected
        // string fixes the order the picker gives.
        picker.onClickSelect(null);

        // Idling runs the pending fragment transaction so the import dialog can be found by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) picker.getFragmentManager().findFragmentByTag("FileImportDialog");
        @SuppressWarnings("unchecked")
        ArrayList<String> files = (ArrayList<String>) dialog.getArguments().getSerializable("MultipleTemplateListData");
        assertEquals("[parcels/b.dxf, parcels/a.shp, parcels/sub/c.Eshp]", files.toString());
    }

    @Test
    public void managerImportsAShapefileFromTheMapFolderAndRefusesACorruptOne() throws Exception {
        java.nio.file.Files.write(new File(ProjectManager.getInstance().getMapPath(), "broken.shp").toPath(), "not a shapefile".getBytes());
        com.garnovex.shapefile.ShapeWriter writer = new com.garnovex.shapefile.ShapeWriter(5);
        com.garnovex.shapefile.Shape shape = new com.garnovex.shapefile.Shape(writer.getShapeType());
        // The ring's last point repeats its first, closing the polygon.
        for (double[] p : new double[][]{{500100, 3400000}, {500100, 3400050}, {500200, 3400050}, {500100, 3400000}})
            shape.addPoint(new com.garnovex.shapefile.Point2(p[0], p[1]));
        writer.addShape(shape);
        writer.save(ProjectManager.getInstance().getMapPath() + "/parcel");
        com.garnovex.southshapelib.DbfWriter dbf = new com.garnovex.southshapelib.DbfWriter();
        dbf.open(ProjectManager.getInstance().getMapPath() + "/parcel.dbf");
        dbf.addField("NAME".getBytes(), 4, 0, 20, 8);
        dbf.setValue(0, 0, "Lot 1".getBytes(), 5);
        dbf.close();

        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        page.findViewById(R.id.barInport).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("FileImportDialog");
        @SuppressWarnings("unchecked")
        ArrayList<String> files = (ArrayList<String>) dialog.getArguments().getSerializable("MultipleTemplateListData");
        // Only the two .shp files in the map folder are offered, the broken one included.
        assertEquals(2, files.size());
        assertTrue(files.contains("parcel.shp") && files.contains("broken.shp"));
        int before = LayerManager.getInstance().getLayerCount();

        // Both files are marked selected, so the manager tries each of them.
        page.onMultipleSelected(1, new ArrayList<>(java.util.Arrays.asList(true, true)), files);
        // Polls up to 100 times at 50 ms, about five seconds, for parcel.shp; the extra 200 ms and
        // the idle let the failure toast for broken.shp be posted and shown.
        for (int i = 0; i < 100 && LayerManager.getInstance().findShapeLayer("parcel.shp") == null; i++)
            Thread.sleep(50);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.LayerManagerImportFailed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Only parcel.shp becomes a layer: one added, and broken.shp is not found.
        assertEquals(before + 1, LayerManager.getInstance().getLayerCount());
        assertEquals(null, LayerManager.getInstance().findShapeLayer("broken.shp"));
        // The new layer is appended, so it sits at the old count.
        int last = before;
        assertEquals("parcel.shp", LayerManager.getInstance().getLayer(last).defaultName);
        assertEquals(2, LayerManager.getInstance().getLayer(last).selectedIndex);
        assertEquals(1, LayerManager.getInstance().findShapeLayer("parcel.shp").getShapes().getShapeCount());
    }

    @Test
    public void importedLayerReachesTheListOnTheMainThread() throws Exception {
        com.garnovex.shapefile.ShapeWriter writer = new com.garnovex.shapefile.ShapeWriter(5);
        com.garnovex.shapefile.Shape shape = new com.garnovex.shapefile.Shape(writer.getShapeType());
        for (double[] p : new double[][]{{500100, 3400000}, {500100, 3400050}, {500200, 3400050}, {500100, 3400000}})
            shape.addPoint(new com.garnovex.shapefile.Point2(p[0], p[1]));
        writer.addShape(shape);
        writer.save(ProjectManager.getInstance().getMapPath() + "/lot");
        com.garnovex.southshapelib.DbfWriter dbf = new com.garnovex.southshapelib.DbfWriter();
        dbf.open(ProjectManager.getInstance().getMapPath() + "/lot.dbf");
        dbf.addField("NAME".getBytes(), 4, 0, 20, 8);
        dbf.setValue(0, 0, "Lot 1".getBytes(), 5);
        dbf.close();

        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        final Thread[] titledOn = new Thread[1];
        // Swaps in a TextView that records the thread of every setText, so the test can see where
        // the layer count title is written.
        page.countText = new android.widget.TextView(page) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                titledOn[0] = Thread.currentThread();
                super.setText(text, type);
            }
        };
        // Cleared after the view is built, so only a setText caused by the import is recorded.
        titledOn[0] = null;
        page.onMultipleSelected(1, new ArrayList<>(java.util.Arrays.asList(true)), new ArrayList<>(java.util.Arrays.asList("lot.shp")));
        for (int i = 0; i < 100 && LayerManager.getInstance().findShapeLayer("lot.shp") == null; i++)
            Thread.sleep(50);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fails if the import sets the title from a worker thread, or never sets it, leaving null.
        assertEquals(android.os.Looper.getMainLooper().getThread(), titledOn[0]); // the layer count title is set on the main thread
    }
}
