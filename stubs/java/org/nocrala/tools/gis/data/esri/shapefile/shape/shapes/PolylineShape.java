/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

import java.util.Arrays;

/** A multi-part record (polyline or polygon): parts[i] is the index of part i's first point. */
public class PolylineShape extends AbstractShape {
    private final int[] parts;
    private final PointData[] points;

    public PolylineShape(ShapeType type, int[] parts, PointData[] points) {
        super(type);
        this.parts = parts;
        this.points = points;
    }

    public int getNumberOfParts() {
        return parts.length;
    }

    public PointData[] getPointsOfPart(int i) {
        int end = i + 1 < parts.length ? parts[i + 1] : points.length;
        return Arrays.copyOfRange(points, parts[i], end);
    }
}
