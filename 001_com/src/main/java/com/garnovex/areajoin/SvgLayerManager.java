/*
 * Loads an SVG map document and the shape records in its companion file into one DrawLayer, then
 * draws that layer and measures overlaps against it. load opens the document and calls loadShapes
 * to build the layer. The shapes start without vertices, and loadVertices fills them from the
 * document the first time draw or computeJoinArea needs their points. counter and flushLayer bound
 * how many shapes hold vertices at once. draw and computeJoinArea need a successful load first:
 * both return early while layer is null, and reset sets it back to null.
 */
package com.garnovex.areajoin;

import android.graphics.Canvas;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.PointShape2;
import com.garnovex.draw.PolygonSymbol;
import com.garnovex.draw.SymbolManager;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.Vertex;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.SVGFileError;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.SvgPoint;
import com.garnovex.southshapelib.ShapeFileReader2;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Locale;

public class SvgLayerManager {

    /**
     * Replaced in draw for polygon layers by the current polygon symbol, then used to draw each
     * polygon's holes masked.
     */
    PolygonSymbol   holeSymbol = new PolygonSymbol();

    /**
     * Counts shapes whose vertices were loaded since the last completed flushLayer; past 1500, the
     * next loadVertices clears them all before loading.
     */
    private int     counter = 0;
    /**
     * Display name of the loaded file, empty when nothing is loaded; load compares against it to
     * skip reloading.
     */
    private String  fileName = "";
    private SvgDocument document = new SvgDocument();
    /**
     * Built by loadShapes with id -1; draw later stores settings.tag in its id, and loadVertices
     * uses that id as the field index for shape names.
     */
    private DrawLayer layer = null;

    /**
     * Copies the points of feature id in document layer 0 into shape and returns true; a null
     * shape or a feature the document lacks returns false. The flush check runs before counter++,
     * so the 1501st load sees 1501 > 1500 and clears every shape first.
     */
    private boolean loadVertices(DrawObject shape, int id)
    {
        SvgPoint point;
        Vertex  vertex;
        int     pointIndex;
        if (null == shape)
        {
            return false;
        }
        // release cached vertices once too many shapes have been filled
        if (counter > 1500)
        {
            flushLayer();
        }
        if (document.moveToFeature(0, id))
        {
            counter++;
            // The layer id doubles as the field whose text names the shape, so names follow the
            // settings.tag that draw stored.
            shape.setName(document.getValueText((short) layer.getId()));
            point = new SvgPoint();
            pointIndex = document.indexOfRecord(0, id);
            // Walks the record's point indices until one is negative, and each vertex keeps its
            // point index in type.
            while (pointIndex >= 0)
            {
                document.getPoint(pointIndex, point);
                vertex = new Vertex();
                vertex.type = pointIndex;
                vertex.selected = false;
                vertex.x = point.getX();
                vertex.y = point.getY();
                // Points of part 0 are appended to the shape; points of a later part n go to
                // updateVertex with n - 1.
                if (document.getCurrentPart() == 0)
                {
                    shape.addVertex(vertex);
                }
                else
                {
                    shape.updateVertex(document.getCurrentPart() - 1, vertex);
                }
                pointIndex = document.nextRecordIndex(0, id);
            }
            shape.setSelected(true);
            return true;
        }
        return false;
    }

