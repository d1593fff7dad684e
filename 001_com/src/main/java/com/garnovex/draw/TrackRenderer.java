/*
 * Loads a zipped KML file from the map directory and renders its points, lines and polygons onto a
 * canvas. load unzips the archive into a folder named after the file without its extension, parses
 * the .kml found there with a namespace-aware SAX parser and KmlHandler, and keeps the resulting
 * point, line and polygon lists. It also builds point, line and polygon DrawLayers in projected
 * coordinates and collects coordinates that fillBounds later turns into an extent. draw works from
 * the geodetic KML lists on every call, projecting each point through the converter captured at
 * construction and then through MapViewport. It stops early whenever LayerManager.renderInProgress
 * turns false.
 */
package com.garnovex.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.kml.KmlDocument;
import com.garnovex.kml.KmlHandler;
import com.garnovex.kml.KmlLine;
import com.garnovex.kml.KmlPoint;
import com.garnovex.kml.KmlPolygon;
import com.garnovex.kml.ZipUtil;
import com.garnovex.project.ProjectManager;

import org.osmdroid.util.GeoPoint;
import org.xml.sax.SAXException;

public class TrackRenderer {
    private String currentFileName;
    private String projectDir;
    private DrawLayer pointLayer;
    private DrawLayer lineLayer;
    private DrawLayer polygonLayer;
    private KmlDocument kmlDocument;
    private List<KmlPoint> points;
    private List<KmlLine> lines;
    private List<KmlPolygon> polygons;

    /**
     * Taken from ProjectManager once in the constructor; a projection changed later is not picked
     * up by this instance.
     */
    private CoordConverter coordTransform;

    /**
     * Despite the names, yList receives the first projected coordinate and xList the second, and
     * fillBounds reads them in that same pairing.
     */
    private List<Double> xList;
    private List<Double> yList;
    private Path linePath;
    private Context context;
    PolygonSymbol style;

    public TrackRenderer(Context context) {
        this.currentFileName = "";
        this.projectDir = ProjectManager.getInstance().getMapPath();
        this.pointLayer = null;
        this.lineLayer = null;
        this.polygonLayer = null;
        this.kmlDocument = null;
        this.points = new ArrayList();
        this.lines = new ArrayList();
        this.polygons = new ArrayList();
        this.coordTransform = ProjectManager.getInstance().getCoordTransform();
        this.xList = new ArrayList();
        this.yList = new ArrayList();
        this.style = new PolygonSymbol();
        this.context = context;

    }


    /**
     * geodeticToGrid writes into one-element output arrays; the height result is discarded and
     * only the planar pair is returned.
     */
    private double[] toProjected(GeoPoint p) {
        double[] x = new double[1];
        double[] y = new double[1];
        double[] h = new double[1];
        this.coordTransform.geodeticToGrid(p.getLatitude(), p.getLongitude(), p.getAltitude(), x, y, h);
        return new double[]{x[0], y[0]};
    }

    /**
     * Recomputed on each draw, so the screen position follows the current viewport.
     */
    private float[] toScreen(GeoPoint p) {
        double[] x = new double[1], y = new double[1], z = new double[1];
        float[] px = new float[1], py = new float[1];
        coordTransform.geodeticToGrid(p.getLatitude(), p.getLongitude(), p.getAltitude(), x, y, z);
        MapViewport.getInstance().worldToScreenPoint(x[0], y[0], px, py);
        return new float[]{px[0], py[0]};
    }

    /**
     * Only the point layer is reset and dropped; the line and polygon layers and the parsed
     * document stay referenced until the next load.
     */
    public void clear() {
        this.currentFileName = "";
        if (pointLayer != null) {
            pointLayer.reset();
            this.pointLayer = null;
        }
        this.points = new ArrayList();
        this.lines = new ArrayList();
        this.polygons = new ArrayList();
        this.xList.clear();
        this.yList.clear();
    }

