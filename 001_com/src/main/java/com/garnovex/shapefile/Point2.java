/*
 * A two-dimensional point holding x and y as doubles, with no setters; the no-argument constructor
 * gives (0.0, 0.0).
 */
package com.garnovex.shapefile;

public class Point2 {

    private double x;
    private double y;

    public Point2(){}

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
