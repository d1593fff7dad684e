/*
 * Holds the minimum and maximum X and Y as four doubles, all 0 until set. ShapeWriter reads them
 * for each record after asking a shape to compute its bounds.
 */
package com.garnovex.shapefile;

/**
 * Axis-aligned bounds of a shape or a whole file.
 */
public class BoundingBox2 {

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public double getMinY() { return minY; }
    public double getMaxY() { return maxY; }

    public void setMinX(double minX) { this.minX = minX; }
    public void setMaxX(double maxX) { this.maxX = maxX; }
    public void setMinY(double minY) { this.minY = minY; }
    public void setMaxY(double maxY) { this.maxY = maxY; }
}
