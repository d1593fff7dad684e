/*
 * Lazily created singleton that draws the coordinates in values as one polyline. The list is
 * copied to a double array, converted to screen positions by the map viewport, and stroked with a
 * solid single-colour style.
 */
package com.garnovex.track;

import android.graphics.Canvas;

import com.garnovex.control.MapViewport;
import com.garnovex.draw.MultiColorLineStyle;

import java.util.ArrayList;

/**
 * 临时线绘制
 */
public class SegmentOverlay {
    static SegmentOverlay instance;
    private ArrayList<Double> values = new ArrayList<Double>();

    public static SegmentOverlay getInstance() {
        if (instance == null) {
            instance = new SegmentOverlay();
        }

        return instance;
    }

    public void draw(Canvas canvas) {
        // Fewer than four values means fewer than two x,y pairs, so there is no segment to draw.
        if (values.size() < 4) {
            return;
        }

        MultiColorLineStyle style = new MultiColorLineStyle();

        int[] dashed = new int[1];
        dashed[0] = 0;

        style.dashed = dashed;
        style.colors = new int[]{0xff00ff00};
        style.widths = new int[]{2};
        style.antiAlias = true;
        style.strokeScale = 3;

        double[] points = new double[values.size()];

        for (int index = 0; index < values.size(); ++index) {
            points[index] = values.get(index);
        }

        style.draw(canvas, MapViewport.getInstance().worldToScreen(points));
    }
}
