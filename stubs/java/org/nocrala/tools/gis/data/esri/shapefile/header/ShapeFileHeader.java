/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile.header;

/** The .shp file header's bounding box. */
public class ShapeFileHeader {
    private final double minX, minY, maxX, maxY;

    public ShapeFileHeader(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getBoxMinX() { return minX; }
    public double getBoxMinY() { return minY; }
    public double getBoxMaxX() { return maxX; }
    public double getBoxMaxY() { return maxY; }
}
