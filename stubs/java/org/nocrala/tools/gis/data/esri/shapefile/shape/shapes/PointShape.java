/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

public class PointShape extends AbstractShape {
    private final double x, y;

    public PointShape(ShapeType type, double x, double y) {
        super(type);
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }
}
