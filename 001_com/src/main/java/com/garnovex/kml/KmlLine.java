/*
 * Holds one parsed LineString: its Placemark name, its coordinate list, and its resolved icon. Its
 * description holds the Placemark's style reference rather than description text, and
 * KmlHandler.buildDocument reads it to pick the icon.
 */
package com.garnovex.kml;

import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * KmlLine class, for a line object, with points and style properties.
 */
public class KmlLine {

    private String name;
    private Drawable icon;
    private List<GeoPoint> points;
    private String description;

    public List<GeoPoint> getPoints() {
        return points;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
