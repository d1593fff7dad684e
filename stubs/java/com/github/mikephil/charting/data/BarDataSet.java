/*
 * Stand-in for MPAndroidChart 3.1 (not served by Maven Central): a labelled list of bars, bar i
 * drawn in colour i (the colours repeat when fewer), with the size of the value text above them.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mValueTextSize = 17f;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public int getColor(int index) {
        return mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size());
    }

    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public List<BarEntry> getEntries() { return mEntries; }

    public String getLabel() { return mLabel; }
}
