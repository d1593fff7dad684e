package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stakeout target on the compass: a dot straight above the centre at the given share of the
 * radius (0 centre, 1 outer ring); the screen turns the view to the target's direction.
 */
public class CustomCompassPostionView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position = 0;

    public CustomCompassPostionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 10;
        canvas.drawCircle(cx, cy - radius * position, 10, paint);
    }
}
