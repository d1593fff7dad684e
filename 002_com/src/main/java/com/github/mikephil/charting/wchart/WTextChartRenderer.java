/*
 * Extends the line chart renderer for charts that implement WTextLineDataProvider. Most overrides
 * simply delegate to the base class. drawExtras adds a drawTextMark step after the base extras, so
 * anything that step draws sits on top of them.
 */
package com.github.mikephil.charting.wchart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class WTextChartRenderer extends LineChartRenderer {


    private float[] mCoordinate = new float[2];
    /**
     * Accepts only providers that also supply text data, which WTextChart does.
     */
    public WTextChartRenderer(WTextLineDataProvider chart, ChartAnimator animator,
                                ViewPortHandler viewPortHandler){
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void initBuffers() {
        super.initBuffers();
    }

    @Override
    public void drawData(Canvas c) {
        super.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        super.drawValues(c);
    }

    @Override
    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        super.drawValue(c, valueText, x, y, color);
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        // Called after the base extras so its output paints over them.
        drawTextMark(c);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        super.drawHighlighted(c, indices);
    }

    @Override
    public void drawTextMark(Canvas c) {
        
    }



}
