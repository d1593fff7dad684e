/*
 * Robolectric tests checking that base-map choices made on the layer page reach a SouthMapView
 * through MapHelper.updateMapSource. Each test resets the project state and MapHelper's singleton
 * and writes offline map files into the project's map folder. It then sets the preset names the
 * page lists, selects entries on the page, rebuilds the source and checks the resulting tile
 * provider and source. writeMapsforgeFile builds the smallest mapsforge file that the .map choice
 * can open and render.
 */
package com.garnovex.basiccommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.SouthMapView;
import com.garnovex.layer.LayerPageManagerActivity2;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseMapTest {

    /** A mapsforge .map with one zoom interval (base 14) over a tiny box and no data: every tile is empty. */
    static void writeMapsforgeFile(File file) throws Exception {
        // The header is built in its own buffer so its byte count can be written ahead of it.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(3);                                   // file version
        // The size is 24 for the 20-byte magic plus the 4-byte header length, 72 for this header,
        // and 20 for the tile index, giving 116 in all.
        d.writeLong(24 + 72 + 20);                       // file size
        d.writeLong(1500000000000L);                     // map date
        // The values are microdegrees in the order minLat, minLon, maxLat, maxLon, which makes the
        // box 30.000 to 30.001 latitude and 117.000 to 117.001 longitude.
        for (int micro : new int[]{30000000, 117000000, 30001000, 117001000}) d.writeInt(micro); // box
        d.writeShort(256);                               // tile size
        // This byte is the length prefix of the 8-character "Mercator".
        d.writeByte(8);
        d.writeBytes("Mercator");
        d.writeByte(0);                                  // no optional fields
        d.writeShort(0);                                 // POI tags
        d.writeShort(0);                                 // way tags
        d.writeByte(1);                                  // zoom intervals
        // The interval has base zoom 14 and zooms 0 to 21. Its sub-file starts right after the
        // header, at 24 + 72 = 96, and is 20 bytes long.
        d.writeByte(14); d.writeByte(0); d.writeByte(21); d.writeLong(24 + 72); d.writeLong(20);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(header.size());
            header.writeTo(out);
            // Four index entries of 5 bytes each fill the 20 bytes declared for the sub-file.
            for (int i = 0; i < 4; i++) { out.writeByte(0); out.writeInt(20); } // tile index: all empty
        }
    }

    /** The layer page's base-map choice reaches the map when the main screen rebuilds its source. */
    @Test
    public void baseMapChosenOnTheLayerPageReachesTheMap() throws Exception {
        ProjectJobsTest.restart();
        // Clearing the static instance makes getInstance below build a new helper for this test's
        // page instead of reusing one left from another test.
        java.lang.reflect.Field helper = MapHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        File dir = new File(ProjectManager.getInstance().getMapPath());
        // The single row's provider column, "SurveyArea", is the name later expected from the
        // offline tile source.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "area.sqlite"), null);
        db.execSQL("CREATE TABLE tiles (key INTEGER PRIMARY KEY, provider TEXT, tile BLOB)");
        db.execSQL("INSERT INTO tiles VALUES (?, ?, ?)", new Object[]{1L, "SurveyArea", new byte[]{1}});
        db.close();
        writeMapsforgeFile(new File(dir, "town.map"));

        // The preset names the main screen hands over (MapHelper.initLocalizedStrings) before the layer page opens.
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The list order fixes the indices used by onListItemSelected(1, n): 1 is the first
        // TianDiTu entry and 5 is the offline entry.
        LayerManager.getInstance().setPresetNames(Arrays.asList("OSMMap", app.getString(R.string.tiandituLayer1),
                app.getString(R.string.tiandituLayer2), "GoogleImageMap", "GoogleVectorMap",
                app.getString(R.string.offlineLayer), "GCV", app.getString(R.string.folderLayer)));
        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        MapHelper map = MapHelper.getInstance(page);
        SouthMapView view = new SouthMapView(page, null);

        page.onListItemSelected(1, 1, null); // an online preset: TianDiTu image, with its label layer
        map.updateMapSource(view, page);
        assertEquals("TianDiTuImg", view.getTileProvider().getTileSource().name());

        page.onListItemSelected(1, 5, null); // the offline preset, then a file from the page's list of the map folder
        // Clicking the offline row opens a dialog fragment tagged "dialog". Its "items" argument
        // lists the files in the map folder.
        page.findViewById(R.id.LayoutLayerOfflineMap).performClick();
        // Pending fragment transactions are run now so the dialog can be found synchronously.
        page.getFragmentManager().executePendingTransactions();
        ArrayList<String> files = page.getFragmentManager().findFragmentByTag("dialog").getArguments().getStringArrayList("items");
        // Only the two files written above are in the folder, so index 0 is the SQLite tiles and
        // index 1 is the .map.
        assertEquals("[area.sqlite, town.map]", files.toString());
        page.onListItemSelected(2, 0, files);
        map.updateMapSource(view, page);
        assertTrue(view.getTileProvider() instanceof OfflineTileProvider);
        // The source takes its name from the provider column of the tiles table.
        assertEquals("SurveyArea", view.getTileProvider().getTileSource().name());

        page.onListItemSelected(2, 1, files);
        map.updateMapSource(view, page);
        assertTrue(view.getTileProvider() instanceof MapsForgeTileProvider);
        // The tile requested below is the zoom-14 tile holding the box's centre, (30.0005,
        // 117.0005). A non-null result shows rendering works even though the file has no data.
        MapsForgeTileSource source = (MapsForgeTileSource) view.getTileProvider().getTileSource();
        // a tile drawn with the render theme asset
        long tile = MapTileIndex.getTileIndex(14, MercatorProjection.longitudeToTileX(117.0005, (byte) 14),
                MercatorProjection.latitudeToTileY(30.0005, (byte) 14));
        assertNotNull(source.renderTile(tile));
    }

    /** An offline map named with an underscore before its two zoom levels opens with the larger one as the maximum zoom. */
    @Test
    public void offlineMapNameWithZoomLevelsSetsTheMaxZoom() throws Exception {
        ProjectJobsTest.restart();
        java.lang.reflect.Field helper = MapHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // Only the file name carries the zoom levels 12 and 15. The table content matches the
        // first test.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(ProjectManager.getInstance().getMapPath(), "survey_area_12_15.sqlite"), null);
        db.execSQL("CREATE TABLE tiles (key INTEGER PRIMARY KEY, provider TEXT, tile BLOB)");
        db.execSQL("INSERT INTO tiles VALUES (?, ?, ?)", new Object[]{1L, "SurveyArea", new byte[]{1}});
        db.close();
        android.content.Context app = RuntimeEnvironment.getApplication();
        LayerManager.getInstance().setPresetNames(Arrays.asList("OSMMap", app.getString(R.string.tiandituLayer1),
                app.getString(R.string.tiandituLayer2), "GoogleImageMap", "GoogleVectorMap",
                app.getString(R.string.offlineLayer), "GCV", app.getString(R.string.folderLayer)));
        LayerPageManagerActivity2 page = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        SouthMapView view = new SouthMapView(page, null);
        page.onListItemSelected(1, 5, null);
        page.onListItemSelected(2, 0, new ArrayList<>(Arrays.asList("survey_area_12_15.sqlite")));
        MapHelper.getInstance(page).updateMapSource(view, page);
        // The maximum zoom is the larger of the two levels in the name.
        assertEquals(15.0, view.getMaxZoomLevel(), 0);
    }
}
