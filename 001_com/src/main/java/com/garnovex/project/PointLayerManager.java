/*
 * Keeps a single shared store of survey points: a field schema (dicDocument), the open point file
 * (dicFile) and a drawing layer (pointLayer) that mirrors the file's layer-0 features as
 * PointShape2 objects. loadDictionary opens or creates the file, and rebuildLayer then fills the
 * layer from it. savePoint, deletePoint and the two update methods change the file and then patch
 * the matching shape so file and layer stay in step. drawPoints projects visible shapes to the
 * screen and labels them with the field whose index is held as the layer id. findEntityInRect
 * hit-tests the layer's vertices, while findNearestPoint searches the stake points of
 * CurveStakeLayer. pendingName and pendingCode carry a chosen name and code into the next
 * savePoint that derives its own values.
 */
package com.garnovex.project;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.GeoPoint2;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.PointShape2;
import com.garnovex.draw.SymbolManager;
import com.garnovex.draw.TextSymbol;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.southcxxlib.dicsvg.SVGFileError;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.AttributeField;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.IntField;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.SvgRecord;
import com.garnovex.southcxxlib.dicsvg.TextField;
import com.garnovex.stakeout.CurveStakeLayer;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;

/**
 * An instance made any other way than getInstance has no schema, file or layer, because only
 * getInstance calls initDictionary, and most methods use these without null checks.
 */
public class PointLayerManager {
    // Identification & state
    private static PointLayerManager instance;
    /**
     * Name for the next derived point; savePoint applies it with pendingCode and then resets only
     * this field, so an empty value means nothing is pending.
     */
    String pendingName = "";
    /**
     * Code applied alongside pendingName; savePoint does not reset it, and getPendingPointName and
     * getPendingPointCode overwrite it with the stored record's code.
     */
    String pendingCode = "";

    // Layer resources
    private DrawLayer pointLayer = null;
    /**
     * The open point file; it is created once and reused, and loadDictionary closes and reopens
     * it.
     */
    private SvgDocument dicFile = null;
    /**
     * Schema holding the SurveyPoint table; used when a new file is created and as the source of
     * field styles and increments in savePoint.
     */
    private DicSvgFile dicDocument = null;

    //==========Singleton Pattern==================
    public static PointLayerManager getInstance() {
        if (instance == null) {
            instance = new PointLayerManager();
            // Runs once, on first access, so the schema, file and layer exist before any other
            // method uses them; later calls return the same object.
            instance.initDictionary();
        }
        return instance;
    }

    /**
     * Builds the schema, file object and layer, each only while it is still null, so a repeated
     * call changes nothing.
     */
    private void initDictionary() {
        // Initialize point file definition
        if (dicDocument == null) {
            dicDocument = new DicSvgFile();

            // Create coordinate point table
            FieldList pointTable = new FieldList();
            // This table is field list 0, the one getDicTable returns; savePoint and
            // setDefaultAttributes treat its attribute 0 as Name and attribute 1 as Code.
            pointTable.setName("SurveyPoint");
            pointTable.setType(0);
            pointTable.setTag(0);

            TextField nameField = new TextField();
            nameField.setName("Name");
            nameField.setLength(30);                    // Length 30
            nameField.setRequired(true);                // Required
            nameField.setDefaultValue("Pt1");          // Default value Pt1
            nameField.setOrder(1);                      // Display order
            nameField.setIncrement(1);                  // Each derived name advances by 1
            pointTable.addField(nameField);


            TextField layerField = new TextField();
            layerField.setName("Code");
            layerField.setLength(30);                   // Length 30
            layerField.setRequired(false);              // Not required
            layerField.setOrder(0);
            pointTable.addField(layerField);
            dicDocument.addFieldList(pointTable);
        }

        // Create SVG file object (only once)
        if (dicFile == null) {
            dicFile = new SvgDocument();
        }

        // Create point layer
        if (pointLayer == null) {
            // The layer id starts at 0 and serves as the index of the field shown as each point's
            // label.
            pointLayer = new DrawLayer(0);
        }
    }

