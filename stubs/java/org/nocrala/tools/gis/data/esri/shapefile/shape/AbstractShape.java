/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/** One record of a .shp file. */
public class AbstractShape {
    private final ShapeType type;

    public AbstractShape(ShapeType type) {
        this.type = type;
    }

    public ShapeType getShapeType() {
        return type;
    }
}