    /**
     * The shape file path is the document path with its extension replaced by "0.einf", so
     * "maps/a.svg" gives "maps/a0.einf". Records that have no feature in document layer 0, or
     * whose layer type is not 0, 1 or 2, are skipped.
     */
    private void loadShapes(String filePath)
    {
        ShapeRecord record;
        ShapeFileReader2 reader;
        DrawObject shape;
        boolean opened;

        reader = new ShapeFileReader2();
        opened = reader.open(filePath.substring(0, filePath.lastIndexOf('.')) + "0.einf");
        // Replaces any earlier layer even when the reader fails to open, so a failed read leaves
        // an empty layer. Id -1 differs from any non-negative tag, so the next draw with such a
        // tag flushes and stores it.
        layer = new DrawLayer(document.getLayerType(0));
        layer.setName(document.getLayerName(0));
        layer.setId(-1);
        while (opened)
        {
            record = new ShapeRecord();
            if (!reader.readRecord(record)) {
                break;
            }
            if (document.moveToFeature(0, record.getId()))
            {
                switch (document.getLayerType(0))
                {
                    case 2: // polygon
                        shape = new DrawPolygon(record);
                        break;
                    case 1: // polyline
                        shape = new DrawLine(record);
                        break;
                    case 0: // point
                        shape = new PointShape2(record);
                        break;
                    default:
                        shape = null;
                }
                if (null == shape) {
                    continue;
                }
                layer.addShape(shape);
            }
        }
        // opened stays true when the loop ends by break, so only a reader that opened gets closed.
        if (opened)
        {
            reader.close();
        }
        // Marks LayerManager dirty once the layer has been rebuilt.
        LayerManager.getInstance().markDirty();
    }

    /**
     * Clears the vertices of every shape so loadVertices refills them when needed. If
     * LayerManager.renderInProgress turns false it stops early and counter is not reset.
     */
    private void flushLayer()
    {
        int c = 0;
        DrawObject    shape;
        if (null == layer)
        {
            return;
        }
        while (c < layer.getShapeCount())
        {
            if (!LayerManager.renderInProgress) {
                return;
            }
            shape = layer.getShapeAt(c);
            shape.clearVertices();
            c++;
        }
        // Reached only after every shape was cleared; an early return from the loop keeps the old
        // count.
        counter = 0;
    }

    /**
     * Returns null when the document has no entities, base has fewer than 3 vertices, its bounds
     * or geometry can't be made, no layer is loaded, or baseIndex is not a field of layer 0.
     * Otherwise it adds one row per layer shape whose JTS intersection with base has at least 3
     * points. Each row holds the shape's text in field baseIndex and the overlap area, then the
     * table is summarized against the base area.
     */
    public ArrayList<SummaryTable.SummaryRow> computeJoinArea(DrawPolygon base, int baseIndex, boolean skipBaseItself)
    {
        DrawObject shape;
        Geometry sp;
        Geometry baseGeometry;
        AreaRecord record;
        SummaryTable summary;
        // One-element arrays act as out parameters for expandBounds and fillCenter.
        double [] minX = new double[1];
        double [] minY = new double[1];
        double [] maxX = new double[1];
        double [] maxY = new double[1];
        double [] length = new double[1];
        double [] area = new double[1];
        String baseName;
        String shapeName;
        int    typeCat = 0;
        int    shapeIndex = 0;

        if (0 >= document.getEntityCount())
        {
            return null;
        }
        if (null == base || base.getVertexCount() < 3)
        {
            return null;
        }
        // Fills the base polygon's bounding box, which serves as a cheap filter before the exact
        // intersection.
        if (!base.expandBounds(minX, maxX, minY, maxY, false))
        {
            return null;
        }
        baseGeometry = base.toGeometry();
        if (null == baseGeometry || null == layer)
        {
            return null;
        }
        if (baseIndex < 0 || baseIndex >= document.getFieldCount(0))
        {
            return null;
        }
        baseName = document.getFieldTitle(0, baseIndex);
        summary = new SummaryTable();
        // Field type 0 maps to category 0, type 1 to category 1, and every other type to 2; the
        // area column always uses category 1.
        switch(document.getFieldType(0, baseIndex)) {
            case 0:
                typeCat = 0;
                break;
            case 1:
                typeCat = 1;
                break;
            default:
                typeCat = 2;
                break;
        }
        summary.addCategory(typeCat, baseName);
        summary.addCategory(1, "JoinArea");
        while (shapeIndex < layer.getShapeCount())
        {
            shape = layer.getShapeAt(shapeIndex);
            shapeIndex++;
            if (null == shape) {
                continue;
            }
            else
            if (!shape.intersects(minX[0], maxX[0], minY[0], maxY[0])) //区域不相交
            {
                continue;
            }
            // Loads vertices lazily here too, which can trigger flushLayer once counter passes
            // 1500.
            if (shape.getVertexCount() < 1) {
                loadVertices(shape, shape.getId());
            }
            sp = shape.toGeometry();
            if (null == sp)
            {
                continue;
            }
            else
            {
                sp = baseGeometry.intersection(sp);
                // Intersections with fewer than 3 points, such as empty results, single points or
                // two-point segments, add no row.
                if (null == sp || sp.getNumPoints() < 3)
                {
                    continue;
                }
                record = new AreaRecord();
                // moveToFeature selects the feature, and getValueText then reads from it; a
                // missing feature leaves the name empty.
                if (document.moveToFeature(0, shape.getId())) {
                    shapeName = document.getValueText((short) baseIndex);
                } else {
                    shapeName = "";
                }

                record.addName(shapeName);
                if ((sp.getGeometryType().compareTo("Polygon")==0)
                        ||(sp.getGeometryType().compareTo("MultiPolygon")==0)) {
                    // Only Polygon and MultiPolygon results get an area; other geometry types keep
                    // the row with an empty area. Locale.ENGLISH keeps a dot separator, so
                    // 12.3456789 becomes "12.34568".
                    double area1 = GeoUtils.squareMetersToDefaultArea(sp.getArea());
                    record.addName(String.format(Locale.ENGLISH, "%.5f", area1));

                } else {
                    record.addName("");
                }

                summary.addRow(record);

            }
        }
        // Only the area is passed to summarize.
        base.fillCenter(length, area);
        return summary.summarize(area[0]);
    }

