/*
 * Robolectric tests of area statistics over shapefile layers. Each test creates a project, writes
 * a polygon shapefile with its .prj and a .dbf holding one CLASS field into the map folder, and
 * registers it through LayerManager.addLayer. It then calls queryLayerFeatures with a DrawPolygon
 * selection and checks the per-class rows and the closing Total row. One layer is in grid metres,
 * one is in degrees with area reported in hectares, and a third test reopens an SVG layer after a
 * failed load.
 */
package com.garnovex.areajoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.Vertex;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.shapefile.Point2;
import com.garnovex.shapefile.Shape;
import com.garnovex.shapefile.ShapeWriter;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southshapelib.DbfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** A polygon shapefile added as a layer: the area of its features under a polygon, per class. */
@RunWith(RobolectricTestRunner.class)
public class AreaStatisticsTest {

    @Test
    public void polygonShapefileLoadedAsALayerShowsItsAreaPerClass() throws Exception {
        ProjectJobsTest.restart();
        ProjectManager.getInstance().createProject("A1", "DefaultTemplet2_en.gdd", "beijing54_114.sys", "2026-01-01 00:00:00", "Admin", "");
        new File(ProjectManager.getInstance().getMapPath()).mkdirs();
        // The .prj and .dbf are written next to the shapes under this same base name.
        String base = ProjectManager.getInstance().getMapPath() + "/parcels";
        // east, north boxes: field 10x10 (class A), field 20x10 (class B), field 10x10 (class A)
        double[][] boxes = {{500000, 3400000, 10, 10}, {500010, 3400000, 20, 10}, {500030, 3400000, 10, 10}};
        String[] classes = {"A", "B", "A"};
        ShapeWriter writer = new ShapeWriter(5);
        for (double[] b : boxes) {
            Shape shape = new Shape(writer.getShapeType());
            // The ring is closed and runs clockwise in east/north. For the first box it goes
            // (500000,3400000), (500000,3400010), (500010,3400010), (500010,3400000) and back to
            // the start.
            double[][] ring = {{b[0], b[1]}, {b[0], b[1] + b[3]}, {b[0] + b[2], b[1] + b[3]}, {b[0] + b[2], b[1]}, {b[0], b[1]}};
            for (double[] p : ring)
                shape.addPoint(new Point2(p[0], p[1]));
            writer.addShape(shape);
        }
        writer.save(base);
        // This is a Transverse Mercator grid on central meridian 114 with false easting 500000,
        // scale 1 and metre units. The box coordinates are therefore read as metres, with easting
        // 500000 lying on the central meridian.
        java.nio.file.Files.write(new File(base + ".prj").toPath(), ("PROJCS[\"GK_CM_114E\",GEOGCS[\"GCS_Beijing_1954\",DATUM[\"D_Beijing_1954\","
                + "SPHEROID[\"Krasovsky_1940\",6378245.0,298.3]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",114.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]").getBytes());
        DbfWriter dbf = new DbfWriter();
        dbf.open(base + ".dbf");
        dbf.addField("CLASS".getBytes(), 5, 0, 10, 0);
        for (int i = 0; i < classes.length; i++)
            dbf.setValue(i, 0, classes[i].getBytes(), 1);
        dbf.close();

        DrawSettings layer = new DrawSettings();
        layer.selectedIndex = 2;
        layer.defaultName = "parcels.shp";
        assertTrue(LayerManager.getInstance().addLayer(layer));
        // The registered name is what StatisticsAnalysisActivity offers in its layer list.
        assertTrue(LayerManager.getInstance().collectShapeLayerNames().contains("parcels.shp"));

        // the selection covers all three fields with a 500 m margin (layer vertices: x north, y east)
        DrawPolygon selection = new DrawPolygon(-1);
        // The corners are given as {north, east}, spanning 1000 m each way, so the selection
        // covers 1,000,000 m².
        double[][] corners = {{3399500, 499500}, {3400500, 499500}, {3400500, 500500}, {3399500, 500500}, {3399500, 499500}};
        for (double[] c : corners) {
            Vertex v = new Vertex();
            v.x = c[0];
            v.y = c[1];
            selection.addVertex(v);
        }
        ArrayList<SummaryTable.SummaryRow> rows = LayerManager.getInstance().queryLayerFeatures("parcels.shp", selection, 0);
        // Two distinct classes give two rows, followed by Total.
        assertEquals(3, rows.size());
        // trim allows for padding in the stored text.
        assertEquals("A", rows.get(0).name.trim());
        assertEquals(2, rows.get(0).count);
        // Class A sums the two 10x10 boxes: 100 + 100 = 200 m².
        assertEquals(200.0, rows.get(0).sum, 1e-6);
        assertEquals("B", rows.get(1).name.trim());
        assertEquals(200.0, rows.get(1).sum, 1e-6);
        assertEquals("Total", rows.get(2).name);
        assertEquals(400.0, rows.get(2).sum, 1e-6);
        // Percent is 400 / 1,000,000 * 100 = 0.04.
        assertEquals(0.04, rows.get(2).percent, 0.0004); // of the 1 km square
    }

    @Test
    public void layerInDegreesGivesItsAreaInTheChosenUnit() throws Exception {
        ProjectJobsTest.restart();
        ProjectManager pm = ProjectManager.getInstance();
        pm.createProject("A3", "DefaultTemplet2_en.gdd", "beijing54_114.sys", "2026-01-01 00:00:00", "Admin", "");
        new File(pm.getMapPath()).mkdirs();
        String base = pm.getMapPath() + "/fields";
        ShapeWriter writer = new ShapeWriter(5);
        Shape shape = new Shape(writer.getShapeType());
        // The field is 0.001 degree on each side, at longitude 114 and latitude 30.
        double[][] field = {{114.0, 30.0}, {114.0, 30.001}, {114.001, 30.001}, {114.001, 30.0}, {114.0, 30.0}};   // longitude, latitude
        for (double[] p : field)
            shape.addPoint(new Point2(p[0], p[1]));
        writer.addShape(shape);
        writer.save(base);
        // This .prj is geographic, in degrees, so the layer's vertices must be projected into the
        // project grid before any area is measured.
        java.nio.file.Files.write(new File(base + ".prj").toPath(), ("GEOGCS[\"GCS_Beijing_1954\",DATUM[\"D_Beijing_1954\",SPHEROID[\"Krasovsky_1940\",6378245.0,298.3]],"
                + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]").getBytes());
        DbfWriter dbf = new DbfWriter();
        dbf.open(base + ".dbf");
        dbf.addField("CLASS".getBytes(), 5, 0, 10, 0);
        dbf.setValue(0, 0, "A".getBytes(), 1);
        dbf.close();
        DrawSettings layer = new DrawSettings();
        layer.selectedIndex = 2;
        layer.defaultName = "fields.shp";
        assertTrue(LayerManager.getInstance().addLayer(layer));
        com.garnovex.basiccommon.BasicConfig.getInstance(null).setUnitArea(1);   // hectares

        // The selection is 0.003 degree on each side, leaving a 0.001 degree margin around the
        // field.
        double[][] around = {{113.999, 29.999}, {113.999, 30.002}, {114.002, 30.002}, {114.002, 29.999}, {113.999, 29.999}};
        DrawPolygon selection = new DrawPolygon(-1);
        for (double[] c : around) {
            double[] n = new double[1], e = new double[1], h = new double[1];
            // geodeticToGrid takes latitude before longitude, hence c[1] before c[0]. Its north
            // and east outputs fill the vertex's x and y.
            pm.getCoordTransform().geodeticToGrid(c[1], c[0], 0, n, e, h);
            Vertex v = new Vertex();
            v.x = n[0];
            v.y = e[0];
            selection.addVertex(v);
        }
        ArrayList<SummaryTable.SummaryRow> rows = LayerManager.getInstance().queryLayerFeatures("fields.shp", selection, 0);
        // The expected areas come from the same projection instead of fixed constants, so the test
        // holds whatever the grid's scale.
        double fieldArea = gridArea(pm, field), selectionArea = gridArea(pm, around);
        assertEquals("Total", rows.get(1).name);
        // With the area unit set to hectares, the square metres are divided by 10000. rows.get(1)
        // is Total because a single class A row precedes it.
        assertEquals(fieldArea / 10000, rows.get(1).sum, 1e-5);
        // The field covers about one ninth of the selection, so this is close to 11.1 percent.
        assertEquals(fieldArea / selectionArea * 100, rows.get(1).percent, 1e-3);
    }

    /**
     * Projects each ring point to the grid and applies the shoelace formula.
     */
    private static double gridArea(ProjectManager pm, double[][] ring) {
        double area = 0, n0 = 0, e0 = 0;
        for (int i = 0; i < ring.length; i++) {
            double[] n = new double[1], e = new double[1], h = new double[1];
            pm.getCoordTransform().geodeticToGrid(ring[i][1], ring[i][0], 0, n, e, h);
            // Each step adds the cross term of the previous and current point. Because the ring
            // repeats its first point at the end, the closing edge is included.
            if (i > 0) area += (n0 * e[0] - n[0] * e0) / 2;
            n0 = n[0];
            e0 = e[0];
        }
        // The sign depends on the ring's direction, so only the magnitude is returned.
        return Math.abs(area);
    }

    @Test
    public void layerFileIsReopenedAfterAnotherFailedToLoad() throws Exception {
        ProjectJobsTest.restart();
        ProjectManager pm = ProjectManager.getInstance();
        pm.createProject("A2", "DefaultTemplet2_en.gdd", "beijing54_114.sys", "2026-01-01 00:00:00", "Admin", "");
        new File(pm.getMapPath()).mkdirs();
        DicSvgFile dic = new DicSvgFile();
        assertTrue(dic.load(pm.getDicPath() + "/DefaultTemplet2_en.gdd"));
        new SvgDocument().create(pm.getMapPath() + "/a.svg", dic, 0, "");

        // The load of missing.svg in between must not stop the manager from opening a.svg again.
        // The entity count shows the reloaded document was read from the file.
        SvgLayerManager layer = new SvgLayerManager();
        assertTrue(layer.load("a.svg"));
        assertFalse(layer.load("missing.svg"));
        assertTrue(layer.load("a.svg"));
        assertEquals(3, layer.getDocument().getEntityCount());
    }
}
