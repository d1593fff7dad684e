/*
 * Writes one polygon with ShapeWriter and one attribute row with DbfWriter under a temporary base
 * name. It then reads the .shp back with an independent shapefile reader and the .dbf with
 * ShapeFile. The two halves share only the base path. The geometry checks cover the header
 * bounding box, the shape type and the ring's points; the table checks cover a GB2312 field name
 * and string, an integer and a double.
 */
package com.garnovex.shapefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garnovex.southshapelib.DbfWriter;
import com.garnovex.southshapelib.ShapeFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;

import java.io.FileInputStream;

/** A polygon feature exported as .shp/.shx with its .dbf, read back by shapefile and dBASE readers. */
public class ShapeWriterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void polygonWithAttributesReadsBack() throws Exception {
        String base = dir.getRoot() + "/parcel";
        // Shape type 5 is the polygon code in the shapefile format, which the reader confirms
        // below.
        ShapeWriter writer = new ShapeWriter(5);
        Shape shape = new Shape(writer.getShapeType());
        // The ring ends on its first point, as shapefile polygon rings are closed, so four points
        // are written for a triangle. Its box runs from X 500100.5 to 500200 and from Y 3400000.25
        // to 3400050.
        double[][] ring = {{500100.5, 3400000.25}, {500100.5, 3400050}, {500200, 3400050}, {500100.5, 3400000.25}};
        for (double[] p : ring)
            shape.addPoint(new Point2(p[0], p[1]));
        writer.addShape(shape);
        writer.save(base);

        ShapeFileReader reader = new ShapeFileReader(new FileInputStream(base + ".shp"));
        assertEquals(500100.5, reader.getHeader().getBoxMinX(), 0);
        assertEquals(3400050, reader.getHeader().getBoxMaxY(), 0);
        PolygonShape read = (PolygonShape) reader.next();
        assertEquals(ShapeType.POLYGON, read.getShapeType());
        PointData[] points = read.getPointsOfPart(0);
        assertEquals(4, points.length);
        assertEquals(500200, points[2].getX(), 0);
        assertEquals(3400050, points[2].getY(), 0);
        // No second record, since only the one shape was added.
        assertEquals(null, reader.next());

        DbfWriter dbf = new DbfWriter();
        dbf.open(base + ".dbf");
        // Names and text are passed as GB2312 bytes with their byte length, and are compared as
        // bytes when read back.
        byte[] name = "名称".getBytes("GB2312");
        dbf.addField(name, name.length, 0, 20, 8);
        // The third argument is the field type code; getFieldType returns the same 1 and 2 below.
        dbf.addField("COUNT".getBytes(), 5, 1, 10, 8);
        dbf.addField("AREA".getBytes(), 4, 2, 10, 8);
        dbf.setValue(0, 0, "一号地块".getBytes("GB2312"), 8);
        // The integer is set as text and read back as the int 42.
        dbf.setValue(0, 1, "42");
        dbf.setValue(0, 2, 3456789.125);
        dbf.close();

        ShapeFile table = new ShapeFile();
        assertEquals(true, table.load(base + ".dbf"));
        assertEquals(3, table.getFieldCount());
        assertArrayEquals(name, table.getFieldName(0));
        assertEquals("一号地块", new String(table.getStringBytes(0, 0), "GB2312"));
        assertEquals(1, table.getFieldType(1));
        assertEquals(42, table.getIntValue(0, 1));
        assertEquals(2, table.getFieldType(2));
        // 3456789.125 has an exact binary value, so a tight tolerance checks that its three
        // decimals survive storage.
        assertEquals(3456789.125, table.getDoubleValue(0, 2), 1e-9);
    }
}
