/*
 * Checks SvgDocument, the per-project data file, against dictionaries from DicSvgFile. The tests
 * cover creating a file from the shipped template, saving and reopening a point, a line and a
 * polygon with attributes, and failure cases. Values are staged with clearRecords and
 * addRecordName in field order, then a feature is made with appendRecord or getPointIndex.
 * Vertices are stored with addPoint and tied to a layer and feature through SvgRecord links, and
 * commit or finishFeature writes them. Each test reopens the file in a fresh SvgDocument so that
 * results come from disk. Per-layer .einf bounds files sit beside the data file, named by the base
 * name plus the layer number.
 */
package com.garnovex.southcxxlib.dicsvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.southshapelib.ShapeFileReader2;
import com.garnovex.southshapelib.ShapeRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The store's jobs, in the call sequences of ProjectManager.createProject, PointLayerManager
 * (initDictionary, loadDictionary, savePoint) and FeatureEditor (createFeature, addVertex,
 * commit). Those classes do not compile yet (they wait for the map, curve and shapefile areas),
 * so the sequences are replayed here against the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SvgDocumentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shipped template, copied as GIStarMainActivity copies the Dic assets. */
    private DicSvgFile template() throws Exception {
        // The asset is copied into the temp folder so that DicSvgFile loads it from a file path.
        File file = new File(tmp.getRoot(), "DefaultTemplet2_en.gdd");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Dic/DefaultTemplet2_en.gdd")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DicSvgFile dic = new DicSvgFile();
        assertTrue(dic.load(file.getPath()));
        return dic;
    }

    private static PointRecord point(double north, double east, float height) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(east);
        p.setHeight(height);
        return p;
    }

    @Test
    public void newProjectGetsDictionaryAndEmptyDataFile() throws Exception {
        DicSvgFile dic = template();
        // The template defines three layers, and the created data file gets one entity per layer.
        assertEquals(3, dic.getLayerCount());
        String path = tmp.getRoot() + "/default.svg";
        // The last argument is the machine id, empty here; errorPaths passes M1 there to lock a
        // file to a machine.
        assertEquals(SVGFileError.SVG_FILE_SUCCEED.getValue(), new SvgDocument().create(path, dic, 0, ""));

        SvgDocument doc = new SvgDocument();
        assertEquals(SVGFileError.SVG_FILE_SUCCEED.getValue(), doc.open(path, null));
        assertEquals(3, doc.getEntityCount());
        assertEquals("Line", doc.getLayerName(1));
        // Layer 2 has type 2, and field 2 of layer 1 has type 5; the line test below stores 12.5
        // in that field.
        assertEquals(2, doc.getLayerType(2));
        assertEquals(5, doc.getFieldType(1, 2));
        for (int layer = 0; layer < 3; layer++) {
            assertEquals(0, doc.getRecordCount(layer));
            // Creating the data file also writes one empty bounds file per layer, default0 to
            // default2.
            assertTrue(new File(tmp.getRoot(), "default" + layer + ".einf").isFile());
        }
        FieldList line = dic.getFieldList(1);
        MenuFieldInfo menu = new MenuFieldInfo();
        // Field 1 of the line list is a menu whose first entry has at least two children.
        // fillMenuInfo accepts it while fillFieldDef refuses it.
        assertTrue(line.fillMenuInfo(1, menu));
        assertEquals("Minor", menu.getChild(0).getChild(1).getName());
        assertFalse(line.fillFieldDef(1, new FieldDef()));
    }

    @Test
    public void savedPointIsInPointLibraryAfterReopening() throws Exception {
        // The dictionary is built in code with one list, so layer 0 is SurveyPoint with the fields
        // Name and Code in that order.
        FieldList table = new FieldList();
        table.setName("SurveyPoint");
        TextField name = new TextField();
        name.setName("Name");
        name.setDefaultValue("Pt1");
        table.addField(name);
        TextField code = new TextField();
        code.setName("Code");
        table.addField(code);
        DicSvgFile dic = new DicSvgFile();
        dic.addFieldList(table);
        String path = tmp.getRoot() + "/SurveyPoint.svg";
        SvgDocument doc = new SvgDocument();
        assertEquals(SVGFileError.SVG_FILE_SUCCEED.getValue(), doc.create(path, dic, 0, ""));

        // Staged values map to fields by position: Pt7 to Name and TREE to Code.
        doc.clearRecords();
        doc.addRecordName("Pt7");
        doc.addRecordName("TREE");
        // getPointIndex gives the feature index for the staged values on layer 0, and addPoint
        // returns the id of the stored coordinates. The SvgRecord links the two.
        int feature = doc.getPointIndex(0);
        int id = doc.addPoint(point(3000.5, 500.25, 12.5f));
        SvgRecord link = new SvgRecord();
        link.setLayer((short) 0);
        link.setFeature(feature);
        link.setPoint(id);
        assertTrue(doc.addRecord(link));
        // commit writes the feature and its link so that the reopened document can find them.
        assertTrue(doc.commit());

        SvgDocument reopened = new SvgDocument();
        assertEquals(SVGFileError.SVG_FILE_SUCCEED.getValue(), reopened.open(path, null));
        // The first record of layer 0 has index 0, since it is the only one saved.
        assertEquals(0, reopened.getFirstRecordIndex(0));
        assertTrue(reopened.moveToFeature(0, 0));
        assertEquals("Pt7", reopened.getValueText(0));
        assertEquals("TREE", reopened.getValueText(1));
        PointRecord read = new PointRecord();
        // indexOfRecord maps layer 0, feature 0 to the point id, and getPoint fills in the stored
        // northing, easting and height.
        assertTrue(reopened.getPoint(reopened.indexOfRecord(0, 0), read));
        assertEquals(3000.5, read.getNorth(), 0);
        assertEquals(500.25, read.getEast(), 0);
        assertEquals(12.5f, read.getHeight(), 0);
    }

    @Test
    public void lineAndPolygonReadBackWithAttributes() throws Exception {
        String path = tmp.getRoot() + "/job.svg";
        SvgDocument doc = new SvgDocument();
        doc.create(path, template(), 0, "");
        // The arrays are indexed by layer, with empty entries for layer 0 so the loop can start at
        // 1. Each xy row holds northing, easting pairs.
        String[][] attrs = {{}, {"Road 1", "Road/Minor", "12.5"}, {"Lot", "Field,Forest", "42", "1", "08:30:00"}};
        double[][] xy = {{}, {10, 20, 30, 20}, {0, 0, 0, 5, 4, 5}};
        for (int layer = 1; layer <= 2; layer++) {
            doc.clearRecords();
            for (String value : attrs[layer]) {
                doc.addRecordName(value);
            }
            // appendRecord creates the feature from the staged values and returns its index, which
            // is 0 because each layer starts empty.
            int feature = doc.appendRecord(layer);
            assertEquals(0, feature);
            for (int i = 0; i < xy[layer].length; i += 2) {
                SvgRecord link = new SvgRecord();
                link.setLayer((short) layer);
                link.setFeature(feature);
                link.setPoint(doc.addPoint(point(xy[layer][i], xy[layer][i + 1], 0)));
                assertTrue(doc.addRecord(link));
            }
            // No commit is called, so the reopen below depends on finishFeature having written the
            // feature.
            doc.finishFeature();
        }

        SvgDocument reopened = new SvgDocument();
        reopened.open(path, null);
        assertTrue(reopened.moveToFeature(1, 0));
        assertEquals("Road/Minor", reopened.getValueText(1));
        assertEquals(12.5, reopened.getNumericValue(2), 0);
        assertTrue(reopened.moveToFeature(2, 0));
        // Polygon fields 2 and 3 hold 42 and 1 as flags, and field 4 keeps its time text.
        assertEquals(42, reopened.getFlag(2));
        assertEquals(1, reopened.getFlag(3));
        assertEquals("08:30:00", reopened.getValueText(4));
        SvgPoint p = new SvgPoint();
        int n = 0;
        // Walks the polygon's points: indexOfRecord gives the first and nextRecordIndex the rest,
        // until it returns a negative id. n counts the points and indexes the expected pairs.
        for (int id = reopened.indexOfRecord(2, 0); id >= 0; id = reopened.nextRecordIndex(2, 0), n++) {
            assertTrue(reopened.getPoint(id, p));
            // getX is the first value passed to point, the northing.
            assertEquals(xy[2][2 * n], p.getX(), 0);
            assertEquals(xy[2][2 * n + 1], p.getY(), 0);
        }
        assertEquals(3, n);
        ShapeFileReader2 bounds = new ShapeFileReader2();
        ShapeRecord record = new ShapeRecord();
        // job1.einf is the bounds file of layer 1. Its one record spans northings 10 to 30 at
        // easting 20, read back as X 10 to 30 and max Y 20.
        assertTrue(bounds.open(new File(tmp.getRoot(), "job1.einf").getPath()));
        assertTrue(bounds.readRecord(record));
        assertEquals(10, record.getMinX(), 0);
        assertEquals(30, record.getMaxX(), 0);
        assertEquals(20, record.getMaxY(), 0);
        assertFalse(bounds.readRecord(record));
    }

    @Test
    public void errorPaths() throws Exception {
        // Missing dictionary.
        DicSvgFile missing = new DicSvgFile();
        assertFalse(missing.load(tmp.getRoot() + "/none.gdd"));
        String path = tmp.getRoot() + "/data.svg";
        // A dictionary that failed to load makes create fail with the dictionary error, and no
        // data file is left on disk.
        assertEquals(SVGFileError.SVG_FILE_ERROR_DIC.getValue(), new SvgDocument().create(path, missing, 0, ""));
        assertFalse(new File(path).exists());

        // Empty layer.
        SvgDocument doc = new SvgDocument();
        doc.create(path, template(), 0, "");
        // A freshly created layer has no features, so moves fail and lookups return -1.
        assertFalse(doc.moveToFeature(0, 0));
        assertEquals(-1, doc.getFirstRecordIndex(0));
        assertEquals(-1, doc.indexOfRecord(0, 0));

        // A field value of the wrong type: no feature, and an update keeps the old values.
        doc.clearRecords();
        doc.addRecordName("Lot");
        doc.addRecordName("");
        // The third value is not a number, unlike the 42 stored in that polygon field above. So
        // appendRecord returns -1 and makes no feature.
        doc.addRecordName("forty-two");
        assertEquals(-1, doc.appendRecord(2));
        doc.clearRecords();
        doc.addRecordName("Road");
        assertEquals(0, doc.appendRecord(1));
        // Values are staged for an update. The third, long, is not numeric where the line layer's
        // third field held 12.5, so updateFeature fails and the feature keeps Road.
        doc.addRecordName("");
        doc.addRecordName("long");
        assertFalse(doc.updateFeature(1, 0));
        assertTrue(doc.moveToFeature(1, 0));
        assertEquals("Road", doc.getValueText(0));

        // A file locked to a machine reads nothing until that machine's id is given.
        String locked = tmp.getRoot() + "/locked.svg";
        // The same document object is reused to create a second file locked to machine M1, with
        // one feature committed in layer 0.
        doc.create(locked, template(), 0, "M1");
        doc.appendRecord(0);
        doc.commit();
        SvgDocument other = new SvgDocument();
        other.open(locked, null);
        // Opened with no id, the file reports that it needs one. A wrong id reads nothing, and the
        // right one reads the feature.
        assertTrue(other.needsMachineId());
        other.setMachineId("M2");
        assertFalse(other.moveToFeature(0, 0));
        other.setMachineId("M1");
        assertTrue(other.moveToFeature(0, 0));
    }
}
