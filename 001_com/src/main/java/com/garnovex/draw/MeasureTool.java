/*
 * Turns screen taps into world-coordinate vertices held in one shared DrawPolygon, then draws them
 * as an open red polyline. Each segment is labelled with its length and each vertex with the
 * running total, and an area label is placed at the first point when the shape encloses any area.
 * Lengths and areas are converted to the default display units through GeoUtils. The layer is
 * created only in getInstance, so callers must use that instance; one built with the public
 * constructor has no layer.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.project.ProjectManager;

public class MeasureTool {
    private DrawPolygon measureLayer;
    private static MeasureTool instance = null;

    public MeasureTool() {
        this.measureLayer = null;
    }

    public static MeasureTool getInstance() {
        if (instance == null) {
            instance = new MeasureTool();
            instance.measureLayer = new DrawPolygon(-1);
        }
        return instance;
    }

    /**
     * The leading space in the pattern separates the number from the preceding text; for example,
     * 12.345 in display units becomes " 12.35" followed by the unit string.
     */
    public String formatLength(double distance) {
        return "" + String.format(
                " %.2f",
                GeoUtils.metersToDefaultUnit(distance)) + GeoUtils.getDistanceUnit();
    }

    /**
     * Converts the tap through the current viewport before storing it, so the stored vertices stay
     * fixed on the map when the view later pans or zooms.
     */
    public void addPoint(float pixelX, float pixelY) {
        Vertex vertex = new Vertex();
        double[] worldX = new double[1];
        double[] worldY = new double[1];
        MapViewport.getInstance().screenToWorldPoint(pixelX, pixelY, worldX, worldY);
        vertex.x = worldX[0];
        vertex.y = worldY[0];
        this.measureLayer.addVertex(vertex);
    }

    /**
     * With no vertices, nothing is drawn at all.
     */
    public void drawMeasure(Canvas canvas) {
        if (measureLayer.getVertexCount() < 1)
            return;

        PolygonSymbol polygonSymbol = new PolygonSymbol();
        polygonSymbol.dashed = new int[]{0};
        polygonSymbol.lineColors = new int[]{Color.RED};
        polygonSymbol.lineWidths = new int[]{3};
        polygonSymbol.fillColor = Color.BLUE;
        polygonSymbol.lineCount = 1;
        polygonSymbol.fillAlpha = 50;
        // The polygon is left open so the outline reads as a measuring path; the area is still
        // computed separately below.
        polygonSymbol.closed = false;

        TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(0);
        double[] worldCoords = measureLayer.toCoordinateArray();
        float[] pixelCoords = MapViewport.getInstance().worldToScreen(worldCoords);
        polygonSymbol.draw(canvas, pixelCoords);
        double totalLen = 0;
        for (int i = 0; i < measureLayer.getVertexCount(); i++) {
            if (i != 0) {
                int pv = i * 2;
                // Euclidean distance between the previous vertex and vertex i in the interleaved
                // x,y array; for i = 1, pv = 2, so it compares (coords[0], coords[1]) with
                // (coords[2], coords[3]).
                double len = Math.sqrt((worldCoords[pv - 2] - worldCoords[pv]) * (worldCoords[pv - 2] - worldCoords[pv]) + (worldCoords[pv - 1] - worldCoords[pv + 1]) * ((worldCoords[pv - 1] - worldCoords[pv + 1])));
                // without a projection the coordinates are in degrees
                if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
                    len *= 103000.0;
                }
                // The segment label sits at the midpoint of the two screen points.
                textSymbol.drawText(canvas, formatLength(len), (pixelCoords[pv - 2] + pixelCoords[pv]) / 2.0f, (pixelCoords[pv - 1] + pixelCoords[pv + 1]) / 2.0f, true);
                totalLen += len;
            }
            // The running total includes the current segment; vertex 1 is labelled "01:" with a
            // total of 0, and vertex 3 shows the sum of the first two segments.
            String vertexLabel = String.format("%02d:%s", new Object[]{i + 1, formatLength(totalLen)});
            textSymbol.drawText(canvas, vertexLabel, pixelCoords[i * 2], pixelCoords[(i * 2) + 1], false);
        }
        double[] perimeter = new double[1];
        double[] area = new double[1];
        measureLayer.fillCenter(perimeter, area);
        // When the enclosed area is effectively zero, as with one or two points or collinear ones,
        // the area label is skipped.
        if (Math.abs(area[0]) < 1.0E-10)
            return;

        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
            // This conversion applies only in the same unprojected case as the segment-length
            // scaling above.
            area[0] = area[0] * 2.019065408E9d;
        }
        measureLayer.setSelected(true);
        double[] firstX = new double[1];
        double[] firstY = new double[1];
        // The area label is drawn only if a first point can be obtained.
        if (measureLayer.fillFirstPoint(firstX, firstY)) {
            float[] labelPixelX = new float[1];
            float[] labelPixelY = new float[1];

            MapViewport.getInstance().worldToScreenPoint(firstX[0], firstY[0], labelPixelX, labelPixelY);
            String areaText = formatArea(area[0]);
            textSymbol.drawText(canvas, "Area:" + areaText, labelPixelX[0], labelPixelY[0], true);
        }
    }

    public void addVertex(Vertex vertex) {
        this.measureLayer.addVertex(vertex);
    }

    public String formatArea(double area) {
        return "" + String.format("%.2f", new Object[]{Double.valueOf(GeoUtils.squareMetersToDefaultArea(area))}) + GeoUtils.getAreaUnit();
    }

    /**
     * Reports whether there was anything to clear, so the caller can tell if a redraw is needed.
     */
    public boolean clearPoints() {
        boolean hadPoints = measureLayer.getVertexCount() > 0;
        measureLayer.reset();
        return hadPoints;
    }
}
