/*
 * Creates a project, draws polygon features on its layer 2 with FeatureEditor and exports them
 * through DataExporter, either from the SurfaceManagerPageExport screen or directly. The output
 * files in the project's export folder are then read back. newProject resets the singletons and
 * copies the default template, vertex builds points with matching grid and geographic values, and
 * exported finds the single file with a suffix. Other tests check the DXF label text, the return
 * value when the export folder cannot be made, and Lambert parameters in the .prj WKT.
 */
package com.garnovex.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;
import com.garnovex.register.RegistrationManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southshapelib.ShapeFile;
import com.garnovex.surface.SurfaceManagerPageExport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/** A polygon drawn with its attributes, exported from the feature manager's export screen to Export/. */
@RunWith(RobolectricTestRunner.class)
public class FeatureExportTest {

    public static ProjectManager newProject(String name) throws Exception {
        // Clears the singletons so each project starts from fresh managers, then recreates the
        // config and registration objects with the test application.
        com.garnovex.gistar.MainScreenTest.dropSingletons();
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        RegistrationManager.getInstance(RuntimeEnvironment.getApplication());
        ProjectManager pm = ProjectManager.getInstance();
        // The template is copied from assets into the dictionary folder, replacing any earlier
        // copy, before createProject names it.
        File dic = new File(pm.getDicPath(), "DefaultTemplet2_en.gdd");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Dic/DefaultTemplet2_en.gdd")) {
            Files.copy(in, dic.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The nanoTime suffix keeps project names distinct between tests.
        name = name + System.nanoTime();
        // createProject must return 0 for the project to be usable.
        assertEquals(0, pm.createProject(name, dic.getName(), "none.sys", "2026-12-15", "op", ""));
        return pm;
    }

    private static PointRecord vertex(double north, double east) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(east);
        // Geographic values follow from the grid ones at 1e-5 degrees a metre; for example, east
        // 300 gives longitude 121.003, the text the KML check looks for.
        p.setLatitude(31 + north / 1e5);
        p.setLongitude(121 + east / 1e5);
        return p;
    }

    private static File exported(ProjectManager pm, String suffix) {
        // Fails with the listing when no file or several files end with the suffix.
        File[] files = new File(pm.getExportPath()).listFiles((d, n) -> n.endsWith(suffix));
        assertEquals(Arrays.toString(files), 1, files.length);
        return files[0];
    }

    /** The feature manager's export screen for the polygon layer, with the type chosen last time. */
    private static void exportScreen(int type, String name) {
        // The export type comes from the stored setting, as if it had been chosen last time; type
        // 1 gives a .shp below and type 3 a .kml.
        BasicConfig.getInstance(RuntimeEnvironment.getApplication()).setSurfaceExportSelectIndex(type);
        Bundle data = new Bundle();
        // One field, selected, for entity 2, the layer the features are created on.
        data.putSerializable("SurfaceFeatureExportFieldSelectedArray", new ArrayList<>(Arrays.asList(true)));
        data.putSerializable("SurfaceFeatureExportEntity", (Integer) 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurfaceManagerPageExport.class).putExtra("data", data);
        Activity screen = Robolectric.buildActivity(SurfaceManagerPageExport.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editTextSurfaceExportFileName)).setText(name);
        screen.findViewById(R.id.btnSurfaceExportSure).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void polygonGoesToShapefileAndKml() throws Exception {
        ProjectManager pm = newProject("parcels");
        FeatureEditor editor = FeatureEditor.getInstance();
        // The five attribute values fill the new feature's fields in order, with "A1" first; a
        // negative return means it was not created.
        assertTrue(editor.createFeature(2, Arrays.asList("A1", "Field", "7", "1", "10:00:00")) >= 0);
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
            assertTrue(editor.insertNext(vertex(p[0], p[1])));
        // Three vertices and a close make the ring the shapefile stores as 4 points, the first
        // repeated at the end.
        assertTrue(editor.closeFeature());

        DataExporter.getInstance().initFormats(new String[0]);
        exportScreen(1, "parcels");
        String base = exported(pm, ".shp").getPath().replace(".shp", "");
        PolygonShape shape = (PolygonShape) new ShapeFileReader(new FileInputStream(base + ".shp")).next();
        PointData[] ring = shape.getPointsOfPart(0);
        assertEquals(4, ring.length);
        // Shapefile X is easting and Y is northing, so the vertex at north 150, east 300 appears
        // as (300, 150).
        assertEquals(ring[0].getX(), ring[3].getX(), 0);
        assertTrue(Arrays.stream(ring).anyMatch(v -> v.getX() == 300 && v.getY() == 150));
        String prj = new String(Files.readAllBytes(new File(base + ".prj").toPath()), "UTF-8");
        assertTrue(prj, prj.startsWith("GEOGCS[") || prj.startsWith("PROJCS["));
        ShapeFile table = new ShapeFile();
        assertTrue(table.load(base + ".dbf"));
        // First field of the first record, the "A1" attribute, decoded as GB2312 and trimmed of
        // dbf padding.
        assertEquals("A1", new String(table.getStringBytes(0, 0), "GB2312").trim());

        exportScreen(3, "parcels");
        String kml = new String(Files.readAllBytes(exported(pm, ".kml").toPath()), "UTF-8");
        assertTrue(kml, kml.contains("<name>A1</name>") && kml.contains("<Polygon>"));
        assertTrue(kml, kml.contains("121.003"));
    }

