package com.garnovex.southcxxlib.dicsvg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The survey data store (a project's "Data/*.svg" and the point library "Survey/SurveyPoint.svg";
 * not W3C SVG). It holds the layer schema copied from a dictionary, point records numbered from 0,
 * and per layer its features, numbered from 0: one text value per field and the ids of the point
 * records that are its vertices. Attribute getters read the current record, which
 * {@link #moveToFeature} and {@link #appendRecord} set. Edits stay in memory until {@link #commit}
 * or {@link #finishFeature}; {@link #updateFeature} and {@link #writeRecord} save at once.
 * <p>
 * File layout (big-endian, java.io.DataOutput): UTF "GVSVG1"; UTF the machine id the file is locked
 * to ("" none); int source type; UTF the schema as .gdd text ({@link DicSvgFile}); int point count,
 * per point a boolean (false: removed) and, if true, the {@link PointRecord} values; then per
 * layer an int feature count and per feature: boolean deleted, int value count, the values as UTF,
 * int vertex count, the point ids as ints.
 * <p>
 * Companion ".einf" file, read by southshapelib.ShapeFileReader2: each save writes, per layer i,
 * "path without its extension" + i + ".einf" ("a.svg" gives "a0.einf", "a1.einf", ...). UTF-8 text,
 * one line per feature that is not deleted and has a vertex, in feature order, eight fields split by
 * commas: {@code id,recordIndex,color,style,minX,maxX,minY,maxY}. id and recordIndex are both the
 * feature index; color is the ARGB int -16777216 (black) and style 0; the bounds are those of the
 * vertices, x north and y east as {@link SvgPoint} gives them, written by Double.toString.
 */
public class SvgDocument {
    private static final String MAGIC = "GVSVG1";

    private static class Feature {
        boolean deleted;
        String[] values;
        final List<Integer> points = new ArrayList<>();
    }

    private String path;
    private DicSvgFile schema = new DicSvgFile();
    private final List<PointRecord> points = new ArrayList<>();
    private final List<List<Feature>> features = new ArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private final Map<Integer, Integer> current = new HashMap<>();
    private String lock = "";
    private String machineId = "";
    private int sourceType;
    private Feature record;
    private List<Integer> walk;
    private int walkPos;

    /** Opens a data file; its own schema is used, the dictionary is not needed. */
    public int open(String filePath, DicSvgFile dictionary) {
        close();
        File file = new File(filePath);
        if (!file.isFile()) {
            return SVGFileError.SVG_FILE_ERROR_OPEN.getValue();
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!MAGIC.equals(in.readUTF())) {
                return SVGFileError.SVG_FILE_ERROR_FORMAT.getValue();
            }
            lock = in.readUTF();
            sourceType = in.readInt();
            schema.parse(in.readUTF());
            for (int i = in.readInt(); i > 0; i--) {
                PointRecord point = null;
                if (in.readBoolean()) {
                    point = new PointRecord();
                    point.read(in);
                }
                points.add(point);
            }
            for (int layer = 0; layer < schema.getLayerCount(); layer++) {
                List<Feature> list = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    Feature feature = new Feature();
                    feature.deleted = in.readBoolean();
                    feature.values = new String[in.readInt()];
                    for (int v = 0; v < feature.values.length; v++) {
                        feature.values[v] = in.readUTF();
                    }
                    for (int v = in.readInt(); v > 0; v--) {
                        feature.points.add(in.readInt());
                    }
                    list.add(feature);
                }
                features.add(list);
            }
        } catch (IOException | RuntimeException e) {
            close();
            return SVGFileError.SVG_FILE_ERROR_FORMAT.getValue();
        }
        path = filePath;
        return SVGFileError.SVG_FILE_SUCCEED.getValue();
    }

    /**
     * Creates an empty data file with the layers of the dictionary and opens it. A non-empty
     * machine id locks the file to that machine.
     */
    public int create(String filePath, DicSvgFile dictionary, int type, String lockId) {
        close();
        if (dictionary == null || dictionary.getLayerCount() == 0) {
            return SVGFileError.SVG_FILE_ERROR_DIC.getValue();
        }
        schema.parse(dictionary.write());
        for (int i = 0; i < schema.getLayerCount(); i++) {
            features.add(new ArrayList<Feature>());
        }
        sourceType = type;
        lock = lockId == null ? "" : lockId;
        machineId = lock;
        path = filePath;
        if (!save()) {
            close();
            return SVGFileError.SVG_FILE_ERROR_OPEN.getValue();
        }
        return SVGFileError.SVG_FILE_SUCCEED.getValue();
    }

    /** Drops the open file and everything not committed. */
    public void close() {
        path = null;
        schema = new DicSvgFile();
        points.clear();
        features.clear();
        pending.clear();
        current.clear();
        lock = "";
        machineId = "";
        sourceType = 0;
        record = null;
        walk = null;
    }

    /** True when the file is locked to a machine: it reads and writes nothing until that machine's id is set. */
    public boolean needsMachineId() {
        return !lock.isEmpty();
    }

    public void setMachineId(String id) {
        machineId = id == null ? "" : id;
    }

    private boolean locked() {
        return !lock.equals(machineId);
    }

    public int getSourceType() {
        return sourceType;
    }

    /** Number of point record ids handed out, removed ones included. */
    public long size() {
        return points.size();
    }

    public int getEntityCount() {
        return schema.getLayerCount();
    }

    public String getLayerName(int layer) {
        FieldList list = schema.getFieldList(layer);
        return list == null ? "" : list.getName();
    }

    /** 0 point, 1 line, 2 polygon; -1 no such layer. */
    public int getLayerType(int layer) {
        FieldList list = schema.getFieldList(layer);
        return list == null ? -1 : list.getType();
    }

    public int getFieldCount(int layer) {
        FieldList list = schema.getFieldList(layer);
        return list == null ? 0 : list.getCount();
    }

    private AttributeField field(int layer, int field) {
        FieldList list = schema.getFieldList(layer);
        return list == null ? null : list.getAttribute(field);
    }

    public String getFieldTitle(int layer, int field) {
        AttributeField f = field(layer, field);
        return f == null ? "" : f.getName();
    }

    /** The field's {@link DicAttributeType} code; -1 no such field. */
    public int getFieldType(int layer, int field) {
        AttributeField f = field(layer, field);
        return f == null ? -1 : f.style.code;
    }

    public int getFieldWidth(int layer, int field) {
        AttributeField f = field(layer, field);
        return f == null ? 0 : f.getInt("length", 30);
    }

    /** Number of feature indexes handed out in the layer, deleted ones included. */
    public int getRecordCount(int layer) {
        return layer >= 0 && layer < features.size() ? features.get(layer).size() : 0;
    }

    private Feature feature(int layer, int index) {
        if (locked() || index < 0 || index >= getRecordCount(layer)) {
            return null;
        }
        Feature f = features.get(layer).get(index);
        return f.deleted ? null : f;
    }

    /** Makes the feature the current record, whose attributes the getters read; false when it does not exist. */
    public boolean moveToFeature(int layer, int index) {
        Feature f = feature(layer, index);
        if (f != null) {
            record = f;
            current.put(layer, index);
        }
        return f != null;
    }

    /** The feature exists and its layer is not hidden (tag below 0), so it may be edited; it becomes the current record. */
    public boolean canAccess(int layer, int index) {
        return moveToFeature(layer, index) && schema.getFieldList(layer).getTag() >= 0;
    }

    /** The feature last made current in the layer, -1 none. */
    public int getCurrentRecord(int layer) {
        Integer index = current.get(layer);
        return index == null ? -1 : index;
    }

    /** The latest feature of the layer that is not deleted, -1 none. */
    public int getFirstRecordIndex(int layer) {
        for (int i = getRecordCount(layer) - 1; i >= 0; i--) {
            if (feature(layer, i) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The index the next feature of the layer gets. */
    public int getPointIndex(int layer) {
        return getRecordCount(layer);
    }

    /** Starts the vertex walk of a feature: its first point id, -1 when it has none. */
    public int indexOfRecord(int layer, int index) {
        Feature f = feature(layer, index);
        walk = f == null ? null : f.points;
        walkPos = 0;
        return nextRecordIndex(layer, index);
    }

    /** The next point id of the walk that {@link #indexOfRecord} started, -1 at its end. */
    public int nextRecordIndex(int layer, int index) {
        Feature f = feature(layer, index);
        if (f == null || walk != f.points || walkPos >= walk.size()) {
            return -1;
        }
        return walk.get(walkPos++);
    }

    /** The part of the feature the walk is in; features of this store have one part, 0. */
    public int getCurrentPart() {
        return 0;
    }

    public String getValueText(int field) {
        return record == null || field < 0 || field >= record.values.length ? "" : record.values[field];
    }

    /** The value as a number; 0 when empty or not a number. */
    public double getNumericValue(int field) {
        try {
            String value = getValueText(field).trim();
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getFlag(int field) {
        return (int) getNumericValue(field);
    }

    /** A DATE value, "yyyy-MM-dd"; all 0 when empty or malformed. */
    public DateValue getDateValue(int field) {
        DateValue date = new DateValue();
        String[] parts = getValueText(field).trim().split("-");
        if (parts.length == 3 && parts[0].matches("\\d+") && parts[1].matches("\\d+") && parts[2].matches("\\d+")) {
            date.year = Integer.parseInt(parts[0]);
            date.month = Short.parseShort(parts[1]);
            date.day = Short.parseShort(parts[2]);
        }
        return date;
    }

    private PointRecord point(int id) {
        return locked() || id < 0 || id >= points.size() ? null : points.get(id);
    }

    /** Stores a copy of the point; its id, -1 when the file is locked. */
    public int addPoint(PointRecord point) {
        if (locked()) {
            return -1;
        }
        PointRecord copy = new PointRecord();
        copy.copyFrom(point);
        points.add(copy);
        return points.size() - 1;
    }

    public boolean getPoint(int id, PointRecord out) {
        PointRecord point = point(id);
        if (point != null) {
            out.copyFrom(point);
        }
        return point != null;
    }

    public boolean getPoint(int id, SvgPoint out) {
        PointRecord point = point(id);
        if (point != null) {
            out.x = point.getNorth();
            out.y = point.getEast();
        }
        return point != null;
    }

    /** Replaces a point record and saves. */
    public boolean writeRecord(int id, PointRecord point) {
        PointRecord old = point(id);
        if (old == null) {
            return false;
        }
        old.copyFrom(point);
        return save();
    }

    /** Empties the attribute values that {@link #addRecordName} collects for the next feature or update. */
    public void clearRecords() {
        pending.clear();
    }

    /** Adds the value of the next field. */
    public void addRecordName(String value) {
        pending.add(value == null ? "" : value);
    }

    /** The collected values, one per field of the layer (missing ones empty); null when one does not fit its field. */
    private String[] pendingValues(int layer) {
        FieldList list = schema.getFieldList(layer);
        String[] values = new String[list.getCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < pending.size() ? pending.get(i) : "";
            if (!list.accepts(i, values[i])) {
                return null;
            }
        }
        return values;
    }

    /** Adds a feature with the collected values to the layer and makes it current; its index, or -1. */
    public int appendRecord(int layer) {
        if (locked() || layer < 0 || layer >= features.size()) {
            return -1;
        }
        String[] values = pendingValues(layer);
        if (values == null) {
            return -1;
        }
        Feature f = new Feature();
        f.values = values;
        features.get(layer).add(f);
        moveToFeature(layer, features.get(layer).size() - 1);
        return features.get(layer).size() - 1;
    }

    /** Gives the feature the collected values and saves. */
    public boolean updateFeature(int layer, int index) {
        Feature f = feature(layer, index);
        String[] values = f == null ? null : pendingValues(layer);
        if (values == null) {
            return false;
        }
        f.values = values;
        moveToFeature(layer, index);
        return save();
    }

    public boolean deleteFeature(int layer, int index) {
        Feature f = feature(layer, index);
        if (f != null) {
            f.deleted = true;
        }
        return f != null;
    }

    /**
     * Appends the point to the feature's vertices. A feature index equal to the layer's record
     * count first adds that feature with the collected values.
     */
    public boolean addRecord(SvgRecord link) {
        if (point(link.point) == null) {
            return false;
        }
        if (link.feature == getRecordCount(link.layer) && appendRecord(link.layer) < 0) {
            return false;
        }
        Feature f = feature(link.layer, link.feature);
        if (f != null) {
            f.points.add(link.point);
        }
        return f != null;
    }

    /** Takes the point out of the feature's vertices; the point record stays. */
    public void detachPoint(int layer, int index, int point) {
        Feature f = feature(layer, index);
        if (f != null) {
            f.points.remove(Integer.valueOf(point));
        }
    }

    /** Takes the point out of the feature's vertices and removes the point record. */
    public boolean removePoint(int layer, int index, int point) {
        Feature f = feature(layer, index);
        if (f == null || !f.points.remove(Integer.valueOf(point))) {
            return false;
        }
        points.set(point, null);
        return true;
    }

    /** Ends the feature being drawn: saves. */
    public void finishFeature() {
        save();
    }

    /** Saves the edits. */
    public boolean commit() {
        return save();
    }

    /** Drops the edits not saved, by reading the file again. */
    public void cancelEdit() {
        if (path != null) {
            String id = machineId;
            open(path, null);
            machineId = id;
        }
    }

    private boolean save() {
        if (path == null || locked()) {
            return false;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeUTF(MAGIC);
            out.writeUTF(lock);
            out.writeInt(sourceType);
            out.writeUTF(schema.write());
            out.writeInt(points.size());
            for (PointRecord point : points) {
                out.writeBoolean(point != null);
                if (point != null) {
                    point.write(out);
                }
            }
            for (List<Feature> list : features) {
                out.writeInt(list.size());
                for (Feature f : list) {
                    out.writeBoolean(f.deleted);
                    out.writeInt(f.values.length);
                    for (String value : f.values) {
                        out.writeUTF(value);
                    }
                    out.writeInt(f.points.size());
                    for (int id : f.points) {
                        out.writeInt(id);
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        for (int layer = 0; layer < features.size(); layer++) {
            if (!writeBounds(base + layer + ".einf", features.get(layer))) {
                return false;
            }
        }
        return true;
    }

    /** Writes the .einf companion of one layer (format in the class comment). */
    private boolean writeBounds(String file, List<Feature> list) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (int i = 0; i < list.size(); i++) {
                double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (int id : list.get(i).points) {
                    PointRecord p = id >= 0 && id < points.size() ? points.get(id) : null;
                    if (p != null) {
                        minX = Math.min(minX, p.getNorth());
                        maxX = Math.max(maxX, p.getNorth());
                        minY = Math.min(minY, p.getEast());
                        maxY = Math.max(maxY, p.getEast());
                    }
                }
                if (!list.get(i).deleted && minX <= maxX) {
                    out.write(i + "," + i + ",-16777216,0," + minX + "," + maxX + "," + minY + "," + maxY + "\n");
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
