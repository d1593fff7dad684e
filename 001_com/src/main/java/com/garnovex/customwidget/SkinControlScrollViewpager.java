/*
 * Both touch paths return false while the current page equals notScrollPosition, so on that page
 * the pager neither intercepts its children's touches nor swipes. The default of -1 matches no
 * page, leaving swiping on.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** View pager whose swiping is off while the page set by setNotScrollPosition is shown. */
public class SkinControlScrollViewpager extends ViewPager {
    private int notScrollPosition = -1;

    public SkinControlScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotScrollPosition(int position) {
        notScrollPosition = position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getCurrentItem() != notScrollPosition && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return getCurrentItem() != notScrollPosition && super.onTouchEvent(ev);
    }
}
