package com.garnovex.southdxflib;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Writes an AutoCAD R12 ASCII DXF (AC1009): header with the drawing extent, a LAYER table,
 * then POINT, POLYLINE/VERTEX/SEQEND and TEXT entities. Coordinates come in the map's world
 * order (x north, y east) and are written with DXF X = east, Y = north. Text bytes (GB2312) are
 * written as given. Calls: addLayer..., writeHeader, beginEntities, entities, endEntities, close.
 */
public class DxfWriter {

    private OutputStream out;
    private final double minX, maxX, minY, maxY;
    private final ArrayList<String> layers = new ArrayList<String>();
    private final ArrayList<Integer> colors = new ArrayList<Integer>();

    public DxfWriter(String file, double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            out = null;
        }
    }

    /** Entity count hint; R12 needs no count, so nothing is kept. */
    public void setEntityCount(int count) {
    }

    /** colorIndex is an AutoCAD colour index; 0 (by block) is written as 7 (white/black). */
    public void addLayer(String name, int colorIndex) {
        layers.add(name);
        colors.add(colorIndex <= 0 ? 7 : colorIndex);
    }

    private void group(int code, String value) {
        if (out == null)
            return;
        try {
            out.write(String.format(Locale.ENGLISH, "%3d\r\n%s\r\n", code, value).getBytes("ISO-8859-1"));
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    private void group(int code, double value) {
        group(code, String.format(Locale.ENGLISH, "%.6f", value));
    }

    private void xyz(int code, double x, double y, double z) {
        group(code, y);
        group(code + 10, x);
        group(code + 20, z);
    }

    public void writeHeader() {
        group(0, "SECTION");
        group(2, "HEADER");
        group(9, "$ACADVER");
        group(1, "AC1009");
        group(9, "$EXTMIN");
        xyz(10, minX, minY, 0);
        group(9, "$EXTMAX");
        xyz(10, maxX, maxY, 0);
        group(0, "ENDSEC");
        group(0, "SECTION");
        group(2, "TABLES");
        group(0, "TABLE");
        group(2, "LAYER");
        group(70, String.valueOf(layers.size() + 1));
        addLayerEntry("0", 7);
        for (int i = 0; i < layers.size(); i++)
            addLayerEntry(layers.get(i), colors.get(i));
        group(0, "ENDTAB");
        group(0, "ENDSEC");
    }

    private void addLayerEntry(String name, int color) {
        group(0, "LAYER");
        group(2, name);
        group(70, "0");
        group(62, String.valueOf(color));
        group(6, "CONTINUOUS");
    }

    public void beginEntities() {
        group(0, "SECTION");
        group(2, "ENTITIES");
    }

    public void addPoint(String layer, double x, double y, double z) {
        group(0, "POINT");
        group(8, layer);
        xyz(10, x, y, z);
    }

    public void addPolyline(String layer, int vertexCount, boolean closed) {
        group(0, "POLYLINE");
        group(8, layer);
        group(66, "1");
        xyz(10, 0, 0, 0);
        group(70, closed ? "1" : "0");
    }

    public void addVertex(double x, double y, double z) {
        group(0, "VERTEX");
        group(8, "0");
        xyz(10, x, y, z);
    }

    public void endPolyline() {
        group(0, "SEQEND");
        group(8, "0");
    }

    /** rotation in degrees; width (the overall text width) is not needed in R12 and not written. */
    public void addText(String layer, double x, double y, int rotation, double height, double width, byte[] text, int len) {
        group(0, "TEXT");
        group(8, layer);
        xyz(10, x, y, 0);
        group(40, height);
        try {
            if (out != null) {
                out.write("  1\r\n".getBytes("ISO-8859-1"));
                out.write(text, 0, len);
                out.write("\r\n".getBytes("ISO-8859-1"));
            }
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
        group(50, rotation);
    }

    public void endEntities() {
        group(0, "ENDSEC");
    }

    /** False when the file could not be created or a write to it failed. */
    public boolean close() {
        group(0, "EOF");
        if (out == null)
            return false;
        try {
            out.close();
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
        return true;
    }
}
