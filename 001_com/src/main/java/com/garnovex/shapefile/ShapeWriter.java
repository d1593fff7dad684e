/*
 * Shapes are collected in addShape, and save writes them in that order. A first pass over every
 * point builds the file's bounding box and the total .shp length. A second pass writes both
 * headers, then for each shape its .shx index entry and its .shp record. Record headers and file
 * lengths are big-endian, lengths and offsets are counted in 16-bit words, and the record contents
 * are little-endian.
 */
package com.garnovex.shapefile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes ESRI shapefile geometry: "<base>.shp" and its index "<base>.shx" for one shape type,
 * 1 (Point), 3 (PolyLine) or 5 (Polygon). Attributes (.dbf) and projection (.prj) are written by
 * their own writers.
 */
public class ShapeWriter {

    private final int shapeType;
    /**
     * The list order is the record order; record numbers start at 1.
     */
    private final ArrayList<Shape> shapes = new ArrayList<Shape>();

    public ShapeWriter(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void addShape(Shape shape) {
        shapes.add(shape);
    }

    /** Content length of one record in bytes, without the 8-byte record header. */
    private int contentLength(Shape shape) {
        // Worked sizes: a point is 4 type bytes plus 16 XY bytes, so 20. A polyline is 4 type + 32
        // box + 4 part count + 4 point count = 44, plus 4 per part and 16 per point, so one part
        // with 3 points gives 44+4+48 = 96.
        if (shapeType == 1)
            return 20;
        return 44 + 4 * shape.getNumParts() + 16 * shape.getNumPoints();
    }

    public void save(String base) throws IOException {
        // Ordered as minX, minY, maxX, maxY; the first point seeds all four values.
        double[] box = null;
        // Starts at the 100-byte file header; each record then adds its 8-byte header plus its
        // content.
        int length = 100;
        for (Shape shape : shapes) {
            for (Point2 p : shape.getPoints()) {
                if (box == null)
                    box = new double[]{p.getX(), p.getY(), p.getX(), p.getY()};
                box[0] = Math.min(box[0], p.getX());
                box[1] = Math.min(box[1], p.getY());
                box[2] = Math.max(box[2], p.getX());
                box[3] = Math.max(box[3], p.getY());
            }
            length += 8 + contentLength(shape);
        }
        // With no shapes or no points the header box is written as zeros.
        if (box == null)
            box = new double[4];

        DataOutputStream shp = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(base + ".shp")));
        DataOutputStream shx = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(base + ".shx")));
        try {
            writeHeader(shp, length, box);
            writeHeader(shx, 100 + 8 * shapes.size(), box);
            // Byte offset of the next .shp record, beginning just after the header; it is halved
            // when written.
            int offset = 100;
            for (int i = 0; i < shapes.size(); i++) {
                Shape shape = shapes.get(i);
                int content = contentLength(shape);
                // The first record gives offset 100/2 = 50 and, for a 96-byte polyline, length 48.
                shx.writeInt(offset / 2);
                shx.writeInt(content / 2);
                shp.writeInt(i + 1);
                shp.writeInt(content / 2);
                writeIntLE(shp, shapeType);
                if (shapeType == 1) {
                    // A point shape with no points is written at the coordinates of a new Point2.
                    Point2 p = shape.getNumPoints() > 0 ? shape.getPoint(0) : new Point2();
                    writeDoubleLE(shp, p.getX());
                    writeDoubleLE(shp, p.getY());
                } else {
                    // Bounds are computed before they are read, so each record's box matches its
                    // own points.
                    shape.computeBounds();
                    BoundingBox2 b = shape.getBounds();
                    writeDoubleLE(shp, b.getMinX());
                    writeDoubleLE(shp, b.getMinY());
                    writeDoubleLE(shp, b.getMaxX());
                    writeDoubleLE(shp, b.getMaxY());
                    writeIntLE(shp, shape.getNumParts());
                    writeIntLE(shp, shape.getNumPoints());
                    for (int j = 0; j < shape.getNumParts(); j++)
                        writeIntLE(shp, shape.getPartStart(j));
                    for (Point2 p : shape.getPoints()) {
                        writeDoubleLE(shp, p.getX());
                        writeDoubleLE(shp, p.getY());
                    }
                }
                // With the 96-byte example the next record starts at 100 + 8 + 96 = 204.
                offset += 8 + content;
            }
        } finally {
            // Both streams are closed even when a write fails; closing also flushes the buffered
            // bytes to the files.
            shp.close();
            shx.close();
        }
    }

    private void writeHeader(DataOutputStream out, int lengthBytes, double[] box) throws IOException {
        // Big-endian file code, five zero ints and the length in words come first; version 1000
        // and the shape type follow little-endian; then the XY box, with the Z and M ranges
        // written as zeros.
        out.writeInt(9994);
        for (int i = 0; i < 5; i++)
            out.writeInt(0);
        out.writeInt(lengthBytes / 2);
        writeIntLE(out, 1000);
        writeIntLE(out, shapeType);
        for (double d : box)
            writeDoubleLE(out, d);
        for (int i = 0; i < 4; i++)
            writeDoubleLE(out, 0.0);
    }

    private static void writeIntLE(DataOutputStream out, int v) throws IOException {
        // DataOutputStream writes big-endian, so reversing the bytes first yields the
        // little-endian order.
        out.writeInt(Integer.reverseBytes(v));
    }

    private static void writeDoubleLE(DataOutputStream out, double v) throws IOException {
        out.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
    }
}
