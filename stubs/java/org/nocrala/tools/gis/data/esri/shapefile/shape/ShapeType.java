/*
 * Stand-in for the nocrala "javashapefilereader" library (not served by Maven Central): a small
 * ESRI shapefile (.shp) reader with only the members this project calls. Own code.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/** Record shape types; OTHER covers the kinds this reader does not decode (null, multipoint, M). */
public enum ShapeType {
    OTHER, POINT, POLYLINE, POLYGON, POINT_Z, POLYLINE_Z, POLYGON_Z;

    public static ShapeType of(int code) {
        switch (code) {
            case 1: return POINT;
            case 3: return POLYLINE;
            case 5: return POLYGON;
            case 11: return POINT_Z;
            case 13: return POLYLINE_Z;
            case 15: return POLYGON_Z;
            default: return OTHER;
        }
    }
}
