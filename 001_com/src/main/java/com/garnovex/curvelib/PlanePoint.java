package com.garnovex.curvelib;

/** A plane position; x is North, y is East. */
public class PlanePoint {
    double x, y;

    public PlanePoint() {
    }

    PlanePoint(double x, double y) {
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
