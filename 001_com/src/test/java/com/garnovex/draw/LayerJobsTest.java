/*
 * Builds a fresh project in the UTM 50N grid, writes layer files into its map folder and adds them
 * through LayerManager as the layer list does. It then checks drawing, hit testing and the info
 * screen. setUp resets the project, symbols and preset names, and sets a 400×400 viewport at scale
 * 1, so the map centre is pixel (200, 200) and each one-pixel hit box probes that centre.
 * writeParcel and the inline KMZ writers supply the files, and addScanned registers them. draw
 * renders one layer into a Recorder canvas that logs fills and labels, and shapeInfoRows reads the
 * info screen filled by the last hit. The error cases show unreadable files being refused without
 * changing the layer count.
 */
package com.garnovex.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.layer.LayerConfigurationColorSelectActivity;
import com.garnovex.layer.LayerPageConfigurationActivity;
import com.garnovex.layer.LayerPageManagerActivity2;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.shapefile.Point2;
import com.garnovex.shapefile.Shape;
import com.garnovex.shapefile.ShapeWriter;
import com.garnovex.southshapelib.DbfWriter;
import com.garnovex.surface.ShapeInfoManagerPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Layers the user adds to the map (project in WGS84 UTM 50N): shapefile, KMZ, their drawing and attributes. */
@RunWith(RobolectricTestRunner.class)
public class LayerJobsTest {
    /**
     * WKT written as the parcel's .prj: transverse Mercator on central meridian 117 with a false
     * easting of 500000 m, so an easting of 500100 lies 100 m east of that meridian.
     */
    static final String UTM50N = "PROJCS[\"UTM50N\",GEOGCS[\"WGS84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Transverse_Mercator\"],"
            + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",117.0],"
            + "PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
    String mapPath;

    @Before
    public void setUp() throws Exception {
        // Resets the shared singletons and creates the project before ProjectManager is asked for
        // its map path.
        ProjectJobsTest.restart();
        ProjectJobsTest.createProject("Layers", "WGS84_UTM50N.sys");
        mapPath = ProjectManager.getInstance().getMapPath();
        // Symbols are initialised before any layer is drawn, because drawing and the assertions
        // look symbols up by index through getPolygonSymbol and getTextSymbol.
        SymbolManager.getInstance().initSymbols(RuntimeEnvironment.getApplication(), new String[0]);
        LayerManager.getInstance().setPresetNames(java.util.Arrays.asList(
                "OSMMap", "TianDiTu image", "TianDiTu vector", "GoogleImageMap", "GoogleVectorMap", "Offline map", "GCV", "Folder"));
        // 400×400 bounds put the screen centre at (200, 200), and scale 1.0 makes one pixel one
        // map unit, so offsets from the centre in pixels equal offsets in metres.
        MapViewport.getInstance().setBounds(new Rect(0, 0, 400, 400));
        MapViewport.getInstance().setScale(1.0);
    }

