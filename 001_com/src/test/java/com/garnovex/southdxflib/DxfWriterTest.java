/*
 * Writes a DXF with two layers, one closed three-vertex polyline and a GB2312 text label. It then
 * decodes the file as GB2312, splits it into CRLF lines and scans the code/value pairs to pull out
 * the closed flag, the vertex coordinates and the label.
 */
package com.garnovex.southdxflib;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A closed polyline and a GB2312 label, read back as DXF group code/value pairs. */
public class DxfWriterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void polylineAndTextReadBack() throws Exception {
        File file = new File(dir.getRoot(), "out.dxf");
        DxfWriter writer = new DxfWriter(file.getPath(), 3400000, 3400050, 500100, 500200);
        writer.addLayer("Layer0", 1);
        writer.addLayer("Layer0TEXT", 2);
        writer.writeHeader();
        writer.beginEntities();
        writer.addPolyline("Layer0", 3, true);
        // Vertices are passed as northing, easting, height, but the file lists them as easting,
        // northing, height, as the expected string below shows.
        writer.addVertex(3400000, 500100, 12.5);
        writer.addVertex(3400050, 500100, 13);
        writer.addVertex(3400050, 500200, 14);
        writer.endPolyline();
        byte[] label = "界址".getBytes("GB2312");
        writer.addText("Layer0TEXT", 3400010, 500110, 0, 2, 8, label, label.length);
        writer.endEntities();
        writer.close();

        List<String> lines = new ArrayList<>();
        // Lines are trimmed because group codes may be padded with spaces.
        for (String l : new String(Files.readAllBytes(file.toPath()), "GB2312").split("\r\n"))
            lines.add(l.trim());
        List<String> vertices = new ArrayList<>();
        String closed = null, text = null;
        // Pairs are read two lines at a time, so one stray line would shift every later code and
        // value.
        for (int i = 0; i + 1 < lines.size(); i += 2) {
            String code = lines.get(i), value = lines.get(i + 1);
            if (code.equals("0") && value.equals("POLYLINE"))
                closed = lines.get(i + 13);
            if (code.equals("0") && value.equals("VERTEX"))
                vertices.add(lines.get(i + 5) + " " + lines.get(i + 7) + " " + lines.get(i + 9));
            // Group code 1 also carries header strings beginning with AC, so those are skipped to
            // find the label.
            if (code.equals("1") && !value.startsWith("AC"))
                text = value;
        }
        assertEquals("1", closed);
        assertEquals(3, vertices.size());
        assertEquals("500200.000000 3400050.000000 14.000000", vertices.get(2));
        assertEquals("界址", text);
        // The file ends with the EOF marker.
        assertEquals("EOF", lines.get(lines.size() - 1));
    }
}
