/*
 * Stand-in for MPAndroidChart 3.1 (not served by Maven Central): the bar chart's data sets and
 * their bounds, recomputed by notifyDataChanged.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<BarDataSet> mDataSets = new ArrayList<BarDataSet>();
    private float mXMax = -Float.MAX_VALUE, mYMax = -Float.MAX_VALUE;

    public void addDataSet(BarDataSet set) {
        mDataSets.add(set);
        notifyDataChanged();
    }

    /** Drops every data set. */
    public void clearValues() {
        mDataSets.clear();
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mXMax = mYMax = -Float.MAX_VALUE;
        for (BarDataSet set : mDataSets)
            for (BarEntry e : set.getEntries()) {
                mXMax = Math.max(mXMax, e.getX());
                mYMax = Math.max(mYMax, e.getY());
            }
    }

    /** The largest x of all bars, -Float.MAX_VALUE when there is none. */
    public float getXMax() { return mXMax; }

    public float getYMax() { return mYMax; }

    public List<BarDataSet> getDataSets() { return mDataSets; }
}
