package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.project.ProjectManager;

public class MeasureTool {
    private DrawPolygon measureLayer;
    private static MeasureTool Instance = null;

    public MeasureTool() {
        this.measureLayer = null;
    }

    public static MeasureTool getInstance() {
        if (Instance == null) {
            Instance = new MeasureTool();
            Instance.measureLayer = new DrawPolygon(-1);
        }
        return Instance;
    }

    public String formatLength(double distance) {
        return "" + String.format(
                " %.2f",
                GeoUtils.metersToDefaultUnit(distance)) + GeoUtils.getDistanceUnit();
    }

    public void addPoint(float pixelX, float pixelY) {
        Vertex vertex = new Vertex();
        double[] worldXY = new double[1];
        double[] worldXY2 = new double[1];
        MapViewport.getInstance().screenToWorldPoint(pixelX, pixelY, worldXY, worldXY2);
        vertex.x = worldXY[0];
        vertex.y = worldXY2[0];
        this.measureLayer.addVertex(vertex);
    }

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
        polygonSymbol.closed = false;

        TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(0);
        double[] worldCoods = measureLayer.toCoordinateArray();
        float[] pixelCoods = MapViewport.getInstance().worldToScreen(worldCoods);
        polygonSymbol.draw(canvas, pixelCoods);
        double totalLen = 0;
        for (int i = 0; i < measureLayer.getVertexCount(); i++) {
            if (i != 0) {
                int pv = i * 2;
                double len = Math.sqrt((worldCoods[pv - 2] - worldCoods[pv]) * (worldCoods[pv - 2] - worldCoods[pv]) + (worldCoods[pv - 1] - worldCoods[pv + 1]) * ((worldCoods[pv - 1] - worldCoods[pv + 1])));
                // without a projection the coordinates are in degrees
                if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
                    len *= 103000.0;
                }
                String str = formatLength(len);
                textSymbol.drawText(canvas, str, (pixelCoods[pv - 2] + pixelCoods[pv]) / 2.0f, (pixelCoods[pv - 1] + pixelCoods[pv + 1]) / 2.0f, true);
                totalLen += len;
            }
            String vertexLabel = String.format("%02d:%s", new Object[]{i + 1, formatLength(totalLen)});
            textSymbol.drawText(canvas, vertexLabel, pixelCoods[i * 2], pixelCoods[(i * 2) + 1], false);
        }
        double[] centerX = new double[1];
        double[] currentNum = new double[1];
        measureLayer.fillCenter(centerX, currentNum);
        if (Math.abs(currentNum[0]) < 1.0E-10)
            return;

        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
            currentNum[0] = currentNum[0] * 2.019065408E9d;
        }
        measureLayer.setSelected(true);
        double[] firstX = new double[1];
        double[] firstY = new double[1];
        if (measureLayer.fillFirstPoint(firstX, firstY)) {
            float[] selfDefinePixX = new float[1];
            float[] selfDefinePixY = new float[1];

            MapViewport.getInstance().worldToScreenPoint(firstX[0], firstY[0], selfDefinePixX, selfDefinePixY);
            String areaText = formatArea(currentNum[0]);
            textSymbol.drawText(canvas, "Area:" + areaText, selfDefinePixX[0], selfDefinePixY[0], true);
        }
    }

    public void addVertex(Vertex vertex) {
        this.measureLayer.addVertex(vertex);
    }

    public String formatArea(double area) {
        return "" + String.format("%.2f", new Object[]{Double.valueOf(GeoUtils.squareMetersToDefaultArea(area))}) + GeoUtils.getAreaUnit();
    }

    public boolean clearPoints() {
        boolean retFlag = measureLayer.getVertexCount() > 0;
        measureLayer.reset();
        return retFlag;
    }
}
