/*
 * Writes one three-vertex area with KmlWriter into a temporary file, then parses that file with
 * the platform DOM parser. It checks the document name, the feature name and the ring's
 * coordinates. The writer is called as begin, writeFeature, finish, and the file is read only
 * after finish.
 */
package com.garnovex.export;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/** An area exported to KML through the native text writer, read back by an XML parser. */
@RunWith(RobolectricTestRunner.class)
public class KmlWriterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void areaReadsBackAsClosedPolygon() throws Exception {
        File file = new File(dir.getRoot(), "parcels.kml");
        KmlWriter writer = new KmlWriter();
        writer.begin(file.getPath(), true);
        KmlWriter.Feature2 area = new KmlWriter.Feature2();
        area.type = 2;
        area.name = "地块1";
        area.points = new ArrayList<>();
        double[][] lonLat = {{113.25, 23.125}, {113.26, 23.125}, {113.26, 23.135}};
        for (double[] ll : lonLat) {
            KmlWriter.Vertex v = new KmlWriter.Vertex();
            v.longitude = ll[0];
            v.latitude = ll[1];
            v.altitude = 10;
            area.points.add(v);
        }
        writer.writeFeature(area);
        writer.finish();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // The first name element belongs to the document and is expected to be the file name
        // without its .kml ending. The second belongs to the area, whose non-ASCII text must come
        // back unchanged.
        assertEquals("parcels", doc.getElementsByTagName("name").item(0).getTextContent());
        assertEquals("地块1", doc.getElementsByTagName("name").item(1).getTextContent());
        String[] coords = doc.getElementsByTagName("LinearRing").item(0).getTextContent().trim().split("\\s+");
        // Three vertices give four coordinate tuples because the writer closes the ring by
        // repeating the first tuple at the end, which the last assertion checks.
        assertEquals(4, coords.length);
        // Each tuple is longitude, latitude, altitude, with ten decimals for the angles and four
        // for the height, so the third vertex 113.26, 23.135, 10 reads back as shown.
        assertEquals("113.2600000000,23.1350000000,10.0000", coords[2]);
        assertEquals(coords[0], coords[3]);
    }
}