    /**
     * Compares the tap's world position with each stake point's (north, east). Because minDistance
     * only falls, nearestIndex ends as the overall nearest point if it lies closer than 100 times
     * getScaleX, otherwise -1. With a scale of 0.02 the limit is 2, so a nearest point 3 units
     * away gives -1. Ties keep the earlier index, and an empty stake layer gives -1.
     */
    public int findNearestPoint(PointF tapPoint, MapView mapView) {
        double[] x = new double[1], y = new double[1];
        MapViewport.getInstance().screenToWorldPoint(tapPoint.x, tapPoint.y, x, y);
        Coordinate tapPT = new Coordinate(x[0], y[0], 0);
        // Starting bound; a point farther than this is never picked.
        double minDistance = 1000000000;
        int nearestIndex = -1;
        for (int index = 0; index < CurveStakeLayer.getInstance().getCount(); index++) {
            CurvePoint point = new CurvePoint();
            CurveStakeLayer.getInstance().getPoint(index, point);
            Coordinate pos = new Coordinate(point.getNorth(), point.getEast(), 0);
            if (pos.distance(tapPT) < minDistance) {
                minDistance = pos.distance(tapPT);
                nearestIndex = (minDistance < MapViewport.getInstance().getScaleX() * 100 ? index : -1);
            }
        }
        return nearestIndex;
    }

    /**
     * Save a point record and add it to the point layer.
     *
     * @param pointRecord point data to store
     * @param listFieldValue String list of field values; if null, the values are derived from the last saved record
     * @return the point index reported by the file
     */
    public int savePoint(PointRecord pointRecord, List<String> listFieldValue) {
        // Process field values, if not passed, use default logic
        //the parameter is null
        if (listFieldValue == null) {
            listFieldValue = new ArrayList<>();
            // Number of fields in the schema table; one value is derived per field, so the list
            // follows schema order.
            long tableCount = getDicTable().getCount();
            // Read last saved field values
            int pointIndex = dicFile.getFirstRecordIndex((short) 0);
            // The record located by getFirstRecordIndex supplies the starting values; if it cannot
            // be selected, the defaults Pt1 and an empty code are used.
            if (dicFile.moveToFeature((short) 0, pointIndex)) {
                String fieldValue;
                for (short index = 0; index < tableCount; index++) {
                    // Get field definition of corresponding type
                    AttributeField fieldInfo = getDicTable().getAttribute(index);
                    // Each value is read as text by field index and then advanced according to
                    // that field's style.
                    fieldValue = dicFile.getValueText(index);
                    switch (fieldInfo.getStyle()) {
                        case DDENTITY_ATTRIBUTE_STYLE_INT32:
                            // Handle integer type incrementally
                            IntField intField = new IntField();
                            getDicTable().readIntField(index, intField);
                            int step = intField.getIncrement();
                            // Integer and text fields both go through incrementNumberSuffix with
                            // the increment stored in their definition, so with the schema built
                            // here the Name field uses a step of 1.
                            fieldValue = GeoUtils.incrementNumberSuffix(fieldValue, step);
                            break;
                        case DDENTITY_ATTRIBUTE_STYLE_TEXT:
                            // Handle text type incrementally
                            TextField textField = new TextField();
                            getDicTable().readTextField(index, textField);
                            step = textField.getIncrement();
                            fieldValue = GeoUtils.incrementNumberSuffix(fieldValue, step);
                            break;
                        case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                            // Handle double type incrementally
                            FieldDef fieldDef = new FieldDef();
                            getDicTable().fillFieldDef(index, fieldDef);
                            // An empty stored value is kept empty; Double.valueOf throws on a
                            // non-numeric one. With "2.5" and a step of 0.5 the new value is "3.0".
                            if (!fieldValue.isEmpty()) {
                                fieldValue = String.valueOf(Double.valueOf(fieldValue) + fieldDef.getIncrement());
                            }
                            break;
                        case DDENTITY_ATTRIBUTE_STYLE_FILE:
                            // File fields are not carried over to the new point.
                            fieldValue = "";
                            break;
                        default:
                            // Other styles are copied unchanged.
                            break;
                    }
                    listFieldValue.add(fieldValue);
                }
            } else {
                listFieldValue.add("Pt1");
                listFieldValue.add("");
            }

            // A pending name replaces both derived values, index 0 for the name and 1 for the
            // code, which needs at least two entries in the list; pendingCode itself stays set for
            // later saves.
            if (!pendingName.isEmpty()) {
                listFieldValue.set(0, pendingName);
                listFieldValue.set(1, pendingCode);
                pendingName = "";
            }
        }

        // Set field values
        dicFile.clearRecords();
        // Values are staged in list order as the field values of the next feature written or
        // updated.
        for (int i = 0; i < listFieldValue.size(); i++) {
            dicFile.addRecordName(listFieldValue.get(i));
        }

        // Save point record
        int pointIndex = dicFile.getPointIndex((short) 0);
        // A negative feature index skips both the point and the shape, yet commit still runs and
        // the negative index is returned.
        if (pointIndex >= 0) {
            // addPoint stores the coordinates and returns their record index; the SvgRecord then
            // links layer 0, the new feature and that coordinate record.
            int recIndex = dicFile.addPoint(pointRecord);
            if (recIndex >= 0) {
                SvgRecord record = new SvgRecord();
                record.setLayer((short) 0);
                record.setFeature(pointIndex);
                record.setPoint(recIndex);
                dicFile.addRecord(record);

                // Add shape to layer
                DrawObject shape = new PointShape2(pointIndex);
                //show code
                if (dicFile.moveToFeature((short) 0, pointIndex)) {
                    // The label comes from the field whose index equals the layer id, matching
                    // what drawPoints currently shows.
                    shape.setName(dicFile.getValueText((short) pointLayer.getId()));

                    GeoPoint2 vertex = new GeoPoint2();
                    // type keeps the coordinate record index so that updatePointPosition can find
                    // this vertex later; x holds north and y east throughout this class.
                    vertex.type = recIndex;
                    vertex.x = pointRecord.getNorth();
                    vertex.y = pointRecord.getEast();
                    vertex.mapX = pointRecord.getX2();
                    vertex.mapY = pointRecord.getY2();
                    vertex.kind = pointRecord.getKind();
                    shape.addVertex(vertex);
                    // The shape is added only when the new feature can be selected, so a saved
                    // point can be in the file without being on the layer until rebuildLayer runs.
                    pointLayer.addShape(shape);
                }
            }
        }

        dicFile.commit();
        return pointIndex;
    }

