/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads the header, then one record per next() call; null at the end of the file. */
public class ShapeFileReader {
    private final DataInputStream in;
    private final ShapeFileHeader header;

    public ShapeFileReader(InputStream stream) throws InvalidShapeFileException, IOException {
        in = new DataInputStream(stream);
        byte[] h = new byte[100];
        in.readFully(h);
        ByteBuffer b = ByteBuffer.wrap(h);
        if (b.getInt(0) != 9994)
            throw new InvalidShapeFileException("Not a shapefile: file code " + b.getInt(0));
        b.order(ByteOrder.LITTLE_ENDIAN);
        header = new ShapeFileHeader(b.getDouble(36), b.getDouble(44), b.getDouble(52), b.getDouble(60));
    }

    public ShapeFileHeader getHeader() {
        return header;
    }

    public AbstractShape next() throws IOException, InvalidShapeFileException {
        int length;
        try {
            in.readInt();
            length = in.readInt() * 2;
        } catch (EOFException e) {
            return null;
        }
        if (length < 4)
            throw new InvalidShapeFileException("Bad record length " + length);
        byte[] content = new byte[length];
        in.readFully(content);
        ByteBuffer b = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        ShapeType type = ShapeType.of(b.getInt(0));
        try {
            switch (type) {
                case POINT:
                    return new PointShape(type, b.getDouble(4), b.getDouble(12));
                case POINT_Z:
                    // Only x and y are read for Z records, so these shapes carry no Z or M values,
                    // unlike the library's Z shapes, which also give Z.
                    return new PointZShape(b.getDouble(4), b.getDouble(12));
                case POLYLINE:
                case POLYLINE_Z:
                case POLYGON:
                case POLYGON_Z: {
                    int numParts = b.getInt(36);
                    int numPoints = b.getInt(40);
                    int[] parts = new int[numParts];
                    for (int i = 0; i < numParts; i++) {
                        parts[i] = b.getInt(44 + 4 * i);
                        if (parts[i] < 0 || parts[i] > numPoints)
                            throw new InvalidShapeFileException("Bad part start " + parts[i]);
                    }
                    PointData[] points = new PointData[numPoints];
                    int at = 44 + 4 * numParts;
                    for (int i = 0; i < numPoints; i++, at += 16)
                        points[i] = new PointData(b.getDouble(at), b.getDouble(at + 8));
                    if (type == ShapeType.POLYLINE)
                        return new PolylineShape(type, parts, points);
                    if (type == ShapeType.POLYLINE_Z)
                        return new PolylineZShape(parts, points);
                    if (type == ShapeType.POLYGON)
                        return new PolygonShape(parts, points);
                    return new PolygonZShape(parts, points);
                }
                default:
                    // Null, multipoint and M records come back as a bare shape of type OTHER, not
                    // as the library's typed shapes with their points.
                    return new AbstractShape(type);
            }
        } catch (IndexOutOfBoundsException e) {
            throw new InvalidShapeFileException("Record shorter than its shape");
        }
    }
}
