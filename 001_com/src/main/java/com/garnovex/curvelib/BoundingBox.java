/*
 * Holds an axis-aligned North/East rectangle, filled in through four setters and used to test
 * whether a point falls inside it.
 */
package com.garnovex.curvelib;

/** A plane rectangle; x is North, y is East. */
public class BoundingBox {
    double minX, minY, maxX, maxY;

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    /**
     * All four edges count as inside; if a min exceeds its max on either axis, no point is inside.
     */
    boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }
}