    /**
     * One Paint is shared and reconfigured by each section before use.
     */
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        for (KmlPoint kmlPoint : points) {
            // Only the first coordinate of each KML point is used.
            GeoPoint point = kmlPoint.getPoints().get(0);
            // Checked per item so a cancelled render returns without finishing the canvas.
            if (!LayerManager.renderInProgress) {
                return;
            }
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(15.0f);
            float[] pixelPoint = toScreen(point);
            int screenX = (int) pixelPoint[0];
            int screenY = (int) pixelPoint[1];
            int iconSize = 15;
            // Centres a 30-pixel square icon on the point; a point at (100, 200) gets bounds (85,
            // 185, 115, 215).
            kmlPoint.getIcon().setBounds(screenX - iconSize, screenY - iconSize, screenX + iconSize, screenY + iconSize);
            kmlPoint.getIcon().draw(canvas);
            // The name starts 30 pixels left of the point and 10 pixels below it.
            canvas.drawText(kmlPoint.getName(), screenX - 30, screenY + 10, paint);
        }

        for (KmlLine line : this.lines) {
            int numPoints = line.getPoints().size();
            paint.setColor(Color.parseColor("#778899"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            // A one-point line is drawn as a dot, because drawLines needs pairs of endpoints.
            if (numPoints == 1) {
                if (!LayerManager.renderInProgress) {
                    return;
                }
                float[] px = toScreen(line.getPoints().get(0));
                canvas.drawPoint(px[0], px[1], paint);
            } else {
                // drawLines takes four floats per segment, start and end; a 3-point line has 2
                // segments and needs 8 floats.
                float[] pts = new float[((numPoints - 1) * 4)];
                for (int j = 0; j < numPoints - 1; j++) {
                    if (!LayerManager.renderInProgress) {
                        return;
                    }
                    GeoPoint beforePoint = line.getPoints().get(j);
                    GeoPoint afterPoint = line.getPoints().get(j + 1);
                    float[] start = toScreen(beforePoint);
                    float[] end = toScreen(afterPoint);
                    pts[j * 4] = start[0];
                    pts[(j * 4) + 1] = start[1];
                    pts[(j * 4) + 2] = end[0];
                    pts[(j * 4) + 3] = end[1];
                }
                canvas.drawLines(pts, paint);
            }
        }

        for (KmlPolygon polygon : this.polygons) {
            for (List<GeoPoint> ring : polygon.getRings()) {
                // Empty rings are skipped, since moveTo needs a first point.
                if (ring.size() > 0) {
                    if (!LayerManager.renderInProgress) {
                        return;
                    }
                    paint.setColor(Color.parseColor("#FF0000"));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2.0f);
                    this.linePath = new Path();
                    float[] px = toScreen(ring.get(0));
                    this.linePath.moveTo(px[0], px[1]);
                    for (int j = 1; j < ring.size(); j++) {
                        GeoPoint nextPoint = ring.get(j);
                        px = toScreen(nextPoint);
                        this.linePath.lineTo(px[0], px[1]);
                    }
                    // close() adds the edge from the last vertex back to the first, so rings need
                    // not repeat their start point.
                    this.linePath.close();
                    canvas.drawPath(this.linePath, paint);
                }
            }
        }
    }

