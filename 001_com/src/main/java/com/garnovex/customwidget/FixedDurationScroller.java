/*
 * Scroller that gives every scroll one fixed duration, 3000 ms unless setDuration changes it; both
 * startScroll overloads drop any duration from the caller and pass the field instead.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    private int duration = 3000;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int x, int y, int dx, int dy, int duration) {
        super.startScroll(x, y, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int x, int y, int dx, int dy) {
        super.startScroll(x, y, dx, dy, this.duration);
    }
}
