/*
 * A LineChart view that installs WTextChartRenderer during initialisation and holds a list of
 * TextEntry objects. Both getTextEntries and getTextData return that same list.
 */
package com.github.mikephil.charting.wchart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class WTextChart extends LineChart  implements WTextLineDataProvider {
    
    private ArrayList<TextEntry> textEntries = new ArrayList<>();
    
    public WTextChart(Context context) {
        super(context);
    }

    public WTextChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WTextChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void init() {
        super.init();
        // Must follow super.init(), because it replaces the renderer the base init created.
        this.mRenderer = new WTextChartRenderer(this, mAnimator, mViewPortHandler);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public ArrayList<TextEntry> getTextEntries() {
        return textEntries;
    }

    @Override
    public void setTextEntries(ArrayList<TextEntry> textEntries) {
        // Stores the reference, not a copy; a null here is returned by both getters.
        this.textEntries = textEntries;
    }

    @Override
    public ArrayList<TextEntry> getTextData() {
        return textEntries;
    }
}
