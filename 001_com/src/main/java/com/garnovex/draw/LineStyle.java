/*
 * Base for polyline symbols: it holds a shared Paint, an antialias flag, a label and a stroke
 * width multiplier, and leaves drawing screen vertices and setting the color to subclasses.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class LineStyle {
    /** 线宽的缩放系数 */
    public int strokeScale;
    public boolean antiAlias;
    public String label;
    protected Paint paint;

    public LineStyle() {
        strokeScale = 2;
        antiAlias = false;
        paint = new Paint();
    }

    public abstract boolean draw(Canvas canvas, float[] vertexs);

    public abstract void setColor(int color);
}
