/*
 * Writes features of an SvgDocument, or of drawn layers, to files: ESRI shapefiles with .prj and
 * .dbf companions, comma-separated text encoded in GB2312, a curve file registered for stakeout,
 * DXF drawings and KML. The class is abstract and never assigns `source` itself, so it must be set
 * before an export is called. Every document-based export walks the feature indices in
 * `indexList`. For each feature it selects the feature with moveToFeature, reads field values by
 * position, and walks the vertices through indexOfRecord and nextRecordIndex. Results are 0 for
 * success, 1 for rejected input and, where used, 2 for a failed write.
 */
package com.garnovex.export;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.Vertex;
import com.garnovex.draw.WktSpatialReference;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;
import com.garnovex.shapefile.Point2;
import com.garnovex.shapefile.Shape;
import com.garnovex.shapefile.ShapeWriter;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.utility.WriterFile;
import com.garnovex.southdxflib.DxfWriter;
import com.garnovex.southshapelib.DbfWriter;
import com.garnovex.stakeout.StakeoutManager;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class BaseExporter {

    /**
     * Document the exports read from. The methods that check it return 1 while it is null.
     */
    protected SvgDocument source = null;
    /**
     * Options exposed through getCount and getItem; nothing in this class adds to the list.
     */
    protected List<ExportOption> items = new ArrayList<>();
    protected boolean[] flags = null;

    /**
     * Feature indices to export, kept across calls. An export that finds it null fills it with 0
     * to recordCount-1 of its layer, or with shape ids in exportLayer. A later call on the same
     * object reuses whatever list is left, including the entries exportShapefile removed.
     */
    protected List<Integer> indexList = null;

    // 0 - Point
    // 1 - Line
    // 2 - Region
    protected int exportShapefile(String filename, int layerIndex, boolean withProjection)
    {
        // Rejects a missing document and a layer index outside 0 to entityCount-1 with result 1.
        if(source == null || layerIndex < 0 || layerIndex >= source.getEntityCount()) return 1;

        ShapeWriter writer = null;
        // The layer type is mapped to the standard shapefile type codes: 0 becomes 1 (point), 1
        // becomes 3 (polyline), 2 becomes 5 (polygon). Any other layer type is rejected with 1.
        if(source.getLayerType(layerIndex) == 0) {
            writer = new ShapeWriter(1);
        }
        else if(source.getLayerType(layerIndex) == 1) {
            writer = new ShapeWriter(3);
        }
        else if(source.getLayerType(layerIndex) == 2) {
            writer = new ShapeWriter(5);
        }
        else {
            return 1;
        }

        // With no selection given, every record of the layer is exported in order.
        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); ++i) {
                indexList.add(i);
            }
        }

        // Entries for features that cannot be selected or have too few vertices are removed here.
        // The i-- keeps the loop on the element that slid into slot i. After this loop, indexList
        // lines up one-to-one with the shapes written, which the dbf pass below depends on.
        for (int i = 0; i < indexList.size(); ++i) {
            int feature = indexList.get(i);
            if(source.moveToFeature(layerIndex, feature)) {

                Shape shape = new Shape(writer.getShapeType());
                // The loop below walks the feature's vertices from this first index until the
                // document returns a negative index. A negative start means the feature has no
                // vertices.
                int vertex = source.indexOfRecord(layerIndex, feature);
                PointRecord record = new PointRecord();
                // The first vertex is kept apart so that a polygon ring can be closed after the
                // loop.
                PointRecord firstRecord = new PointRecord();
                if (vertex >= 0) {
                    source.getPoint(vertex, firstRecord);
                }

                List<Point2> points = new ArrayList<>();

                int count = 0;
                // The same PointRecord is refilled each pass, so after the loop it holds the last
                // vertex.
                for (; vertex >= 0; vertex = source.nextRecordIndex(layerIndex, feature)) {
                    source.getPoint(vertex, record);
                    count++;

                    // Projected east/north become the shapefile X/Y. Without projection,
                    // longitude/latitude are used instead, matching the WGS84 .prj written later.
                    if(withProjection)
                        shape.addPoint(new Point2(record.getEast(), record.getNorth()));
                    else
                        shape.addPoint(new Point2(record.getLongitude(), record.getLatitude()));
                }

                // Close polygon
                if(source.getLayerType(layerIndex) == 2) {
                    // The closing test always compares longitude and latitude, even when projected
                    // coordinates are written. If the last vertex differs, the first is appended.
                    // Example: a square with four distinct vertices gets a fifth point equal to
                    // the first.
                    if(Math.abs(record.getLongitude() - firstRecord.getLongitude()) != 0 ||
                        Math.abs(record.getLatitude() - firstRecord.getLatitude()) != 0)
                    {
                        if(withProjection)
                            shape.addPoint(new Point2(firstRecord.getEast(), firstRecord.getNorth()));
                        else
                            shape.addPoint(new Point2(firstRecord.getLongitude(), firstRecord.getLatitude()));
                    }
                }

                // Try to make polygon clockwise
                points.addAll(shape.getPoints());
                // Polygon rings are reversed to clockwise order, the orientation the shapefile
                // format uses for outer rings. isCounterClockwise relies on the ring being closed
                // by the step above.
                if(shape.getShapeType() == 5 && isCounterClockwise(points)) {
                    Collections.reverse(points);
                    shape.setPoints(points);
                }

                boolean add = true;
                if(shape.getShapeType() == 1) {
                    if(count < 1) add = false;
                }
                else if(shape.getShapeType() == 3) {
                    if(count < 2) add = false;
                }
                else {
                    if(count < 3) add = false;
                }

                if(add)
                    writer.addShape(shape);
                else {
                    indexList.remove(i);
                    i--;
                }
            }
            else {
                indexList.remove(i);
                i--;
            }
        }

        try {
            // The last four characters of filename are cut off, assuming an extension such as
            // ".shp". Example: "out/roads.shp" gives the base "out/roads". The writer saves under
            // that base, and the .prj and .dbf below reuse it.
            writer.save(filename.substring(0, filename.length() - 4));
        } catch (IOException e) {
            return 2;
        }

        // The .prj result is not checked, so the export still continues and can return 0 when it
        // fails.
        if(withProjection)
            saveProjectionFile(filename.substring(0, filename.length() - 4) + ".prj");
        else
            saveWgs84File(filename.substring(0, filename.length() - 4) + ".prj");

        // Save dbf
        DbfWriter dbfWriter = new DbfWriter();
        dbfWriter.open(filename.substring(0, filename.length() - 4) + ".dbf");

        // Field titles are written to the dbf as GB2312 bytes, and each field's declared length is
        // the byte length of its title.
        byte[] name = null;
        for (int i = 0; i < source.getFieldCount(layerIndex); ++i) {
            String title = source.getFieldTitle(layerIndex, i);
            try {
                name = title.getBytes("GB2312");
            } catch (UnsupportedEncodingException ignored) {}

            int length, type, precision;
            // Document field types 0 to 3 become dbf type 1 and types 4 and 5 become dbf type 2,
            // both with precision 10. Every other type becomes dbf type 0, whose precision
            // argument is the document's field width.
            switch (source.getFieldType(layerIndex, i)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    length = name.length;
                    type = 1;
                    precision = 10;
                    break;
                case 4:
                case 5:
                    length = name.length;
                    type = 2;
                    precision = 10;
                    break;
                default:
                    length = name.length;
                    type = 0;
                    precision = source.getFieldWidth(layerIndex, i);
                    break;
            }

            dbfWriter.addField(name, length, type, precision, 8);
        }

        // Row numbers count only features that can be selected. They therefore match the order of
        // the shapes written above, because the first loop already removed every feature that
        // failed.
        int recordIndex = -1;
        for (int i = 0; i < indexList.size(); ++i) {

            int feature = indexList.get(i);
            if(source.moveToFeature(layerIndex, feature)) {
                recordIndex++;
                for (int j = 0; j < source.getFieldCount(layerIndex); ++j) {

                    switch (source.getFieldType(layerIndex, j)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Values are read from the feature that moveToFeature just selected,
                            // by field position j, which is the same position as the dbf field.
                            dbfWriter.setValue(recordIndex, j, source.getValueText((short) j));
                            break;
                        case 4:
                        case 5:
                            dbfWriter.setValue(recordIndex, j, source.getNumericValue((short) j));
                            break;
                        default:
                            // Other field types are written as raw GB2312 bytes with an explicit
                            // length.
                            String text = source.getValueText((short) j);
                            byte[] content;
                            try {
                                content = text.getBytes("GB2312");
                                dbfWriter.setValue(recordIndex, j, content, content.length);
                            } catch (UnsupportedEncodingException ignored) {}
                            break;
                    }
                }
            }
        }

        // A failed dbf close is reported as 2; the shapefile itself has already been saved by
        // then.
        if (!dbfWriter.close())
            return 2;

        return 0;
    }

    /**
     * Signed area by the trapezoid formula over consecutive point pairs, with no wrap-around term,
     * so the ring must already repeat its first point. Example: (0,0),(1,0),(1,1),(0,1),(0,0).
     * Only the pair (1,1)→(0,1) contributes: -0.5·(1+1)·(0−1) = +1. The positive sum means
     * counter-clockwise with X right and Y up.
     */
    private boolean isCounterClockwise(List<Point2> points) {

        double area = 0.0;
        for (int i = 0; i < points.size() - 1; ++i) {
            area += -1 * 0.5 * ((points.get(i).getY() + points.get(i + 1).getY()) *
                    (points.get(i + 1).getX() - points.get(i).getX()));
        }

        return area > 0;
    }

    /**
     * Writes a two-line CSV: a fixed four-column GB2312 header, then the current project's name,
     * description, remark and label. Nothing is validated, and the result is always 0.
     */
    protected int exportHeader(String filename)
    {
        WriterFile file = new WriterFile();
        file.createFile(filename);

        byte[] data = null;
        try {
            data = "工程名, 责任人, 联系电话, 创建日期\r\n".getBytes("GB2312");
        } catch (UnsupportedEncodingException e) { }
        // If the encoding is unavailable the bytes stay null and the line is skipped rather than
        // written.
        if(data != null && data.length > 0) {
            file.writeBytes(data, data.length);
        }

        String info = ProjectManager.getInstance().getCurrentProjectName() + ", " +
                ProjectManager.getInstance().getProjectDescription() + ", " +
                ProjectManager.getInstance().getProjectRemark() + ", " +
                ProjectManager.getInstance().getProjectLabel() + "\r\n";
        data = null;
        try {
            data = info.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) { }
        if(data != null && data.length > 0) {
            file.writeBytes(data, data.length);
        }

        file.closeFile();

        return 0;
    }

    /**
     * Always exports layer 0. Each row holds the point dictionary's fields, then sixteen fixed
     * columns taken from the feature's first vertex. Dictionary field j is matched to document
     * field j by position only.
     */
    protected int exportFullPoints(String filename)
    {
        if(source == null) return 1;

        WriterFile file = new WriterFile();
        file.createFile(filename);

        FieldList dicFields = PointLayerManager.getInstance().getDicTable();
        String header = "";
        // Dictionary field names are separated by ", ". The fixed column names below each add
        // their own leading separator.
        for (int i = 0; i < dicFields.getCount(); i++) {
            header += dicFields.getAttribute(i).getName();
            if(i != dicFields.getCount() - 1)
                header += ", ";
        }

        header += String.format(", %s", "North");
        header += String.format(", %s", "East");
        header += String.format(", %s", "Height");
        header += String.format(", %s", "Latitude");
        header += String.format(", %s", "Longitude");
        header += String.format(", %s", "Altitude");
        header += String.format(", %s", "DateTime");
        header += String.format(", %s", "Hrms");
        header += String.format(", %s", "Vrms");
        header += String.format(", %s", "Pdop");
        header += String.format(", %s", "Hdop");
        header += String.format(", %s", "Vdop");
        header += String.format(", %s", "HeightOfAntenna");
        header += String.format(", %s", "SolutionState");
        header += String.format(", %s", "GnssInView");
        header += String.format(", %s", "GnssInSolution");

        header += "\r\n";

        byte[] data = null;
        try {
            data = header.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) { }
        if(data != null && data.length > 0) {
            file.writeBytes(data, data.length);
        }

        // The default selection is every record of layer 0, regardless of which layer a caller
        // might expect.
        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(0); ++i) {
                indexList.add(i);
            }
        }

        for (int i = 0; i < indexList.size(); ++i) {

            int feature = indexList.get(i);
            if(source.moveToFeature(0, feature)) {

                String line = "";
                for (int j = 0; j < dicFields.getCount(); j++) {
                    switch (dicFields.getAttribute(j).getStyle()) {
                        case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                            FieldDef fieldDef = new FieldDef();
                            dicFields.fillFieldDef(j, fieldDef);

                            // The number format is built from the field's decimal places. Example:
                            // 3 places gives "%.3f", so 12.3456 is written as 12.346.
                            // Locale.ENGLISH keeps '.' as the decimal separator.
                            String format = "%." + String.format("%d", fieldDef.getDecimalPlaces()) + "f";
                            line += String.format(Locale.ENGLISH, format, source.getNumericValue((short)j));
                            break;
                        default:
                            line += source.getValueText((short)j);
                            break;
                    }
                    if(j != dicFields.getCount() - 1)
                        line += ", ";
                }

                // Only the feature's first vertex is read for the coordinate and quality columns.
                int vertex = source.indexOfRecord(0, feature);
                String format = ", %.4f, %.4f, %.4f, %s, %s, %.4f, %s, %.2f, %.2f, %.2f, %.2f, %.2f, %.3f, %s, %d, %d\r\n";
                // When the project type is PT_NULL, the first two coordinate columns get 10
                // decimals instead of 4.
                if(ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
                    format =  ", %.10f, %.10f, %.4f, %s, %s, %.4f, %s, %.2f, %.2f, %.2f, %.2f, %.2f, %.3f, %s, %d, %d\r\n";

                PointRecord record = new PointRecord();
                if (source.getPoint(vertex, record)) {
                    // Date and time are written as year-month-day hour:minute:second, with every
                    // part after the year zero-padded to two digits.
                    String dateTime = String.format("%d-%02d-%02d %02d:%02d:%02d",
                            record.getDate().getYear(),
                            record.getDate().getMonth(),
                            record.getDate().getDay(),
                            record.getTime().getHour(),
                            record.getTime().getMinute(),
                            record.getTime().getSecond());
                    line += String.format(Locale.ENGLISH, format,
                            record.getNorth(),
                            record.getEast(),
                            record.getHeight(),
                            GeoUtils.formatWithMode(record.getLatitude(), 3, 8),
                            GeoUtils.formatWithMode(record.getLongitude(), 3, 8),
                            record.getAltitude(),
                            dateTime,
                            record.getHrms(),
                            record.getVrms(),
                            record.getPdop(),
                            record.getHdop(),
                            record.getVdop(),
                            record.getAntennaHeight(),
                            ActivationConfig.getInstance().getStatusName(record.getSolutionStatus()),
                            record.getSatelliteCount(),
                            record.getUsedSatelliteCount());
                } else {
                    // If the vertex cannot be read, the fixed columns are written empty so the row
                    // still ends with a line break.
                    line += ", , , , , , , , , , , , , , , , \r\n";
                }

                data = null;
                try {
                    data = line.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) { }
                if(data != null && data.length > 0) {
                    file.writeBytes(data, data.length);
                }
            }
        }

        file.closeFile();

        return 0;
    }


    /**
     * Writes one line per selected feature with the project dictionary's fields for this layer. A
     * layer with no records is rejected with 1 before any file is created.
     */
    protected int exportAttributes(String filename, int layerIndex)
    {
        if(source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() ||
                source.getRecordCount(layerIndex) <= 0) return 1;

        WriterFile file = new WriterFile();
        file.createFile(filename);

        FieldList entities = ProjectManager.getInstance().getDicSvgFile().getFieldList(layerIndex);
        String header = "";
        // Each name is followed by ", ", except the last, which ends the line. An empty field list
        // gives an empty header, and nothing is written for it.
        for (int i = 0; i < entities.getCount(); i++) {
            header += entities.getAttribute(i).getName();
            header += i == entities.getCount() - 1 ? "\r\n" : ", ";
        }

        byte[] data = null;
        try {
            data = header.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) { }
        if(data != null && data.length > 0) {
            file.writeBytes(data, data.length);
        }

        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); ++i) {
                indexList.add(i);
            }
        }

        for (int i = 0; i < indexList.size(); ++i) {

            int feature = indexList.get(i);
            if(source.moveToFeature(layerIndex, feature)) {

                String line = "";
                // Double-style fields use the field's decimal places, as in exportFullPoints;
                // others are written as text. The document's field j is assumed to be the
                // dictionary's field j.
                for (int j = 0; j < entities.getCount(); j++) {
                    switch (entities.getAttribute(j).getStyle()) {
                        case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                            FieldDef fieldDef = new FieldDef();
                            entities.fillFieldDef(j, fieldDef);

                            String format = "%." + String.format("%d", fieldDef.getDecimalPlaces()) + "f";
                            line += String.format(Locale.ENGLISH, format, source.getNumericValue((short)j));
                            break;
                        default:
                            line += source.getValueText((short)j);
                            break;
                    }
                    line += j == entities.getCount() - 1 ? "\r\n" : ", ";
                }

                data = null;
                try {
                    data = line.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) { }
                if(data != null && data.length > 0) {
                    file.writeBytes(data, data.length);
                }
            }
        }

        file.closeFile();

        return 0;
    }

    /**
     * Collects the vertices of the selected features into a CurveCollection, saves it and
     * registers the file with the stakeout manager. The result is 0 once the file has been handed
     * on.
     */
    protected int exportCurveData(String filename, int layerIndex)
    {
        if(source == null) return 1;

        CurveCollection collection = new CurveCollection();
        if(source == null || layerIndex < 0 || layerIndex >= source.getEntityCount()) return 1;

        source.getFieldCount(layerIndex);

        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); ++i) {
                indexList.add(i);
            }
        }

        for (int i = 0; i < indexList.size(); ++i) {

            int feature = indexList.get(i);
            if(source.moveToFeature(layerIndex, feature)) {

                // Field 0 of each feature supplies the base name of its points.
                String name = source.getValueText((short)0);
                int vertex = source.indexOfRecord(layerIndex, feature);

                PointRecord record = new PointRecord();

                int counter = 0;
                for (; vertex >= 0; vertex = source.nextRecordIndex(layerIndex, feature)) {
                    source.getPoint(vertex, record);

                    CurvePoint point = new CurvePoint();
                    // Each point of a point layer keeps the plain name. For other layer types the
                    // vertices are numbered from 1, and the numbering restarts for each feature.
                    // Example: a line "L" with three vertices yields L1, L2 and L3.
                    if(source.getLayerType(layerIndex) == 0 )
                        point.setName(name);
                    else {
                        counter++;
                        point.setName(name + counter);
                    }
                    // Only projected north, east and height are copied; geographic values are not.
                    point.setNorth(record.getNorth());
                    point.setEast(record.getEast());
                    point.setHeight(record.getHeight());

                    collection.addPoint(point);
                }
            }
        }

        collection.save(filename);

        StakeoutManager.getInstance().addFile(filename);

        return 0;
    }

    /**
     * Draws every document layer that has a drawn counterpart into one DXF. Each counts as two DXF
     * layers, "Layer<i>" for geometry and "Layer<i>TEXT" for labels. It first computes the overall
     * bounds, then declares the layers, then writes entities. The writer is called in that order,
     * with entities only between beginEntities and endEntities.
     */
    protected int exportDxf(String filename)
    {
        // One-element arrays act as output parameters for updateBounds. hasBounds tells each call
        // whether earlier layers have already set them.
        double[] minX = new double[1];
        double[] maxX = new double[1];
        double[] minY = new double[1];
        double[] maxY = new double[1];
        boolean hasBounds = false;
        int count = 0;
        for (int i = 0; i < source.getEntityCount(); i++) {
            // The drawn layer at position i is taken as the counterpart of document layer i;
            // positions without one are skipped in all three passes.
            DrawLayer layer = FeatureEditor.getInstance().getLayer(i);
            if(layer == null) continue;

            hasBounds = layer.updateBounds(minX, maxX, minY, maxY, hasBounds);
            count++;
        }

        // A degenerate extent is widened by 1 on each side. Example: all points at x = 500 give
        // the range 499 to 501.
        if(maxX[0] - minX[0] < 0.01){
            minX[0] -= 1.0;
            maxX[0] += 1.0;
        }

        if(maxY[0] - minY[0] < 0.01){
            minY[0] -= 1.0;
            maxY[0] += 1.0;
        }

        DxfWriter writer = new DxfWriter(filename, minX[0], maxX[0], minY[0], maxY[0]);
        // count layers each produce two DXF layers, hence count * 2.
        writer.setEntityCount(count * 2);

        for (int i = 0; i < source.getEntityCount(); i++) {
            DrawLayer layer = FeatureEditor.getInstance().getLayer(i);
            if(layer == null) continue;

            DrawSettings settings = null;
            for (int j = 0; j < LayerManager.getInstance().getLayerCount(); j++) {
                DrawSettings candidate = LayerManager.getInstance().getLayer(j);
                // Style settings come from the first LayerManager entry whose selectedIndex is 0
                // and whose default name equals the drawn layer's name, ignoring case. Without a
                // match a default DrawSettings is used.
                if(candidate.selectedIndex == 0 && candidate.defaultName.compareToIgnoreCase(layer.getName()) == 0)
                {
                    settings = candidate;
                    break;
                }
            }

            if(settings == null) {
                settings = new DrawSettings();
            }

            String layerName = String.format("Layer%d", i);
            // mode and offset are reduced modulo 7 before being passed as the geometry and text
            // layer values; for non-negative settings this keeps them in 0 to 6.
            writer.addLayer(layerName, settings.mode % 7);
            writer.addLayer(layerName + "TEXT", settings.offset % 7);
        }

        writer.writeHeader();
        writer.beginEntities();

        for (int i = 0; i < source.getEntityCount(); i++) {
            DrawLayer layer = FeatureEditor.getInstance().getLayer(i);
            if(layer == null) continue;

            String layerName = String.format("Layer%d", i);
            PointRecord record = new PointRecord();

            for (int j = 0; j < layer.getShapeCount(); j++) {
                DrawObject drawObject = layer.getShapeAt(j);
                if(drawObject == null) continue;

                int vCount = drawObject.getVertexCount();
                if(vCount < 1) continue;

                switch (drawObject.getMode()) {
                    case 0: // 点
                    {
                        Vertex vertex = drawObject.getVertex(0);
                        double height = 0;
                        // Vertex.type is used as a record index into the document to look up the
                        // height; the height stays 0 when that lookup fails.
                        if(source.getPoint(vertex.type, record))
                            height = record.getHeight();

                        writer.addPoint(layerName , vertex.x, vertex.y, height);
                        break;
                    }
                    case 1: // 线
                    case 2: // 面
                    {
                        // Modes 1 and 2 both become polylines; mode 2 sets the closed flag.
                        writer.addPolyline(layerName, drawObject.getVertexCount(), drawObject.getMode() == 2);

                        for (int k = 0; k < drawObject.getVertexCount(); k++) {
                            Vertex vertex = drawObject.getVertex(k);
                            double height = 0;
                            if(source.getPoint(vertex.type, record))
                                height = record.getHeight();

                            writer.addVertex(vertex.x, vertex.y, height);
                        }

                        writer.endPolyline();

                        // 绘制距离标注
                        for (int k = 1; k < drawObject.getVertexCount(); k++) {

                            Vertex vertex1 = drawObject.getVertex(k - 1);
                            Vertex vertex2 = drawObject.getVertex(k);

                            double dis = Math.sqrt((vertex1.x - vertex2.x) * (vertex1.x - vertex2.x) +
                                    (vertex1.y - vertex2.y)*(vertex1.y - vertex2.y));
                            String distanceText = String.format("%.2fm", dis);
                            byte[] bytes = distanceText.getBytes();

                            writer.addText(layerName + "TEXT", (vertex1.x + vertex2.x) / 2, (vertex1.y + vertex2.y) / 2, 0, 2., 2. * bytes.length,
                                    bytes, bytes.length);
                        }

                        break;
                    }
                }

                // Shape ids are the document's feature indices; the label reads that feature's field 1.
                source.moveToFeature(i, drawObject.getId());
                String label = source.getValueText((short) 1);
                // Example: shape name "P1" with field text "wall" gives "P1,wall"; with empty
                // field text the label is just "P1".
                if (label.length() > 0)
                    label = drawObject.getName() + "," + label;
                else
                    label = drawObject.getName();

                byte[] bytes = null;
                try {
                    bytes = label.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) { }

                double[] x = new double[1];
                double[] y = new double[1];
                // The label is placed at the shape's first point, and skipped when that point
                // cannot be obtained or the text is empty. Objects of other modes still get this
                // label even though no geometry was drawn for them.
                if (bytes != null && bytes.length > 0 && drawObject.fillFirstPoint(x, y)) {
                    writer.addText(layerName + "TEXT", x[0], y[0], 0, 2., 2. * bytes.length,
                            bytes, bytes.length);
                }
            }
        }

        writer.endEntities();
        if (!writer.close())
            return 2;

        return 0;
    }

    /**
     * Writes one drawn layer to a DXF with three fixed layers: "1" for geometry, "1TEXT" for
     * labels and "1VERTEX" for vertex markers. Unlike the other exports, indexList here holds
     * shape ids, not feature indices. A null layer returns 1 and a failed close returns 2.
     */
    protected int exportLayer(String filename, DrawLayer drawLayer)
    {
        if (drawLayer == null) return 1;

        DrawSettings settings = null;
        for (int j = 0; j < LayerManager.getInstance().getLayerCount(); j++) {
            DrawSettings candidate = LayerManager.getInstance().getLayer(j);
            if (candidate.selectedIndex == 0 && candidate.defaultName.compareToIgnoreCase(drawLayer.getName()) == 0) {
                settings = candidate;
                break;
            }
        }

        if (settings == null) {
            settings = new DrawSettings();
        }
        double[] minX = new double[1];
        double[] maxX = new double[1];
        double[] minY = new double[1];
        double[] maxY = new double[1];
        // The bounds start fresh (false) because only this layer is measured; a degenerate extent
        // is widened by 1 on each side below.
        drawLayer.updateBounds(minX, maxX, minY, maxY, false);

        if(maxX[0] - minX[0] < 0.01){
            minX[0] -= 1.0;
            maxX[0] += 1.0;
        }

        if(maxY[0] - minY[0] < 0.01){
            minY[0] -= 1.0;
            maxY[0] += 1.0;
        }

        DxfWriter writer = new DxfWriter(filename, minX[0], maxX[0], minY[0], maxY[0]);
        drawLayer.getName();

        writer.setEntityCount(3);
        writer.addLayer("1", settings.mode % 7);
        writer.addLayer("1" + "TEXT", settings.offset % 7);
        // The vertex marker layer gets offset modulo 2, unlike the modulo 7 used for the other two
        // layers.
        writer.addLayer("1" + "VERTEX", settings.offset % 2);

        writer.writeHeader();
        writer.beginEntities();

        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < drawLayer.getShapeCount(); ++i) {
                // With no selection, every shape of the layer is exported by its id.
                indexList.add(drawLayer.getShapeAt(i).getId());
            }
        }

        PointRecord record = new PointRecord();
        DrawObject drawObject = null;

        for (int i = 0; i < indexList.size(); i++) {

            int shapeId = indexList.get(i);
            drawObject = null;
            // Shapes are found by a linear search on id. Ids not present in the layer are skipped.
            for (int j = 0; j < drawLayer.getShapeCount(); j++) {
                if(drawLayer.getShapeAt(j).getId() == shapeId) {
                    drawObject = drawLayer.getShapeAt(j);
                    break;
                }
            }

            if(drawObject == null) continue;

            switch (drawObject.getMode())
            {
                case 0: // 点
                {
                    Vertex vertex = drawObject.getVertex(0);
                    double height = 0;
                    // Heights are taken from the document record whose index is stored in
                    // Vertex.type; 0 is used when the record cannot be read.
                    if(source.getPoint(vertex.type, record))
                        height = record.getHeight();

                    writer.addPoint("1" , vertex.x, vertex.y, height);
                    break;
                }
                case 1: // 线
                case 2: // 面
                {
                    writer.addPolyline("1", drawObject.getVertexCount(),
                            drawObject.getMode() == 2);
                    for (int j = 0; j < drawObject.getVertexCount(); j++) {
                        Vertex vertex = drawObject.getVertex(j);
                        double height = 0;
                        if(source.getPoint(vertex.type, record))
                            height = record.getHeight();

                        writer.addVertex(vertex.x, vertex.y, height);
                    }

                    writer.endPolyline();

                    // 绘制点
                    for (int j = 0; j < drawObject.getVertexCount(); j++) {
                        Vertex vertex = drawObject.getVertex(j);
                        double height = 0;
                        if(source.getPoint(vertex.type, record))
                            height = record.getHeight();

                        writer.addPoint("1" + "VERTEX", vertex.x, vertex.y, height);

                        byte[] bytes = null;
                        try {
                            bytes = String.format("%d", j + 1).getBytes("GB2312");
                        } catch (UnsupportedEncodingException  e) {
                            e.printStackTrace();
                        }

                        if (bytes != null && bytes.length > 0) {
                            writer.addText("1" + "TEXT", vertex.x, vertex.y, 0, 2., 2. * bytes.length,
                                    bytes, bytes.length);
                        }
                    }

                    break;
                }
            }

            String label = drawObject.getName();
            Geometry geometry = drawObject.toGeometry();

            // Lines add their length and polygons add length and area, as computed by the JTS
            // geometry, each with 4 decimals after a tab. Example: a 10 by 10 square polygon gets
            // 40.0000 and 100.0000.
            if(drawObject.getMode() == 1)
            {
                label = String.format("%s\t周长:%.4f", label, geometry.getLength());
            }
            if(drawObject.getMode() == 2)
            {
                label = String.format("%s\t周长:%.4f\t面积:%.4f", label, geometry.getLength(), geometry.getArea());
            }
            byte[] bytes = null;
            try {
                bytes = label.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) { }

            double[] x = new double[1];
            double[] y = new double[1];
            if (bytes != null && bytes.length > 0 && drawObject.fillFirstPoint(x, y)) {
                writer.addText("1" + "TEXT", x[0], y[0], 0, 2., 2. * bytes.length,
                        bytes, bytes.length);
            }

        }

        writer.endEntities();
        if (!writer.close())
            return 2;

        return 0;
    }

    /**
     * Writes each selected feature as a KML feature holding its name, an optional description, the
     * layer type, a fixed color value of 80 and its geographic vertices.
     */
    protected int exportTracks(String filename, int layerIndex) {

        if(source == null || layerIndex < 0 || layerIndex >= source.getEntityCount()) return 1;

        KmlWriter writer = new KmlWriter();

        writer.begin(filename, true);

        // Field 1 is used as the description only when the layer has at least two fields;
        // otherwise -1 means none.
        int descIndex = 1;
        if (descIndex >= source.getFieldCount(layerIndex))
            descIndex = -1;

        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); ++i) {
                indexList.add(i);
            }
        }

        for (int i = 0; i < indexList.size(); ++i) {
            int feature = indexList.get(i);
            if (source.moveToFeature(layerIndex, feature)) {
                KmlWriter.Feature2 kmlFeature = new KmlWriter.Feature2();

                kmlFeature.name = source.getValueText((short) 0);
                if (descIndex >= 0)
                    kmlFeature.description = source.getValueText((short) descIndex);
                // The document layer type is passed through unchanged as the KML feature type.
                kmlFeature.type = source.getLayerType(layerIndex);
                kmlFeature.color = 80;

                ArrayList<KmlWriter.Vertex> points = new ArrayList<>();

                int vertex = source.indexOfRecord(layerIndex, feature);

                PointRecord record = new PointRecord();
                for (; vertex >= 0; vertex = source.nextRecordIndex(layerIndex, feature)) {
                    source.getPoint(vertex, record);

                    KmlWriter.Vertex v = new KmlWriter.Vertex();
                    v.latitude = record.getLatitude();
                    v.longitude = record.getLongitude();
                    v.altitude = record.getAltitude();

                    points.add(v);
                    // points is assigned only inside the loop, so a feature without vertices is
                    // written with whatever point list KmlWriter.Feature2 starts with.
                    kmlFeature.points = points;
                }

                writer.writeFeature(kmlFeature);
            }
        }

        writer.finish();

        return 0;
    }

    /**
     * Writes one comma-separated line per vertex: feature name, description, the two plane
     * coordinates and the height. Every vertex of a multi-vertex feature repeats the same name.
     */
    protected int exportPointCsv(String filename, int layerIndex, boolean northFirst)
    {
        if(source == null || layerIndex < 0 || layerIndex >= source.getEntityCount()) return 1;

        WriterFile file = new WriterFile();
        file.createFile(filename);

        int descIndex;
        // Field 1 supplies the description only when the layer has more than one field. Otherwise
        // description stays "" for every line.
        if (1 >= source.getFieldCount(layerIndex))
            descIndex = -1;
        else
            descIndex = 1;

        if(indexList == null )
        {
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); ++i) {
                indexList.add(i);
            }
        }

        String description = "";
        for (int i = 0; i < indexList.size(); ++i) {
            int feature = indexList.get(i);
            if (source.moveToFeature(layerIndex, feature)) {

                String name = source.getValueText((short) 0);
                if (descIndex >= 0)
                    description = source.getValueText((short) descIndex);

                int vertex = source.indexOfRecord(layerIndex, feature);
                PointRecord record = new PointRecord();
                for (; vertex >= 0; vertex = source.nextRecordIndex(layerIndex, feature)) {
                    source.getPoint(vertex, record);

                    String format = "%s, %s, %.4f, %.4f, %.4f\r\n";
                    // With project type PT_NULL the two coordinate columns get 9 decimals instead
                    // of 4.
                    if(ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
                        format = "%s, %s, %.9f, %.9f, %.4f\r\n";

                    String line;
                    // northFirst chooses the column order. Example: "P1, wall, 100.0000, 200.0000,
                    // 3.5000" puts north 100 first; with false, east 200 comes first.
                    if (northFirst)
                        line = String.format(Locale.ENGLISH, format, name, description,
                                record.getNorth(), record.getEast(), record.getHeight());
                    else
                        line = String.format(Locale.ENGLISH, format, name, description,
                                record.getEast(), record.getNorth(), record.getHeight());

                    byte[] data = null;
                    try {
                        data = line.getBytes("GB2312");
                    } catch (UnsupportedEncodingException e) { }
                    if(data != null && data.length > 0) {
                        file.writeBytes(data, data.length);
                    }
                }
            }
        }

        file.closeFile();

        return 0;
    }

    /**
     * Returns a path under folder that does not exist yet, adding _1, _2 and so on until it
     * is free. Example: "proj/points.csv" exists, so "proj/points_1.csv" is returned. When the
     * option is enabled, the path is a directory and is created here. Otherwise it is a file path
     * with the option's extension and nothing is created.
     */
    protected String buildOutputPath(String folder, String baseName, ExportOption exportOption)
    {
        String output = "";

        if(exportOption.enabled) {

            int counter = 0;
            output = folder + "/" + baseName;
            File file = new File(output);
            while (file.exists()) {
                counter++;
                output = folder + "/" + baseName + "_" + counter;
                file = new File(output);
            }

            file.mkdir();
        }else{
            output = folder + "/" + baseName + "." + exportOption.extension;
            File file = new File(output);
            int counter = 0;
            while (file.exists()) {
                counter++;
                output = folder + "/" + baseName + "_" + counter + "." + exportOption.extension;
                file = new File(output);
            }
        }

        return output;
    }

    /**
     * Builds a WKT spatial reference from the project's current coordinate system and writes it to
     * filename, returning the writer's result. The system's name is used for both geographic
     * names.
     */
    protected boolean saveProjectionFile(String filename)
    {
        WktSpatialReference projection = new WktSpatialReference();

        CoordinateSystemParameter2 sp = ProjectState.getInstance().getCoordinateSystemParameter();
        projection.SetGeogCS(sp.getName(), sp.getName(), sp.getEllipsoidParameter().getName(),
                sp.getEllipsoidParameter().getSemiMajor(), sp.getEllipsoidParameter().getInvFlattening());
        switch (sp.getProjectType()) {
            case PT_GAUSS: // 高斯
            case PT_UTM: // UTM
            {
                // Gauss and UTM both read the Gauss parameter set and differ only in the
                // projection name and, for UTM, the fixed scale factor.
                GaussParams param = sp.getProjectionParameter().getGaussParameter();

                projection.SetProjection(ProjectType.PT_GAUSS == sp.getProjectType() ? "Gauss_Kruger" : "Transverse_Mercator");
                projection.SetNormProjParm("false_northing", param.getFalseNorthing());
                projection.SetNormProjParm("false_easting", param.getFalseEasting());
                projection.SetNormProjParm("central_meridian", param.getCentralMeridian());

                // UTM always uses the fixed 0.9996 scale factor
                double scaleFactor = param.getScaleFactor();
                projection.SetNormProjParm("scale_factor", ProjectType.PT_UTM == sp.getProjectType() ? 0.9996 : scaleFactor);
                projection.SetNormProjParm("latitude_of_origin", param.getOriginLatitude());
                break;
            }
            case PT_MKT_TANG: // 墨卡托正切
            case PT_MKT_CUT: // 墨卡托割线
            {
                // For these projection types, and the next three cases, the parameters are fetched
                // but not set. The file then holds only the geographic coordinate system, just as
                // for PT_NULL.
                sp.getProjectionParameter().getMercatorParameter();
                break;
            }
            case PT_OLIQUE_MERCATOR_RSO:
            {
                sp.getProjectionParameter().getRsoParameter();
                break;
            }
            case PT_OBLIQUE_MERCATOR_TWO:
            case PT_DUAL_STEREO:
            {
                sp.getProjectionParameter().getTwoPointParameter();
                break;
            }
            case PT_STEREO_GRAPHIC:
            {
                sp.getProjectionParameter().getGaussParameter();
                break;
            }
            case PT_LAMBERT:
            case PT_LAMBERT_DUAL_LAT: {
                LambertParams param = sp.getProjectionParameter().getLambertParameter();

                // The names and parameters that ShapefileLayer reads back: one standard parallel
                // (1SP) for Lambert, two (2SP) for the dual-latitude form.
                projection.SetProjection(ProjectType.PT_LAMBERT == sp.getProjectType() ? "Lambert_Conformal_Conic_1SP" : "Lambert_Conformal_Conic_2SP");
                projection.SetNormProjParm("false_northing", param.getFalseNorthing());
                projection.SetNormProjParm("false_easting", param.getFalseEasting());
                projection.SetNormProjParm("central_meridian", param.getCentralMeridian());
                projection.SetNormProjParm("scale_factor", param.getScaleFactor());
                projection.SetNormProjParm("latitude_of_origin", param.getOriginLatitude());
                projection.SetNormProjParm("standard_parallel_1", param.getFirstStandardParallel());
                projection.SetNormProjParm("standard_parallel_2", param.getSecondStandardParallel());
                break;
            }
            case PT_NULL: // 经纬度
            default:
                break;
        }

        return  projection.exportToFile(filename);
    }

    /**
     * Writes the standard WGS84 geographic system: semi-major axis 6378137 m and inverse
     * flattening 298.257223563.
     */
    protected boolean saveWgs84File(String filename) {
        WktSpatialReference projection = new WktSpatialReference();
        projection.SetGeogCS("WGS84", "WGS84", "WGS84", 6.378137E06, 298.257223563);
        return projection.exportToFile(filename);
    }

    public void setFlags(boolean[] flags){
        this.flags = flags;
    }

    public int getCount(){
        return items.size();
    }
    /**
     * Indexes items directly, so an index outside 0 to getCount()-1 makes ArrayList throw.
     */
    public ExportOption getItem(int index) { return items.get(index); }
}
