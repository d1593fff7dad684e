/*
 * Mutable pair of integer pixel coordinates with no behaviour.
 */
package com.garnovex.draw;

public class ScreenPoint {
    public int pixelX;
    public int pixelY;
}