    /**
     * Turns two screen points into a selection box and returns the first vertex, in layer order,
     * that lies strictly inside it, or null if there is none. The caller's PointF objects are
     * modified when the box is widened.
     */
    public GeoPoint2 findEntityInRect(PointF firstPT, PointF secondPT) {
        // Set rectangle size to 40 * 40

        if (Math.abs(firstPT.x - secondPT.x) < 20) {
            // A box narrower than 20 pixels becomes 40 pixels wide, starting 20 left of firstPT;
            // for example, x values 100 and 105 become 80 and 120.
            firstPT.x -= 20;
            secondPT.x = firstPT.x + 40;
        }
        // Same widening on the vertical axis.
        if (Math.abs(firstPT.y - secondPT.y) < 20) {
            firstPT.y -= 20;
            secondPT.y = firstPT.y + 40;
        }

        // Convert selected area (screen coordinates) to world coordinates
        double[] startX = new double[1];
        double[] startY = new double[1];
        double[] endX = new double[1];
        double[] endY = new double[1];
        // The smaller screen corner becomes start and the larger becomes end, so the order of the
        // two points does not matter.
        MapViewport.getInstance().screenToWorldPoint(Math.min(firstPT.x, secondPT.x), Math.min(firstPT.y, secondPT.y), startX, startY);
        MapViewport.getInstance().screenToWorldPoint(Math.max(firstPT.x, secondPT.x), Math.max(firstPT.y, secondPT.y), endX, endY);

        // Enumerate all point shapes
        for (int index = 0; index < pointLayer.getShapeCount(); index++) {
            // Get point shape object
            PointShape2 pointShape = (PointShape2) pointLayer.getShapeAt(index);
            // Check if point is within selection range
            if (pointShape.intersects(endX[0], startX[0], startY[0], endY[0])) {
                for (int i = 0; i < pointShape.getVertexCount(); i++) {
                    GeoPoint2 position = (GeoPoint2) pointShape.getVertex(i);
                    // The vertex test needs endX < x < startX and startY < y < endY, in the same
                    // bound order given to intersects above, so a point exactly on the border is
                    // not selected.
                    if (endX[0] < position.x && startX[0] > position.x && startY[0] < position.y && endY[0] > position.y) {
                        return position;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Draws each point shape inside the canvas clip area, plus its label when drawSettings.enabled
     * is set. It returns without drawing when there is no layer or no point symbol for
     * drawSettings.mode.
     */
    public void drawPoints(Canvas canvas, DrawSettings drawSettings) {
        if (pointLayer == null) {
            return;
        }
        // Get symbol
        LineStyle symbol = SymbolManager.getInstance().getPointSymbol(drawSettings.mode);
        if (symbol == null) {
            return;
        }
        symbol.strokeScale = drawSettings.precision;

        // Get rectangle
        Rect rect = canvas.getClipBounds();
        double[] worldRect = MapViewport.getInstance().rectToWorld(rect);

        TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(drawSettings.offset);
        textSymbol.textSizeLevel = drawSettings.step;

        //need update
        boolean needUpdate = (pointLayer.getId() != drawSettings.tag);
        //update text
        if (needUpdate && drawSettings.enabled) {
            // The layer id records which field the labels now come from, and savePoint and
            // updatePointAttributes read it. With labels disabled the id is left unchanged, so the
            // names are reread on every draw until the field matches.
            pointLayer.setId(drawSettings.tag);
        }

        // Enumerate all point shapes
        for (int index = 0; index < pointLayer.getShapeCount(); index++) {
            // When LayerManager.renderInProgress is false, drawing stops here and the remaining shapes are
            // not drawn.
            if (!LayerManager.renderInProgress) {
                return;
            }

            // Get point shape object
            PointShape2 pointShape = (PointShape2) pointLayer.getShapeAt(index);

            //need update
            if (needUpdate && dicFile.moveToFeature((short) 0, pointShape.getId())) {
                // Labels are reread from field drawSettings.tag, using the shape id as the feature
                // index.
                pointShape.setName(dicFile.getValueText((short) drawSettings.tag));
            }

            // Check if point is within viewport range
            if (pointShape.getVertexCount() >= 1 && pointShape.intersects(worldRect[0], worldRect[2], worldRect[1], worldRect[3])) {
                // Get model coordinates
                double[] coordinates = pointShape.toCoordinateArray();
                // With either of these base maps, each vertex is placed from its stored map
                // coordinates, converted to geodetic values and then to grid values through the
                // project's coordinate transform, instead of from its north/east values. Vertices
                // that MapCoordConverter cannot render fall back to x and y, and a null vertex
                // leaves its pair at 0.
                if (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") ||
                        LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
                    int count = pointShape.getVertices().size();
                    coordinates = new double[count * 2];
                    for (int i = 0; i < count; i++) {
                        GeoPoint2 position = (GeoPoint2) pointShape.getVertex(i);
                        if (position == null)
                            continue;
                        if (MapCoordConverter.isRenderable(position)) {
                            double[] result = MapCoordConverter.getMapCoordinates(position.mapX, position.mapY);
                            double[] projX = new double[1], projY = new double[1], projZ = new double[1];
                            ProjectManager.getInstance().getCoordTransform().geodeticToGrid(result[0], result[1], 0, projX, projY, projZ);

                            coordinates[i * 2] = projX[0];
                            coordinates[i * 2 + 1] = projY[0];
                        } else {
                            coordinates[i * 2] = position.x;
                            coordinates[i * 2 + 1] = position.y;
                        }
                    }
                }

                // Convert model coordinates to screen coordinates, considering map offset and scaling
                float[] screen = MapViewport.getInstance().worldToScreen(coordinates);

                // Draw point symbols
                symbol.draw(canvas, screen);

                // Draw text information
                if (drawSettings.enabled) {
                    // The label is anchored at the first projected vertex.
                    textSymbol.drawText(canvas, pointShape.getName(), screen[0], screen[1], false);
                    // Draw the label a second time, shifted to the right
                    if (BasicConfig.getInstance(null).isDuplicateLabelEnabled()) {
                        textSymbol.drawText(canvas, pointShape.getName(), screen[0] + 20, screen[1], false);
                    }
                }
            }
        }
    }

    /**
     * Renames the first two fields of the schema table. Null, a missing schema, or fewer than two
     * entries leave it unchanged, and extra entries are ignored; stored point values are not
     * touched.
     */
    public void setDefaultAttributes(String[] listAttributes) {
        if (dicDocument != null && listAttributes != null && listAttributes.length >= 2) {
            dicDocument.getFieldList(0L).getAttribute(0L).setName(listAttributes[0]);
            dicDocument.getFieldList(0L).getAttribute(1L).setName(listAttributes[1]);
        }
    }

    /**
     * The same number is used as the feature index in the file and as the shape position in the
     * layer. If the file refuses the delete, nothing changes and false is returned.
     */
    public boolean deletePoint(int index) {
        if (dicFile.deleteFeature((short) 0, index)) {
            dicFile.commit();
            pointLayer.removeShape(index);
            LayerManager.getInstance().markDirty();
            return true;
        }
        return false;
    }

    /**
     * Stages the new values the same way savePoint does and writes them onto an existing feature,
     * then refreshes that point's label from the file.
     */
    public boolean updatePointAttributes(int pointIndex, List<String> listFieldValue) {
        // Set field values
        dicFile.clearRecords();
        for (int i = 0; i < listFieldValue.size(); i++) {
            dicFile.addRecordName(listFieldValue.get(i));
        }

        // Update field values
        boolean result = dicFile.updateFeature((short) 0, pointIndex);

        // Update layer
        if (result && dicFile.moveToFeature((short) 0, pointIndex)) {
            // If no shape has this index, the file is still updated and committed, but no label
            // changes.
            DrawObject pointObj = pointLayer.getShape(pointIndex);
            if (pointObj != null) {
                // The label is refreshed from the field the layer currently shows.
                pointObj.setName(dicFile.getValueText((short) pointLayer.getId()));
                LayerManager.getInstance().markDirty();
            }
        }

        // The edit is committed after a successful update and cancelled otherwise.
        if (result) {
            dicFile.commit();
        } else {
            dicFile.cancelEdit();
        }
        return result;
    }

    /**
     * Overwrites coordinate record recordIndex and then the vertex of shape pointIndex whose type
     * holds that record index, as set by savePoint and rebuildLayer. Only the first matching
     * vertex changes. The layer is marked dirty after any successful write, even when the shape is
     * missing. If the write fails, the layer is not touched and false is returned.
     */
    public boolean updatePointPosition(PointRecord pointRecord, int recordIndex, int pointIndex) {
        boolean result = dicFile.writeRecord(recordIndex, pointRecord);
        if (result) {
            // Update point geometry data
            DrawObject pointObj = pointLayer.getShape(pointIndex);
            if (pointObj != null) {
                for (int i = 0; i < pointObj.getVertexCount(); i++) {
                    GeoPoint2 position = (GeoPoint2) pointObj.getVertex(i);
                    if (position.type == recordIndex) {
                        position.x = pointRecord.getNorth();
                        position.y = pointRecord.getEast();
                        position.mapX = pointRecord.getX2();
                        position.mapY = pointRecord.getY2();
                        position.kind = pointRecord.getKind();
                        pointObj.setVertex(i, position);
                        break;
                    }
                }
            }

            LayerManager.getInstance().markDirty();
        }

        return result;
    }

    /**
     * Closes any open file and empties the layer first, then opens the file at the path or, if
     * none exists, creates it with the SurveyPoint schema. Only SVG_FILE_SUCCEED counts as
     * success; on failure the layer stays empty.
     */
    public boolean loadDictionary(String dicFileNamePath) {
        clear();

        // Load point data file
        File dictionaryFile = new File(dicFileNamePath);
        int result;
        if (dictionaryFile.exists()) {
            result = dicFile.open(dicFileNamePath, null);
            SVGFileError.SVG_FILE_ERROR_DIC.getValue();
        } else {
            // If file doesn't exist, create new point file
            result = dicFile.create(dicFileNamePath, dicDocument, 0, "");
        }

        // Rebuild the layer on success
        if (result == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
            rebuildLayer();
            return true;
        }
        return false;
    }

    /**
     * Used only by the next savePoint called without field values, and only if the name is
     * non-empty.
     */
    public void setPendingName(String name) {
        pendingName = name;
    }

    /**
     * Always returns true; dicFile and pointLayer must already exist, as getInstance ensures.
     */
    public boolean clear() {
        pointLayer.clearShapes();
        dicFile.close();
        return true;
    }

    /**
     * Returns field 0 (the name) of the record from getFirstRecordIndex, passed through
     * incrementNumberSuffix with a step of 1, and stores that record's field 1 in pendingCode.
     * Without a selectable record it returns Pt1 and leaves pendingCode as it was.
     */
    public String getPendingPointCode() {
        int pointIndex = dicFile.getFirstRecordIndex((short) 0);
        if (dicFile.moveToFeature((short) 0, pointIndex)) {
            String fieldValue = dicFile.getValueText((short) 0);
            pendingCode = dicFile.getValueText((short) 1);
            return GeoUtils.incrementNumberSuffix(fieldValue, 1);
        } else {
            return "Pt1";
        }
    }

    public void setPendingCode(String code) {
        pendingCode = code;
    }

    /**
     * Same lookup as getPendingPointCode, but returns the stored name unchanged; it too overwrites
     * pendingCode with the record's code.
     */
    public String getPendingPointName() {
        int pointIndex = dicFile.getFirstRecordIndex((short) 0);
        if (dicFile.moveToFeature((short) 0, pointIndex)) {
            String fieldValue = dicFile.getValueText((short) 0);
            pendingCode = dicFile.getValueText((short) 1);
            return fieldValue;
        } else {
            return "Pt1";
        }
    }

    public String getPendingCode() {
        return pendingCode;
    }

    public SvgDocument getDicFile() {
        return dicFile;
    }

    /**
     * Field list 0 of the schema, which initDictionary fills with the SurveyPoint table.
     */
    public FieldList getDicTable() {
        return dicDocument.getFieldList(0L);
    }

    public DrawLayer getPointLayer() {
        return pointLayer;
    }

    /**
     * Recreates one PointShape2 per selectable layer-0 feature, with the feature index as shape id
     * and field 0 as label. Resetting the id to 0 records this, so the next drawPoints with
     * another tag relabels the shapes.
     */
    public void rebuildLayer() {
        pointLayer.clearShapes();
        pointLayer.setId(0);

        for (int index = 0; index < dicFile.getRecordCount((short) 0); index++) {
            // Check if point is valid
            if (dicFile.moveToFeature((short) 0, index)) {
                // Create point shape
                PointShape2 pointShape = new PointShape2(index);

                // Get field name
                pointShape.setName(dicFile.getValueText((short) 0));

                // Get point coordinates
                PointRecord recPoint = new PointRecord();
                // Maps the feature to its coordinate record; a feature without one still gets a
                // shape, but with no vertex, and drawPoints skips it.
                int recIndex = dicFile.indexOfRecord((short) 0, index);
                if (recIndex >= 0) {
                    dicFile.getPoint(recIndex, recPoint);

                    // Add vertex to shape
                    GeoPoint2 vertex = new GeoPoint2();
                    vertex.type = recIndex;
                    vertex.selected = false;
                    vertex.x = recPoint.getNorth();
                    vertex.y = recPoint.getEast();
                    vertex.mapX = recPoint.getX2();
                    vertex.mapY = recPoint.getY2();
                    vertex.kind = recPoint.getKind();
                    pointShape.addVertex(vertex);
                }
                // Add shape to layer
                pointLayer.addShape(pointShape);
            }
        }

        // Marked dirty even when the file holds no records, since the old shapes were removed.
        LayerManager.getInstance().markDirty();
    }
}
