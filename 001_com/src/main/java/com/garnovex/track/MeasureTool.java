/*
 * Measures the length and area of one feature. configure records which layer and record to read,
 * loadPoints copies that record's points out of the editor's SVG document, and calculate hands
 * them to a line or polygon shape whose fillCenter fills length and area. The getters then return
 * those values or format them through the draw package's MeasureTool. Separately,
 * computeSegmentLengths returns per-edge distances for a vertex list. toCurvePoints and
 * toClosedCurvePoints expand a flat x,y array into one start/end pair per segment.
 */
package com.garnovex.track;

import com.garnovex.coordtransform.ProjectType;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.Vertex;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import java.util.ArrayList;
import java.util.List;

/*
  * 框线测量
 *
 */
public class MeasureTool {

    /**
     * North/east pair for one loaded point: x holds north and y holds east, as loadPoints fills
     * them.
     */
    private class PointData2 {
        public double x;
        public double y;
    }

    ArrayList<PointData2> points = new ArrayList<PointData2>();

    /**
     * Single-slot out-parameters for DrawObject.fillCenter; they keep the last computed values
     * until calculate succeeds again.
     */
    double length[] = new double[1];
    double area[] = new double[1];
    /**
     * Layer and record keys for the SVG document lookup; measureType also chooses the scaling in
     * calculate (1 scales length, 2 scales length and area).
     */
    private int measureType = -1;
    private int trackIndex = -1;
    /**
     * Set once calculate has measured at least two points; configure clears it so each
     * configuration builds drawer anew.
     */
    private boolean computed = false;
    private String measureKind = "";
    double segmentLengths[] = null;
    DrawObject drawer = null;

    /**
     * 加载特征点点
     */
    private void loadPoints() {
        // Cleared first so that a reconfigure does not append to the previous record's points.
        points.clear();
        SvgDocument document = FeatureEditor.getInstance().getSvgDocument();
        PointRecord record = new PointRecord();
        int index = document.indexOfRecord(measureType, trackIndex);

        // A negative index ends the record; the point at the current index is read before
        // advancing, so the first index found is not skipped.
        while (index >= 0) {
            document.getPoint(index, record);
            index = document.nextRecordIndex(measureType, trackIndex);
            PointData2 point = new PointData2();
            point.x = record.getNorth();
            point.y = record.getEast();

            points.add(point);
        }
    }

