/*
 * Represents a named, coded polyline as an ordered, serializable list of DetailLinePoint objects
 * that can be edited by index, deep-copied and turned into a white DrawLine for drawing.
 */
package com.garnovex.bean;

import android.graphics.Color;

import com.garnovex.draw.DrawLine;
import com.garnovex.draw.Vertex;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailLine implements Serializable {
    private String lineName = "";
    private String lineCode = "";
    private ArrayList<DetailLinePoint> points = new ArrayList<>();

    /**
     * Builds an independent copy: every point is duplicated through DetailLinePoint.copy, so
     * editing the copy's points leaves the source line unchanged.
     */
    public static DetailLine copy(DetailLine from) {
        DetailLine line = new DetailLine();
        line.setLineCode(from.getLineCode());
        line.setLineName(from.getLineName());
        for (DetailLinePoint point : from.getPoints()) {
            line.getPoints().add(DetailLinePoint.copy(point));
        }
        return line;
    }

    public DetailLine() {

    }

    public String getLineName() {
        return lineName;
    }

    public void removePoint(int idx) {
        points.remove(idx);
    }

    public void insertPoint(int index, DetailLinePoint p) {
        points.add(index, p);
    }

    public void addPoint(DetailLinePoint p) {
        points.add(p);
    }

    public void setLineName(String name) {
        this.lineName = name;
    }

    public DetailLinePoint getPoint(int idx) {
        return points.get(idx);
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    /**
     * Returns the live list, not a copy; copy relies on this to fill the new line's points.
     */
    public ArrayList<DetailLinePoint> getPoints() {
        return points;
    }

    public int pointCount() {
        return points.size();
    }

    public boolean hasTwoOrMorePoints() {
        return getPoints().size() >= 2;
    }

    /**
     * Each point's east goes to the vertex y and its north to x. The name is set inside the loop,
     * so a line with no points yields a DrawLine whose name is never set.
     */
    public DrawLine toDrawPolyline() {
        DrawLine pl = new DrawLine(Color.WHITE);
        for (DetailLinePoint p : getPoints()) {
            Vertex v = new Vertex();
            v.y = p.getEast();
            v.x = p.getNorth();
            pl.addVertex(v);
            pl.setName(lineName);
        }
        return pl;
    }
}
