/*
 * Draws the detail lines held by DetailLineManager onto a canvas. Each line gets its polyline,
 * point names and per-segment length labels, and the current line is drawn again on top in red
 * with vertex markers. Text and line symbols come from SymbolManager using settings of the active
 * layer found in LayerManager. World coordinates are mapped to the screen through MapViewport
 * before drawing.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.bean.DetailLine;
import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.project.DetailLineManager;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;

public class LineLabelDrawer {

    //region 单例实现
    private LineLabelDrawer() {
    }

    private static LineLabelDrawer instance = null;

    public static LineLabelDrawer getInstance() {
        synchronized (LineLabelDrawer.class) {
            if (instance == null) {
                instance = new LineLabelDrawer();
            }
            return instance;
        }
    }

    /**
     * The leading space separates the value from preceding text; the value passes through
     * GeoUtils.metersToDefaultUnit and is shown with two decimals plus the unit string.
     */
    private String formatLength(double length) {
        return String.format(" %.2f", GeoUtils.metersToDefaultUnit(length)) + GeoUtils.getDistanceUnit();
    }

    /**
     * Each segment's length is the planar distance between consecutive world vertices, e.g. (0,0)
     * to (3,4) gives 5, and it is drawn at the screen midpoint of that segment. With more than two
     * points, the running total is also drawn under the last vertex, 23 screen units lower.
     */
    private void drawSegmentLengths(Canvas canvas, DetailLine detailLine) {
        DrawLine drawLine = detailLine.toDrawPolyline();
        double[] coords = drawLine.toCoordinateArray();
        float[] screenPoints = MapViewport.getInstance().worldToScreen(coords);
        TextSymbol textSymbol = getTextStyle();
        double totalLength = 0.0d;
        for (int i = 0; i < drawLine.getVertexCount(); ++i) {
            if (i == 0)
                continue;
            double length = Math.sqrt((coords[2 * i - 2] - coords[2 * i]) * (coords[2 * i - 2] - coords[2 * i])
                    + (coords[2 * i - 1] - coords[2 * i + 1]) * (coords[2 * i - 1] - coords[2 * i + 1]));
            // When the project type is PT_NULL, the raw distance is scaled by 103000 before
            // display.
            if (ProjectManager.getInstance().getCoordTransform().getProjectType() ==  ProjectType.PT_NULL) {
                length = length * 103000.0;
            }
            textSymbol.drawText(canvas, formatLength(length),
                    (screenPoints[2 * i - 2] + screenPoints[2 * i]) / 2.0f,
                    (screenPoints[2 * i - 1] + screenPoints[2 * i + 1]) / 2.0f,
                    true);
            totalLength += length;
        }
        if (detailLine.pointCount() > 2) {
            textSymbol.drawText(canvas, "Total:" + formatLength(totalLength),
                    screenPoints[screenPoints.length - 2],
                    screenPoints[screenPoints.length - 1] + 23.0f,
                    false);
        }
    }

    /**
     * screenPoints holds x,y pairs: i advances twice per pass (once inside the call) while j
     * advances once, so pair j is labeled with point j's name. Six floats yield labels for points
     * 0, 1 and 2, so the point list must be at least that long.
     */
    private void drawPointLabels(Canvas canvas, DetailLine detailLine, float[] screenPoints) {
        TextSymbol textSymbol = getTextStyle();
        for (int i = 0, j = 0; i < screenPoints.length; i++, j++) {
            textSymbol.drawText(canvas, detailLine.getPoints().get(j).getPointName(),
                    screenPoints[i++], screenPoints[i],
                    false);
        }
    }

    private TextSymbol getTextStyle() {
        DrawSettings selectedLayer = findActiveItem();
        TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(selectedLayer.offset);
        textSymbol.textSizeLevel = selectedLayer.step;

        return textSymbol;
    }

    private LineStyle getLineStyle() {
        DrawSettings selectedLayer = findActiveItem();
        LineStyle lineStyle = SymbolManager.getInstance().getPolylineSymbol(selectedLayer.mode);
        lineStyle.strokeScale = 2;
        return lineStyle;
    }

    /**
     * Returns the first layer whose selectedFile is 1. If none matches, it returns the last layer
     * scanned, or null when there are no layers.
     */
    private DrawSettings findActiveItem() {
        DrawSettings selectedLayer = null;
        int layerCount = LayerManager.getInstance().getLayerCount();
        for (int i = 0; i < layerCount; ++i) {
            selectedLayer = LayerManager.getInstance().getLayer(i);
            if (selectedLayer.selectedFile == 1) {
                break;
            }
        }
        return selectedLayer;
    }

    /**
     * The current line is drawn last so it appears above the others.
     */
    public void drawAll(Canvas canvas) {
        drawLines(canvas);
        drawSelectedLine(canvas);
    }

    /**
     * The line symbol is fetched once and shared by every line in this pass.
     */
    public void drawLines(Canvas canvas) {
        ArrayList<DetailLine> detailLines = DetailLineManager.getInstance().getLines();
        LineStyle lineStyle = getLineStyle();
        TextSymbol textStyle = getTextStyle();
        for (DetailLine detailLine : detailLines) {
            double[] coords = detailLine.toDrawPolyline().toCoordinateArray();
            float[] points = MapViewport.getInstance().worldToScreen(coords);
            lineStyle.draw(canvas, points);
            drawPointLabels(canvas, detailLine, points);
            drawSegmentLengths(canvas, detailLine);
        }
    }

    public void drawSelectedLine(Canvas canvas) {
        DetailLine detailLine = DetailLineManager.getInstance().getCurrentLine();
        // Nothing is drawn for a missing or empty current line.
        if (detailLine == null || detailLine.getPoints().size() <= 0)
            return;

        DrawLine drawLine = detailLine.toDrawPolyline();
        double[] coords = drawLine.toCoordinateArray();
        float[] points = MapViewport.getInstance().worldToScreen(coords);
        MultiColorLineStyle lineStyle = new MultiColorLineStyle();
        lineStyle.dashed = new int[]{0};
        lineStyle.colors = new int[]{Color.RED};
        lineStyle.widths = new int[]{2};
        lineStyle.antiAlias = true;
        lineStyle.strokeScale = 2;
        lineStyle.draw(canvas, points);

        PointSymbol pointSymbol = new PointSymbol();
        pointSymbol.style = 3;
        pointSymbol.color = 0xff0079ff;
        pointSymbol.size = 4;
        pointSymbol.strokeScale = 2;
        if (drawLine.getVertexCount() >= 1) {
            pointSymbol.draw(canvas, points);
        }
        drawPointLabels(canvas, detailLine, points);
        drawSegmentLengths(canvas, detailLine);
    }
}
