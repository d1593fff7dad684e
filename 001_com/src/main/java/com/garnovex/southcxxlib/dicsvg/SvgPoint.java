package com.garnovex.southcxxlib.dicsvg;

/** The plane position of a point record: x north, y east. */
public class SvgPoint {
    double x;
    double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
