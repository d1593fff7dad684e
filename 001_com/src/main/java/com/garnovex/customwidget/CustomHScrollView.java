/*
 * A horizontal scroll view that reports each scroll offset change to the listeners in its
 * ScrollListenerList before the base class handles it. Listeners receive the new and old left and
 * top offsets in pixels.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomHScrollView extends HorizontalScrollView {
	/**
	 * Package-visible, as is its listeners list, so classes in this package can reach both.
	 */
	ScrollListenerList listenerList=new ScrollListenerList();

	public CustomHScrollView(Context context) {
		super(context);		
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (listenerList != null) {
			listenerList.notifyScrolled(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
	}
	
	public static class ScrollListenerList {
		List<OnScrollListener> listeners=new ArrayList<OnScrollListener>();
		public void notifyScrolled(int l, int t, int oldl, int oldt) {
			// Calls listeners in list order and skips null entries; an empty list does nothing.
			if (listeners != null && listeners.size() != 0) {
				for (int i = 0; i < listeners.size(); i++) {
					if (listeners.get(i) != null) {
						listeners.get(i).onScrolled(l, t, oldl, oldt);
					}
				}
			}
		}
	}
}
