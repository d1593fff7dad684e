/*
 * Stand-in for MPAndroidChart 3.1 (not served by Maven Central): an axis of the bar chart, its
 * range, label count and label formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected boolean mGridLinesBehindData = true;
    protected boolean mLimitLinesBehindData = false;
    protected boolean mGranularityEnabled = false;
    protected int mLabelCount = 6;
    protected Float mAxisMinimum, mAxisMaximum;
    protected ValueFormatter mValueFormatter;

    public void setDrawGridLines(boolean draw) { mDrawGridLines = draw; }

    public void setDrawGridLinesBehindData(boolean behind) { mGridLinesBehindData = behind; }

    public void setDrawLimitLinesBehindData(boolean behind) { mLimitLinesBehindData = behind; }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public void setLabelCount(int count) { mLabelCount = count; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    /** The minimum set, else the given data minimum. */
    public float getAxisMinimum(float dataMin) { return mAxisMinimum != null ? mAxisMinimum : dataMin; }

    /** The maximum set, else the given data maximum. */
    public float getAxisMaximum(float dataMax) { return mAxisMaximum != null ? mAxisMaximum : dataMax; }
}