    /**
     * A null name clears the current data and reports failure.
     */
    public boolean load(String fileName) {
        if (fileName == null) {
            clear();
            return false;
        }
        String kmlPath = this.projectDir + "/" + fileName;
        // Extraction folder: the file name with its last extension removed, under the map
        // directory.
        String kmlDirPath = this.projectDir + "/" + fileName.substring(0, fileName.lastIndexOf("."));
        try {
            ZipUtil.unzip(new File(kmlPath), kmlDirPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // If several .kml files are present, the last one in listing order is used, and
        // File.listFiles gives no guaranteed order.
        for (File file : new File(kmlDirPath).listFiles()) {
            if (file.isFile() && file.getName().endsWith(".kml")) {
                kmlPath = file.getPath();
            }
        }
        // Same folder as kmlDirPath, built with the platform separator; it is handed to
        // KmlHandler.
        String baseDir = this.projectDir + File.separator + fileName.substring(0, fileName.lastIndexOf("."));
        File kmlFile = new File(kmlPath);
        try {
            // KmlHandler matches element names by localName, which only a namespace-aware parser fills.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            KmlHandler handler = new KmlHandler(this.context, baseDir);
            FileInputStream in = new FileInputStream(kmlFile);
            // The finally block closes the stream even when parsing throws.
            try {
                parser.parse(in, handler);
            } finally {
                in.close();
            }
            this.kmlDocument = handler.buildDocument();
            this.kmlDocument.setName(kmlPath);
            this.points = this.kmlDocument.getPoints();
            this.lines = this.kmlDocument.getLines();
            this.polygons = this.kmlDocument.getPolygons();
            // The bounds lists are emptied so that fillBounds reflects only the newly loaded file.
            this.xList.clear();
            this.yList.clear();
            // Layer ids 0, 1 and 2 are assigned to points, lines and polygons, and shape ids
            // restart at 0 in each layer.
            this.pointLayer = new DrawLayer(0);
            int id = 0;
            for (KmlPoint kmlPoint : this.points) {
                GeoPoint point = kmlPoint.getPoints().get(0);
                PointShape2 layerPoint = new PointShape2(id);
                Vertex vertex = new Vertex();
                double[] coord = toProjected(point);
                vertex.x = coord[0];
                this.yList.add(coord[0]);
                vertex.y = coord[1];
                this.xList.add(coord[1]);
                layerPoint.addVertex(vertex);
                this.pointLayer.addShape(layerPoint);
                id++;
            }
            this.lineLayer = new DrawLayer(1);
            id = 0;
            for (KmlLine kmlLine : this.lines) {
                DrawLine drawLine = new DrawLine(id);
                for (GeoPoint point : kmlLine.getPoints()) {
                    Vertex vertex = new Vertex();
                    double[] coord = toProjected(point);
                    vertex.x = coord[0];
                    this.yList.add(coord[0]);
                    vertex.y = coord[1];
                    this.yList.add(coord[0]);
                    vertex.y = coord[1];
                    this.xList.add(coord[1]);
                    drawLine.addVertex(vertex);
                }
                this.lineLayer.addShape(drawLine);
                id++;
            }
            this.polygonLayer = new DrawLayer(2);
            id = 0;
            // Polygon vertices go into the polygon layer only, not into the bounds lists, so
            // fillBounds covers points and lines.
            for (KmlPolygon kmlPolygon : this.polygons) {
                DrawPolygon drawPolygon = new DrawPolygon(id);
                // All rings of a polygon, including any inner ones, are appended into one
                // DrawPolygon in order.
                for (List<GeoPoint> ring : kmlPolygon.getRings()) {
                    for (int i = 0; i < ring.size(); i++) {
                        GeoPoint point = ring.get(i);
                        Vertex vertex = new Vertex();
                        double[] coord = toProjected(point);
                        vertex.x = coord[0];
                        vertex.y = coord[1];
                        drawPolygon.addVertex(vertex);
                    }
                }
                drawPolygon.setSelected(true);
                this.polygonLayer.addShape(drawPolygon);
                id++;
            }
            // The name is recorded only on success, so after a failed load getFileName still
            // returns the previous name.
            this.currentFileName = fileName;
            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each output array needs at least one slot; the result is false when nothing has been loaded.
     */
    public boolean fillBounds(double[] minY, double[] maxY, double[] minX, double[] maxX) {
        if (this.yList == null || this.xList == null || this.yList.isEmpty() || this.xList.isEmpty()) {
            return false;
        }
        // The lists are sorted in place, so the minimum is the first element and the maximum is
        // the last; a yList of [5, 2, 9] gives minY 2 and maxY 9.
        Collections.sort(this.yList);
        Collections.sort(this.xList);
        maxX[0] = this.xList.get(this.xList.size() - 1);
        maxY[0] = this.yList.get(this.yList.size() - 1);
        minX[0] = this.xList.get(0);
        minY[0] = this.yList.get(0);
        // The extent is logged at error level on every call.
        Log.e("range", maxX[0] + "," + minX[0] + "," + maxY[0] + "," + minY[0]);
        return true;
    }

    public String getFileName() {
        return this.currentFileName;
    }

    /**
     * Returns -1 when no point layer exists, before a load or after clear, which sets that case
     * apart from a loaded file with zero points.
     */
    public int getPointCount() {
        return this.pointLayer != null ? this.pointLayer.getShapeCount() : -1;
    }

    public DrawLayer getPointLayer() {
        return this.pointLayer;
    }

    public CoordConverter getCoordTransform() {
        return this.coordTransform;
    }

    public List<KmlPoint> getPoints() {
        return this.points;
    }
}