    /**
     * Clears the file name and closes the document; with layer null, draw, computeJoinArea,
     * updateBounds and getLayerType fall back to their empty results.
     */
    public void reset()
    {
        fileName = "";
        document.close();
        if (null != layer)
        {
            layer = null;
        }
    }

    /**
     * A new settings.tag flushes the cached vertices first. Drawing stops when
     * LayerManager.renderInProgress turns false or after 72 visible shapes: drawnCount is tested before the
     * increment, so 71 > 70 ends the loop.
     */
    public void draw(Canvas canvas, DrawSettings settings)
    {
        DrawObject    shape;
        LineStyle symbol = null;
        int    drawnCount = 0;
        int    c = 0;
        double [] bounds;
        double [] coords;
        float  [] points;
        TextSymbol  labelSymbol;
        String text;
        DrawPolygon polygon;

        if (null == layer)
        {
            return;
        }
        if (layer.getId() != settings.tag)
        {
            flushLayer();
            layer.setId(settings.tag);
        }
        // The symbol comes from the layer mode and settings.mode; an unknown mode or a null symbol
        // ends drawing before any shape is touched.
        switch (layer.getMode())
        {
            case 2: // polygon
                symbol = SymbolManager.getInstance().getPolygonSymbol(settings.mode);
                this.holeSymbol = (PolygonSymbol)SymbolManager.getInstance().getPolygonSymbol(settings.mode);
                break;
            case 1: // polyline
                symbol = SymbolManager.getInstance().getPolylineSymbol(settings.mode);
                symbol.strokeScale = 2;
                break;
            case 0: // point
                symbol = SymbolManager.getInstance().getPointSymbol(settings.mode);
                symbol.strokeScale = 2;
                break;
        }
        if (null == symbol)
        {
            return;
        }
        else
        {
            // The clip rectangle in world units is passed to intersects as bounds[0], bounds[2],
            // bounds[1], bounds[3], the same min X, max X, min Y, max Y order that computeJoinArea
            // uses.
            bounds = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());
        }
        // settings.offset picks the text symbol, and settings.step sets its size level.
        labelSymbol = SymbolManager.getInstance().getTextSymbol(settings.offset);
        labelSymbol.textSizeLevel = settings.step;
        while (c < layer.getShapeCount())
        {
            shape = layer.getShapeAt(c);
            c++;
            if (!LayerManager.renderInProgress)
            {
                return;
            }
            if (shape.intersects(bounds[0], bounds[2], bounds[1], bounds[3]))
            {
                if (shape.getVertexCount() < 1) {
                    loadVertices(shape, shape.getId());
                }
                coords = shape.toCoordinateArray();
                points = MapViewport.getInstance().worldToScreen(coords);
                symbol.draw(canvas, points);
                if(layer.getMode()==2){
                    // c was already incremented, so c - 1 is the current shape; each hole ring is
                    // converted to screen points and drawn with holeSymbol.
                    polygon = (DrawPolygon)layer.getShapeAt(c-1);
                    for(int i=0;i<polygon.getHoles().size();i++){
                        this.holeSymbol.drawMasked(canvas, MapViewport.getInstance().worldToScreen(
                                ((DrawPolygon.Ring2)polygon.getHoles().get(i)).toCoordinates()));
                    }
                }
            }
            else
            {
                continue;
            }
            // Shapes outside the clip never reach here, so points always holds this shape's screen
            // coordinates.
            if (settings.enabled)
            {
                text = shape.getName();
                // Labels for selectedFile 0 sit at the shape's first screen point, with a second
                // copy 20 pixels to the right when all labels are shown. Any other value places
                // one label at the point from fillFirstPoint, and none when that call returns
                // false.
                if (settings.selectedFile == 0)
                {
                    labelSymbol.drawText(canvas, text, points[0], points[1], false);
                    if (BasicConfig.getInstance(null).isShowAllLabels()) {
                        labelSymbol.drawText(canvas, text, points[0] + 20, points[1], true);
                    }
                }
                else
                {
                    double [] worldX = new double[1];
                    double [] worldY = new double[1];
                    float [] screenX = new float[1];
                    float [] screenY = new float[1];
                    if (shape.fillFirstPoint(worldX, worldY))
                    {
                        MapViewport.getInstance().worldToScreenPoint(worldX[0], worldY[0], screenX, screenY);
                        labelSymbol.drawText(canvas, text, screenX[0], screenY[0], true);
                    }
                }
            }
            // stop after a limited number of visible shapes
            if (drawnCount++ > 70)
            {
                return;
            }
        }
    }

    /**
     * fileDisplayName is relative to the project's map path. An empty name resets and returns
     * false. The current name, compared case-insensitively, returns true without reloading. A
     * failed open leaves the document cleared and fileName empty, but the layer unchanged.
     */
    public boolean load(String fileDisplayName)
    {
        // Built before the empty-name check, so an empty name gives a path ending in "/".
        String filePath = ProjectManager.getInstance().getMapPath() + "/" +  fileDisplayName;
        if (fileDisplayName.length() == 0)
        {
            reset();
            return false;
        }
        else
        if (fileName.compareToIgnoreCase(fileDisplayName) == 0)
        {
            return true;
        }
        document.close();
        fileName = "";
        if (document.open(filePath, null) == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
            // An open document with no entities returns false while fileName stays empty and the
            // old layer stays in place.
            if (document.getEntityCount() <= 0) {
                return false;
            }
            fileName = fileDisplayName;
            // Only an open document with entities gets its name recorded and its shapes rebuilt.
            loadShapes(filePath);
            return true;
        }
        return false;
    }

    /**
     * Delegates to the layer with false as the last argument; returns false when no layer is
     * loaded.
     */
    public boolean updateBounds(double [] left, double [] top, double [] right, double [] bottom)
    {
        if (null != layer)
        {
            return layer.updateBounds(left, top, right, bottom, false);
        }
        return false;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns -1 when no layer is loaded, otherwise the layer mode (0 point, 1 polyline, 2 polygon
     * in loadShapes).
     */
    public int getLayerType()
    {
        if (null != layer)
        {
            return layer.getMode();
        }
        return -1;
    }

    public SvgDocument getDocument() {
        return document;
    }

    public DrawLayer getLayer() {
        return layer;
    }

}
