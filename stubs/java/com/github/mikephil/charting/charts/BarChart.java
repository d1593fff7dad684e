/*
 * Stand-in for MPAndroidChart 3.1 (not served by Maven Central): a bar chart view with only the
 * members the GNSS info screen calls. It draws each data set's bars from y 0 over the x range of
 * the x axis, the values above the bars and the x axis labels below them (rotated as set).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/**
 * Draws bars, value texts and x labels straight onto a plain View, whereas MPAndroidChart's
 * BarChart is a ViewGroup that also draws the legend, description, y axes and grid lines; here
 * those settings are only stored.
 */
public class BarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final AxisBase mAxisLeft = new AxisBase(), mAxisRight = new AxisBase();
    private final ComponentBase mLegend = new ComponentBase(), mDescription = new ComponentBase();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private boolean mPinchZoom;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() { return mData; }

    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public XAxis getXAxis() { return mXAxis; }

    public AxisBase getAxisLeft() { return mAxisLeft; }

    public AxisBase getAxisRight() { return mAxisRight; }

    public ComponentBase getLegend() { return mLegend; }

    public ComponentBase getDescription() { return mDescription; }

    /**
     * Only stored: nothing here handles touch, so no zooming happens.
     */
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    /** The data's bounds changed: draw again. */
    public void notifyDataSetChanged() {
        if (mData != null)
            mData.notifyDataChanged();
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, where MPAndroidChart draws its no-data text.
        if (mData == null || mData.getXMax() == -Float.MAX_VALUE)
            return;
        float xMin = mXAxis.getAxisMinimum(-0.5f), xMax = mXAxis.getAxisMaximum(mData.getXMax() + 0.5f);
        if (xMax <= xMin)
            return;
        float labelSize = dp(mXAxis.getTextSize());
        float bottom = getHeight() - (mXAxis.isEnabled() ? labelSize * 4 : 0), top = labelSize * 2;
        float unit = getWidth() / (xMax - xMin);
        float yMax = Math.max(mData.getYMax(), 1f);
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float centre = (e.getX() - xMin) * unit, height = (bottom - top) * Math.max(e.getY(), 0) / yMax;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(centre - unit * 0.425f, bottom - height, centre + unit * 0.425f, bottom, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(String.format(Locale.ENGLISH, "%.0f", e.getY()), centre, bottom - height - 2, mPaint);
            }
        }
        if (!mXAxis.isEnabled() || mXAxis.getValueFormatter() == null)
            return;
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(labelSize);
        mPaint.setTextAlign(mXAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
            String label = mXAxis.getValueFormatter().getFormattedValue(x);
            float cx = (x - xMin) * unit, cy = bottom + labelSize;
            canvas.save();
            canvas.rotate(mXAxis.getLabelRotationAngle(), cx, cy);
            canvas.drawText(label, cx, cy, mPaint);
            canvas.restore();
        }
    }
}
