package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Distance scale of the stakeout compass: rings up to a range of 1, 2 or 5 times a power of ten
 * metres that holds the distance to the target, the range written at the outer ring.
 */
public class CustomCompassMeatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double range = 1;

    public CustomCompassMeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setTextSize(24);
    }

    public void setDistance(float distance) {
        double newRange = rangeOf(distance);
        if (newRange != range) {
            range = newRange;
            invalidate();
        }
    }

    /** Where the target lies between the centre (0) and the outer ring (1). */
    public float getPositionValue(float distance) {
        return (float) Math.min(1, Math.abs(distance) / rangeOf(distance));
    }

    private static double rangeOf(float distance) {
        double d = Math.max(Math.abs(distance), 1e-3);
        double power = Math.pow(10, Math.floor(Math.log10(d)));
        for (int step : new int[]{1, 2, 5, 10})
            if (d <= step * power) return step * power;
        return 10 * power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 4; i++)
            canvas.drawCircle(cx, cy, radius * i / 4, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(range + " m", cx + 4, cy - radius + 24, paint);
        paint.setStyle(Paint.Style.STROKE);
    }
}
