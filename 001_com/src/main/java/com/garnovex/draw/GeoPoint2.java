/*
 * Vertex that adds mapX and mapY, which draw code converts to grid coordinates, and an integer
 * kind.
 */
package com.garnovex.draw;

public class GeoPoint2 extends Vertex {
    public double mapX;
    public double mapY;
    public int kind;
}