    /**
     * 计算周长和面积
     */
    private void calculate() {
        // With fewer than two points nothing is measured, and length and area keep their earlier
        // values.
        if (points == null || points.size() < 2) {
            return;
        }

        if (computed == false) {
            if (measureKind.equalsIgnoreCase("length")) {
                drawer = new DrawLine(-1);
            } else if(measureKind.equalsIgnoreCase("area")) {
                drawer = new DrawPolygon(-1);
            }

            // On a layer whose type is 2, a length request is still built as a polygon.
            if(FeatureEditor.getInstance().getSvgDocument().getLayerType(measureType)==2 && measureKind.equalsIgnoreCase("length")) {
                drawer=new DrawPolygon(-1);
            }

            for (int index = 0; index < points.size(); ++index) {
                PointData2 point = points.get(index);
                Vertex vertex = new Vertex();
                vertex.x = point.x;
                vertex.y = point.y;

                drawer.addVertex(vertex);
            }

            double left[] = new double[1];
            double right[] = new double[1];
            double top[] = new double[1];
            double bottom[] = new double[1];

            drawer.expandBounds(left, right, bottom, top, false);
            drawer.setSelected(true);

            //面积和周长
            drawer.fillCenter(length, area);
            // With no projection (PT_NULL), lengths are multiplied by the fixed factor 103000 and
            // areas by its square; for example, 0.01 becomes 1030 and an area of 0.0001 becomes
            // 1,060,900.
            if(measureType == 1) {
                if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
                    length[0] = length[0] * 103000;
                }
            }else if(measureType == 2) {
                if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
                    length[0] = length[0] * 103000;
                    area[0] = area[0] * 103000.0 * 103000.0;
                }
            }
        }

        computed = true;
    }

    public String getLengthText() {
        if (length == null) {
            return "";
        }

        return com.garnovex.draw.MeasureTool.getInstance().formatLength(length[0]);
    }

    /**
     * Each call clears computed, reloads the points for this layer and record, and measures again;
     * type is matched case-insensitively against "length" and "area".
     */
    public void configure(String type, int measureType, int trackIndex) {
        this.measureKind = type;
        this.measureType = measureType;
        this.trackIndex = trackIndex;

        this.computed = false;

        loadPoints();
        calculate();
    }

    /**
     * which 1 treats the vertices as an open line with count-1 edges; which 2 treats them as a
     * ring with count edges, including the edge from last to first. Below 2 open or 3 ring edges,
     * the array is returned unfilled as zeros. Example: (0,0),(3,4),(3,0) gives [5,4] for 1 and
     * [5,4,3] for 2.
     */
    public double[] computeSegmentLengths(int which, List<Vertex> points) {
        int count = points.size();

        if (which == 1) {
            segmentLengths = new double[count - 1];

            if (segmentLengths.length < 2) {
                return segmentLengths;
            }
        } else if (which == 2) {
            segmentLengths = new double[count];

            if (segmentLengths.length < 3) {
                return segmentLengths;
            }
        }

        for (int index = 1; index < points.size(); ++index) {
            Vertex prevPoint = points.get(index - 1);
            Vertex currPoint = points.get(index);

            double distance = Math.sqrt((prevPoint.x - currPoint.x) * (prevPoint.x - currPoint.x)
                    + (prevPoint.y - currPoint.y) * (prevPoint.y - currPoint.y));

            segmentLengths[index - 1] = distance;
        }

        // The ring's closing edge fills the last slot, after the count-1 open edges.
        if (which == 2) {
            Vertex prevPoint = points.get(points.size()-1);
            Vertex currPoint = points.get(0);

            double distance = Math.sqrt((prevPoint.x - currPoint.x) * (prevPoint.x - currPoint.x)
                    + (prevPoint.y - currPoint.y) * (prevPoint.y - currPoint.y));

            segmentLengths[segmentLengths.length - 1] = distance;
        }

        return segmentLengths;
    }

    /**
     * Turns n vertices (2n floats) into n-1 start/end pairs, 4n-4 floats; p0..p3 becomes p0 p1 p1
     * p2 p2 p3.
     */
    public float[] toCurvePoints(float[] points) {
        float[] curvePoints = new float[points.length * 2 - 4];

        for (int index = 0; index < 4; ++index) {
            curvePoints[index] = points[index];
        }

        for (int index = 2; index < points.length - 3; ) {
            curvePoints[index * 2 + 0] = points[index];
            curvePoints[index * 2 + 1] = points[index + 1];

            curvePoints[index * 2 + 2] = points[index + 2];
            curvePoints[index * 2 + 3] = points[index + 3];

            index += 2;
        }

        return curvePoints;
    }

    public String getAreaText() {
        if (length == null) {
            return "";
        }

        return com.garnovex.draw.MeasureTool.getInstance().formatArea(area[0]);
    }

    /**
     * Like toCurvePoints, but adds the segment back to the first vertex, giving n pairs in 4n
     * floats; p0..p2 becomes p0 p1 p1 p2 p2 p0.
     */
    public float[] toClosedCurvePoints(float[] points) {
        float[] curvePoints = new float[points.length * 2];

        for (int index = 0; index < 4; ++index) {
            curvePoints[index] = points[index];
        }

        for (int index = 2; index < points.length - 3; ) {
            curvePoints[index * 2 + 0] = points[index];
            curvePoints[index * 2 + 1] = points[index + 1];

            curvePoints[index * 2 + 2] = points[index + 2];
            curvePoints[index * 2 + 3] = points[index + 3];

            // Each step also writes a provisional closing segment from the current end to p0. The
            // next step overwrites it with the following real segment, so only the last one
            // remains.
            curvePoints[index * 2 + 4] = points[index + 2];
            curvePoints[index * 2 + 5] = points[index + 3];

            curvePoints[index * 2 + 6] = points[0];
            curvePoints[index * 2 + 7] = points[1];

            index += 2;
        }

        return curvePoints;
    }

    /**
     * Before any calculation this returns 0, since the array starts at zero.
     */
    public double getLength() {
        if (length == null) {
            return 0;
        }

        return length[0];
    }

    public double getArea() {
        if (length == null) {
            return 0;
        }

        return area[0];
    }
}
