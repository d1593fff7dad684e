/*
 * Holds the result of one KML parse: the point, line and polygon lists, plus the Style and
 * StyleMap lists used to resolve icons. KmlHandler.buildDocument fills it through the setters.
 * Only the three geometry lists have getters; styles, style maps and name can be set but not read
 * back.
 */
package com.garnovex.kml;

import java.util.List;

/**
 * KmlDocument class to store Kml objects
 */
public class KmlDocument {
    private List<KmlPoint> points;
    private List<KmlLine> lines;
    private List<KmlPolygon> polygons;
    private List<KmlStyle> styles;//样式的id和href属性对应的类
    private List<KmlStyleMap> styleMaps;//StypeMap对应的类

    private String name;

    public List<KmlPoint> getPoints() {
        return points;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setPoints(List<KmlPoint> points) {
        this.points = points;
    }

    public List<KmlLine> getLines() {
        return lines;
    }

    public void setLines(List<KmlLine> lines) {
        this.lines = lines;
    }

    public List<KmlPolygon> getPolygons() {
        return polygons;
    }

    public void setPolygons(List<KmlPolygon> polygons) {
        this.polygons = polygons;
    }

    public void setStyles(List<KmlStyle> styles) {
        this.styles = styles;
    }

    public void setStyleMaps(List<KmlStyleMap> styleMaps) {
        this.styleMaps = styleMaps;
    }
}
