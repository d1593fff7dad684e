/*
 * Runs FileImportUtils on real files in a temporary folder. Point text files in three layouts go
 * into a fresh point-library SvgDocument. Stake point and stake line files, both the saved binary
 * kind and text rows, are appended to CurveCollection and CurveFile layers. Each test writes its
 * inputs through the file helper, imports them, and reads the results back through the libraries'
 * own readers. Rows that are too short or not numeric are skipped, and a missing or unreadable
 * file makes the load return false without changing the layer.
 */
package com.garnovex.fileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** Point files into the point library and the stake layers, in each import format. */
public class FileImportUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text encoded as GB2312 under the temporary folder and returns its path for the
     * importer.
     */
    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("GB2312"));
        out.close();
        return f.getPath();
    }

    /** The point library as PointLayerManager makes it: layer SurveyPoint with Name and Code. */
    private SvgDocument library(String path) {
        // Name is added first and Code second, which is the order getValueText(0) and
        // getValueText(1) read them back below.
        FieldList table = new FieldList();
        table.setName("SurveyPoint");
        TextField name = new TextField();
        name.setName("Name");
        table.addField(name);
        TextField code = new TextField();
        code.setName("Code");
        table.addField(code);
        DicSvgFile dic = new DicSvgFile();
        dic.addFieldList(table);
        SvgDocument doc = new SvgDocument();
        // create binds the document to this path, and the test later reopens the same path in a
        // new SvgDocument, so the import must have written its records there.
        doc.create(path, dic, 0, "");
        return doc;
    }

    @Test
    public void pointFileInEachFormatBecomesLibraryPoints() throws Exception {
        // The array index is the format type passed to importPointFile. Type 0 is a CSV with a
        // header row, type 1 is name,N,E,H with no code, and type 2 is name, code, E, N, H with
        // spaces after the commas. All three describe the same point, so one set of assertions
        // covers them.
        String[] files = {
                file("a.csv", "Name,Code,N,E,H\r\n点1,TREE,3000.5,500.25,12.5\r\nshort,1,2\r\n"),
                file("b.txt", "点1,3000.5,500.25,12.5\r\n"),
                file("c.dat", "点1, TREE, 500.2500, 3000.5000, 12.5000\r\n")};
        for (int type = 0; type < 3; type++) {
            String path = tmp.getRoot() + "/lib" + type + ".svg";
            assertTrue(FileImportUtils.importPointFile(library(path), type, files[type]));
            SvgDocument read = new SvgDocument();
            read.open(path, null);
            // Each format gives exactly one record, so the CSV's header row and its three-field
            // row are not imported.
            assertEquals(1, read.getRecordCount(0));
            assertTrue(read.moveToFeature(0, 0));
            assertEquals("点1", read.getValueText(0));
            // Format 1 has no code column, so the Code field stays empty.
            assertEquals(type == 1 ? "" : "TREE", read.getValueText(1));
            PointRecord p = new PointRecord();
            assertTrue(read.getPoint(read.indexOfRecord(0, 0), p));
            assertEquals(3000.5, p.getNorth(), 0);
            assertEquals(500.25, p.getEast(), 0);
            assertEquals(12.5f, p.getHeight(), 0);
        }
        String missing = tmp.getRoot() + "/none.txt";
        // A path with no file behind it makes the import return false.
        assertFalse(FileImportUtils.importPointFile(library(tmp.getRoot() + "/x.svg"), 1, missing));
    }

    @Test
    public void stakePointFilesAddToPointStakeLayer() throws Exception {
        // A one-point collection saved as .skp is the binary stake point file, which is read with
        // type 0.
        CurveCollection skp = new CurveCollection();
        CurvePoint k1 = new CurvePoint();
        k1.setName("K1");
        skp.addPoint(k1);
        String skpPath = tmp.getRoot() + "/a.skp";
        skp.save(skpPath);

        CurveCollection layer = new CurveCollection();
        assertTrue(FileImportUtils.loadCoordinateFile(layer, skpPath, 0));
        // Type 1 reads text rows as name,N,E,H. The row bad,1,2 has too few fields and the
        // header-like row has non-numeric coordinates, so only the first row is added.
        assertTrue(FileImportUtils.loadCoordinateFile(layer,
                file("b.spd", "桩2,100.5,200.25,5\r\nbad,1,2\r\nhead,N,E,H\r\n"), 1));
        // Loads append, so the layer holds the .skp point first and then the text row's point.
        assertEquals(2, layer.getCount());
        CurvePoint p = new CurvePoint();
        layer.getPoint(0, p);
        assertEquals("K1", p.getName());
        layer.getPoint(1, p);
        assertEquals("桩2", p.getName());
        assertEquals(100.5, p.getNorth(), 0);
        assertEquals(200.25, p.getEast(), 0);
        assertEquals(5, p.getHeight(), 0);

        // Each failing load returns false and leaves the two points in place: a missing file, text
        // content read as the binary type 0, and a file whose only row is too short.
        assertFalse(FileImportUtils.loadCoordinateFile(layer, tmp.getRoot() + "/none.spd", 1));
        assertFalse(FileImportUtils.loadCoordinateFile(layer, file("c.skp", "1,2,3\r\n"), 0));
        assertFalse(FileImportUtils.loadCoordinateFile(layer, file("d.txt", "a,1,2\r\n"), 1));
        assertEquals(2, layer.getCount());
    }

    @Test
    public void lineFilesAddToLineStakeLayer() throws Exception {
        CurveFile skl = new CurveFile();
        CurvePoint2 l = new CurvePoint2();
        l.setName("S1");
        l.setEndNorth(10);
        skl.addPoint(l);
        String sklPath = tmp.getRoot() + "/a.skl";
        skl.save(sklPath);

        CurveFile layer = new CurveFile();
        // A binary .skl holding the single line S1 is loaded first.
        assertTrue(FileImportUtils.loadCurveFile(layer, sklPath));
        // In the text rows, seven fields are name, start N, start E, start mileage, end N, end E
        // and one more value. Five fields drop the mileage, which then reads as 0. The four-field
        // L3 row is skipped, which gives three lines in all.
        assertTrue(FileImportUtils.loadCurveFile(layer, file("b.sld",
                "L1,100,200,1500,300,400,45\r\nL2,100,200,300,400\r\nL3,1,2,3\r\n")));
        assertEquals(3, layer.getCount());
        // The same CurvePoint2 is reused as the output of every read.
        layer.getPoint(0, l);
        assertEquals("S1", l.getName());
        layer.getPoint(1, l);
        assertEquals(1500, l.getStartMileage(), 0);
        assertEquals(300, l.getEndNorth(), 0);
        assertEquals(400, l.getEndEast(), 0);
        layer.getPoint(2, l);
        assertEquals("L2", l.getName());
        assertEquals(0, l.getStartMileage(), 0);
        assertEquals(100, l.getStartNorth(), 0);
        assertEquals(200, l.getStartEast(), 0);
        assertEquals(300, l.getEndNorth(), 0);
        assertEquals(400, l.getEndEast(), 0);

        assertFalse(FileImportUtils.loadCurveFile(layer, tmp.getRoot() + "/none.sld"));
        assertEquals(3, layer.getCount());
    }

    @Test
    public void sixFieldLineRowCarriesItsMileage() throws Exception {
        CurveFile layer = new CurveFile();
        // A six-field row is the seven-field layout without its last value, and the mileage is
        // still taken from the fourth field.
        assertTrue(FileImportUtils.loadCurveFile(layer, file("m.sld", "L1,100,200,1500,300,400\r\n")));
        CurvePoint2 l = new CurvePoint2();
        layer.getPoint(0, l);
        assertEquals(1500, l.getStartMileage(), 0);
        assertEquals(300, l.getEndNorth(), 0);
        assertEquals(400, l.getEndEast(), 0);
    }

}