    @Test
    public void dxfLabelsCarryEachFeaturesOwnText() throws Exception {
        ProjectManager pm = newProject("plan");
        FeatureEditor editor = FeatureEditor.getInstance();
        // Two features that differ only in their second attribute, so each label's text can be
        // told apart.
        for (String use : new String[]{"Field", "Road"}) {
            assertTrue(editor.createFeature(2, Arrays.asList("A1", use, "7", "1", "10:00:00")) >= 0);
            for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
                assertTrue(editor.insertNext(vertex(p[0], p[1])));
            assertTrue(editor.closeFeature());
        }
        BasicConfig.getInstance(null).setCustomEnabled(1); // all layers into one DXF
        DataExporter.getInstance().initFormats(new String[0]);
        assertEquals(0, DataExporter.getInstance().export(2, "plan", 2, null));
        String dxf = new String(Files.readAllBytes(exported(pm, ".dxf").toPath()), "GB2312");
        // Each feature's label ends with its own second attribute, so both ",Field" and ",Road"
        // lines appear, each ending in CRLF.
        assertTrue(dxf, dxf.contains(",Field\r\n") && dxf.contains(",Road\r\n"));
    }

    @Test
    public void dxfIntoAnExportFolderThatCannotBeMadeFails() throws Exception {
        ProjectManager pm = newProject("plan2");
        FeatureEditor editor = FeatureEditor.getInstance();
        assertTrue(editor.createFeature(2, Arrays.asList("A1", "Field", "7", "1", "10:00:00")) >= 0);
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
            assertTrue(editor.insertNext(vertex(p[0], p[1])));
        assertTrue(editor.closeFeature());
        File export = new File(pm.getExportPath());
        // delete works because a fresh project's export folder is empty, and the plain file that
        // replaces it keeps the folder from being made again.
        assertTrue(export.delete() && export.createNewFile());   // a plain file where the folder was
        DataExporter.getInstance().initFormats(new String[0]);
        // The same call that returns 0 in the DXF test must return 2 here.
        assertEquals(2, DataExporter.getInstance().export(2, "plan2", 2, null));
    }

    @Test
    public void lambertPrjCarriesItsParameters() throws Exception {
        ProjectManager pm = newProject("lcc");
        CoordinateSystemParameter2 sp = ProjectState.getInstance().getCoordinateSystemParameter();
        LambertParams lcc = sp.getProjectionParameter().getLambertParameter();
        // Per the assertions, param0 becomes central_meridian 3 and param6 becomes
        // standard_parallel_2 49 in the WKT; setParams writes the values back before the type is
        // switched.
        lcc.setParam0(3);
        lcc.setParam5(44);
        lcc.setParam6(49);
        sp.getProjectionParameter().setParams(lcc);
        sp.setProjectType(ProjectType.PT_LAMBERT_DUAL_LAT);
        File prj = new File(pm.getExportPath(), "lcc.prj");
        assertTrue(DataExporter.getInstance().saveProjectionFile(prj.getPath()));
        String wkt = new String(Files.readAllBytes(prj.toPath()), "UTF-8");
        assertTrue(wkt, wkt.startsWith("PROJCS[") && wkt.contains("PARAMETER[\"central_meridian\",3.0]")
                && wkt.contains("PARAMETER[\"standard_parallel_2\",49.0]"));
    }
}
