/*
 * Draws one polyline as count stacked strokes, each with its own color, width and dash flag taken
 * from parallel arrays, so count must not exceed their lengths. The default is one solid black
 * stroke of width 2.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

public class MultiColorLineStyle extends LineStyle {
    /** 变量-线的数量 */
    public int count;
    /** 变量-线型；1-虚线，其他-实线 */
    public int[] dashed;
    /** 变量-颜色值 */
    public int[] colors;
    /** 变量-线宽，整形(2) */
    public int[] widths;

    public MultiColorLineStyle() {
        count = 1;
        dashed = new int[]{0};
        colors = new int[]{Color.BLACK};
        widths = new int[]{2};
    }

    /**
     * Stores the argument minus 0x1000000 as the first stroke's color.
     */
    @Override
    public void setColor(int color) {
        colors[0] = color - 0x1000000;
    }

    @Override
    public boolean draw(Canvas canvas, float[] vertexs) {
        // With fewer than two vertices, a lone vertex is drawn as a 6-wide point in the first
        // color, and false signals that nothing was stroked.
        if (vertexs.length < 4) {
            if (vertexs.length >= 2) {
                paint.setStrokeWidth(6);
                paint.setColor(colors[0]);
                canvas.drawPoints(vertexs, paint);
            }
            return false;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(antiAlias);
        for (int i = 0; i < this.count; ++i) {
            paint.setStrokeWidth(widths[i] * strokeScale);
            paint.setColor(colors[i]);
            if (dashed[i] == 1) {
                // A dashed stroke is one path with a 5-on, 6-off pattern; the previous path effect
                // is restored so later strokes stay solid.
                Path points = new Path();
                points.moveTo(vertexs[0], vertexs[1]);
                for (int j = 2; j < vertexs.length - 1; j += 2) {
                    points.lineTo(vertexs[j], vertexs[j + 1]);
                }
                PathEffect effect = new DashPathEffect(new float[]{5, 6}, 1);
                PathEffect old = paint.getPathEffect();
                paint.setPathEffect(effect);
                canvas.drawPath(points, paint);
                paint.setPathEffect(old);
            } else {
                // drawLines needs 4 floats per segment, so n vertices give 4n-4 floats, with
                // shared vertices repeated. For 3 vertices, the first four floats copy v0,v1, then
                // j=2 writes v1,v2 into slots 4 to 7, and the loop ends.
                float[] points = new float[vertexs.length * 2 - 4];
                for (int j = 0; j < 4; ++j) {
                    points[j] = vertexs[j];
                }
                for (int j = 2; j < vertexs.length - 3; ) {
                    points[2 * j + 0] = vertexs[j];
                    points[2 * j + 1] = vertexs[j + 1];
                    points[2 * j + 2] = vertexs[j + 2];
                    points[2 * j + 3] = vertexs[j + 3];
                    j += 2;
                }
                canvas.drawLines(points, paint);
            }
        }
        return true;
    }
}
