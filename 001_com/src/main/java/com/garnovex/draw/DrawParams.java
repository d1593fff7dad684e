/*
 * Holds a drawing kind, an index range that defaults to -1, and a bounding rectangle.
 */
package com.garnovex.draw;

public class DrawParams {
    public int kind;
    public int startIndex = -1;
    public int endIndex = -1;
    public double left;
    public double top;
    public double right;
    public double bottom;
}
