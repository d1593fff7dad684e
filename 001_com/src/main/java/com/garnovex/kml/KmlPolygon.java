package com.garnovex.kml;

import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * KmlPolygon class, for a polygon object, with rings and style properties.
 */
public class KmlPolygon {

    private List<List<GeoPoint>> rings; //a polygon can have multiple rings, even if for most cases there is a single one...
    private Drawable icon;
    private String name;
    private String description;

    /**
     * Rings are kept in file order, one per coordinates element read for the polygon. KmlHandler
     * adds a ring only when it holds at least one point.
     */
    public List<List<GeoPoint>> getRings() {
        return rings;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRings(List<List<GeoPoint>> rings) {
        this.rings = rings;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
