/*
 * A ViewPager that takes every touch from its child views and keeps its parent from intercepting,
 * so it alone handles the swipe, and that reports a tap through OnSingleTouchListener.
 * onTouchEvent stores the down point and compares it with the up point to tell a tap from a drag.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPaper extends ViewPager {
    private PointF downPoint = new PointF(); // 按下时候的坐标
    private OnSingleTouchListener listener;

    public ChildViewPaper(Context context) {
        super(context);
    }

    public ChildViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true for every event sends each gesture to onTouchEvent here, even one that starts
     * on a child of a page.
     */
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        PointF touchPoint = new PointF(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();

            // Asked on down and again on each move so that a scrolling parent cannot take over the
            // gesture while the pages are dragged.
            getParent().requestDisallowInterceptTouchEvent(true);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if ((event.getAction() == MotionEvent.ACTION_UP) && (touchPoint.equals(downPoint.x, downPoint.y))) { // 单击
            if(listener!=null){
                listener.onSingleTouch();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }

    // 单击事件的监听器
    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.listener = listener;
    }
}