    /** A 100 m square polygon named "Lot 1" with its corner at (east, north); a .prj only when given. */
    void writeParcel(String name, double east, double north, double size, String prj) throws Exception {
        ShapeWriter writer = new ShapeWriter(5);
        Shape shape = new Shape(writer.getShapeType());
        // Corners run over the unit square and back to the start, scaled by size. For example,
        // east 500100, north 3400000 and size 100 give a ring from (500100, 3400000) to (500200,
        // 3400100), closed by repeating the first point.
        for (double[] p : new double[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}, {0, 0}})
            shape.addPoint(new Point2(east + p[0] * size, north + p[1] * size));
        writer.addShape(shape);
        // save takes the path without a suffix and the layer is later found as name + ".shp",
        // while the table is opened with its .dbf suffix given explicitly.
        writer.save(mapPath + "/" + name);
        DbfWriter dbf = new DbfWriter();
        dbf.open(mapPath + "/" + name + ".dbf");
        dbf.addField("NAME".getBytes(), 4, 0, 20, 0);
        // One record holds "Lot 1" in field 0; 5 is the byte length of that text.
        dbf.setValue(0, 0, "Lot 1".getBytes(), 5);
        dbf.close();
        // With prj null no .prj is written; layerFileErrors uses this case for the
        // longitude/latitude fallback.
        if (prj != null)
            Files.write(new File(mapPath, name + ".prj").toPath(), prj.getBytes());
    }

    /** Adds the file as the layer list's import does: the entry that scanLayerFiles found for it. */
    static DrawSettings addScanned(String file) {
        // Matches on defaultName, the bare file name such as "parcel.shp", and adds and returns
        // the first match, so a test can go on editing that same DrawSettings.
        for (DrawSettings layer : LayerManager.getInstance().scanLayerFiles())
            if (layer.defaultName.equals(file)) {
                assertTrue(LayerManager.getInstance().addLayer(layer));
                return layer;
            }
        // Reached only when no scanned entry carries the name.
        throw new AssertionError(file + " not listed");
    }

    /** What a layer draws: fill colours of its paths and its labels with their colours. */
    static class Recorder extends Canvas {
        final List<Integer> fills = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        Recorder() { super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)); }
        @Override public void drawPath(Path path, Paint paint) {
            // Paths drawn with FILL or FILL_AND_STROKE count as fills and stroke-only outlines are
            // ignored, so a single polygon gives exactly one entry.
            if (paint.getStyle() != Paint.Style.STROKE) fills.add(paint.getColor());
        }
        @Override public void drawText(String text, float x, float y, Paint paint) {
            // Text and colour are joined as text@hex so one contains() check can test both.
            labels.add(text + "@" + Integer.toHexString(paint.getColor()));
        }
    }

    /**
     * Draws one named layer through its shape-layer object with the given settings; this happens
     * outside the manager's own render loop, so the flag is raised by hand first.
     */
    static Recorder draw(String file, DrawSettings layer) {
        LayerManager.renderInProgress = true; // set while the manager renders its layers
        Recorder canvas = new Recorder();
        LayerManager.getInstance().findShapeLayer(file).draw(canvas, layer);
        return canvas;
    }

    /**
     * Depth-first walk that adds the text of every TextView under view in layout order, and
     * returns out so the caller can use the result directly.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The shape-info screen as the main screen opens it after a hit: its rows' texts (field, value). */
    static List<String> shapeInfoRows() {
        // Built with a plain intent and no extras, so the rows can only come from what the last
        // LayerManager hit test stored.
        ShapeInfoManagerPageActivity info = Robolectric.buildActivity(ShapeInfoManagerPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShapeInfoManagerPageActivity.class)).setup().get();
        ListView rows = (ListView) info.findViewById(R.id.listViewCommonFeatureItems);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            texts(rows.getAdapter().getView(i, null, rows), out);
        return out;
    }

    @Test
    public void shapefileLayerIsDrawnFollowsItsSymbolAndColourAndShowsItsAttributesAfterATap() throws Exception {
        writeParcel("parcel", 500100, 3400000, 100, UTM50N);
        DrawSettings layer = addScanned("parcel.shp");
        layer.enabled = true; // labels on, field 0
        // North 3400050, east 500150 is the parcel's middle, so it sits at pixel (200, 200) and
        // the whole 100 m square fits on the 400 px screen.
        MapViewport.getInstance().setCenter(3400050, 500150, true);

        Recorder drawn = draw("parcel.shp", layer);
        // One polygon gives one filled path, coloured with the fill of the polygon symbol at index
        // layer.mode.
        assertEquals(1, drawn.fills.size());
        assertEquals(((PolygonSymbol) SymbolManager.getInstance().getPolygonSymbol(layer.mode)).fillColor, (int) drawn.fills.get(0));
        layer.mode = 3; // the symbol the configuration screen stores
        assertEquals(((PolygonSymbol) SymbolManager.getInstance().getPolygonSymbol(3)).fillColor, (int) draw("parcel.shp", layer).fills.get(0));

        // Label colour: the configuration screen's colour list.
        int index = LayerManager.getInstance().getLayerCount() - 1;
        LayerPageManagerActivity2 manager = Robolectric.buildActivity(LayerPageManagerActivity2.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.listViewLayerList);
        // Tapping the row starts the configuration screen, which is then built from the intent the
        // manager started.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        LayerPageConfigurationActivity config = Robolectric.buildActivity(LayerPageConfigurationActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.layoutLabelColor).performClick();
        // The label-colour row opens the colour list for a result; row 2 is picked and that
        // screen's result intent is handed back to the configuration screen.
        Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
        LayerConfigurationColorSelectActivity colours = Robolectric.buildActivity(LayerConfigurationColorSelectActivity.class, pick).setup().get();
        ListView colourList = (ListView) colours.findViewById(R.id.listViewTemplateSelectItems);
        colourList.performItemClick(colourList.getAdapter().getView(2, null, colourList), 2, 2);
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, shadowOf(colours).getResultIntent());
        config.finish();
        // After the configuration screen finishes, the layer read back from the manager carries
        // the picked index 2 in offset.
        layer = LayerManager.getInstance().getLayer(index);
        assertEquals(2, layer.offset);
        // The label must be drawn in text symbol 2's colour, formatted the way Recorder formats
        // it.
        String colour = Integer.toHexString(SymbolManager.getInstance().getTextSymbol(2).color);
        assertTrue(draw("parcel.shp", layer).labels.contains("Lot 1@" + colour));

        // A tap inside the parcel (the main screen's 1 px box), then the shape-info screen.
        assertTrue(LayerManager.getInstance().hitTest("parcel.shp", -1, new PointF(200, 200), new PointF(201, 201)));
        // Exactly one shape is hit, and the info screen then lists the NAME field with its value.
        assertEquals(1, LayerManager.getInstance().getShapeHitCount());
        assertTrue(shapeInfoRows().containsAll(java.util.Arrays.asList("NAME", "Lot 1")));
        // (380, 20) is 180 px right of and above the centre, 180 m at scale 1, beyond the parcel's
        // 50 m half-width, so nothing is hit.
        assertFalse(LayerManager.getInstance().hitTest("parcel.shp", -1, new PointF(380, 20), new PointF(381, 21)));
    }

    @Test
    public void kmzFileIsAddedAsALayerAndItsPlacemarkShowsAfterATap() throws Exception {
        // The archive holds one doc.kml with a Point placemark at longitude 117.001, latitude
        // 30.0, height 12, plus a two-vertex LineString. try-with-resources closes the zip, so the
        // file is complete before it is scanned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mapPath, "wells.kmz")))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n"
                    + "<Placemark>\n <name>Well 7</name>\n <Point>\n  <coordinates>117.001,30.0,12</coordinates>\n </Point>\n</Placemark>\n"
                    + "<Placemark>\n <name>Road</name>\n <LineString>\n  <coordinates>117.0,30.0,0 117.002,30.001,0</coordinates>\n </LineString>\n</Placemark>\n"
                    + "</Document>\n</kml>\n").getBytes("UTF-8"));
        }
        // A map view is set on the manager before the KMZ is added; the shapefile tests add their
        // layers without one.
        LayerManager.getInstance().setMapView(new SouthMapView(RuntimeEnvironment.getApplication(), null));
        DrawSettings layer = addScanned("wells.kmz");
        // The LineString placemark does not count, so two placemarks give 1.
        assertEquals(1, layer.selectedFile); // its point count

        double[] n = new double[1], e = new double[1], h = new double[1];
        // KML lists longitude first, while geodeticToGrid takes latitude, longitude and height and
        // fills grid north, east and height through the one-element arrays.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30.0, 117.001, 12, n, e, h);
        MapViewport.getInstance().setCenter(n[0], e[0], true);
        assertTrue(LayerManager.getInstance().hitTest("wells.kmz", -1, new PointF(200, 200), new PointF(201, 201)));
        // The hit counts as a point hit, and the info rows show the placemark's name with the
        // latitude and longitude as written.
        assertEquals(1, LayerManager.getInstance().getPointHitCount());
        List<String> rows = shapeInfoRows();
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Name", "Well 7", "30.0", "117.001")));
    }

    @Test
    public void kmzWithIndentedCoordinatesKeepsItsPoint() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mapPath, "well.kmz")))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            // Same point, but the coordinate tuple sits on its own indented line; the whitespace
            // and line breaks inside coordinates must not lose it.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n"
                    + "<Placemark>\n <name>Well 8</name>\n <Point>\n  <coordinates>\n   117.001,30.0,12\n  </coordinates>\n </Point>\n</Placemark>\n"
                    + "</Document>\n</kml>\n").getBytes("UTF-8"));
        }
        LayerManager.getInstance().setMapView(new SouthMapView(RuntimeEnvironment.getApplication(), null));
        assertEquals(1, addScanned("well.kmz").selectedFile);
        double[] n = new double[1], e = new double[1], h = new double[1];
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30.0, 117.001, 12, n, e, h);
        MapViewport.getInstance().setCenter(n[0], e[0], true);
        assertTrue(LayerManager.getInstance().hitTest("well.kmz", -1, new PointF(200, 200), new PointF(201, 201)));
    }

    @Test
    public void tapNearAPointOfAGeographicShapefileMovesThePickOntoIt() throws Exception {
        // A single point at longitude 117.0005, latitude 30.0005 with no .prj, so it is read as
        // geographic and projected into the grid.
        ShapeWriter writer = new ShapeWriter(1);
        Shape shape = new Shape(writer.getShapeType());
        shape.addPoint(new Point2(117.0005, 30.0005));
        writer.addShape(shape);
        writer.save(mapPath + "/well");
        DbfWriter dbf = new DbfWriter();
        dbf.open(mapPath + "/well.dbf");
        dbf.addField("NAME".getBytes(), 4, 0, 20, 0);
        dbf.setValue(0, 0, "W1".getBytes(), 2);
        dbf.close();
        addScanned("well.shp");
        double[] n = new double[1], e = new double[1], h = new double[1];
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30.0005, 117.0005, 0, n, e, h);
        MapViewport.getInstance().setCenter(n[0], e[0], true);
        PointF from = new PointF(195, 195);
        assertTrue(LayerManager.getInstance().hitTest("well.shp", -1, from, new PointF(196, 196)));
        // The box starts 5 px up and left of the centre, where the point lies, and hitTest must
        // move from onto the point, (200, 200) within 1 px.
        assertEquals(200, from.x, 1);
        assertEquals(200, from.y, 1);
    }

    @Test
    public void layerFileErrors() throws Exception {
        // Without a .prj the coordinates are read as longitude/latitude and projected into the project's grid.
        writeParcel("noprj", 117.0, 30.0, 0.001, null);
        addScanned("noprj.shp");
        double[] n = new double[1], e = new double[1], h = new double[1];
        // The noprj square spans 117.0 to 117.001 east and 30.0 to 30.001 north, so (30.0005,
        // 117.0005) is its middle.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30.0005, 117.0005, 0, n, e, h);
        MapViewport.getInstance().setCenter(n[0], e[0], true);
        assertTrue(LayerManager.getInstance().hitTest("noprj.shp", -1, new PointF(200, 200), new PointF(201, 201)));

        // A shapefile cut short after its header is refused, and nothing is added.
        writeParcel("cut", 500100, 3400000, 100, UTM50N);
        byte[] whole = Files.readAllBytes(new File(mapPath, "cut.shp").toPath());
        // 120 bytes keep the shapefile format's 100-byte main header and only part of the first
        // record.
        Files.write(new File(mapPath, "cut.shp").toPath(), java.util.Arrays.copyOf(whole, 120));
        // The count is taken after noprj was added, so each refusal must leave it unchanged.
        int before = LayerManager.getInstance().getLayerCount();
        // Built by hand instead of through addScanned, so the false from addLayer is seen
        // directly.
        DrawSettings cut = new DrawSettings();
        cut.defaultName = "cut.shp";
        cut.selectedIndex = 2;
        assertFalse(LayerManager.getInstance().addLayer(cut));
        assertEquals(before, LayerManager.getInstance().getLayerCount());

        // A DWG file: the CAD library cannot read it, so the layer is refused too.
        Files.write(new File(mapPath, "plan.dwg").toPath(), "AC1027".getBytes());
        DrawSettings dwg = new DrawSettings();
        dwg.defaultName = "plan.dwg";
        dwg.selectedIndex = 3;
        assertFalse(LayerManager.getInstance().addLayer(dwg));
        assertEquals(before, LayerManager.getInstance().getLayerCount());
    }
}
