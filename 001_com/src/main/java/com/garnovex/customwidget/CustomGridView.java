/*
 * A grid that lays out its full content height and ignores drag gestures, so it can sit inside an
 * outer scrolling container. onMeasure asks for unbounded height while haveScrollbar is true, and
 * dispatchTouchEvent swallows move events.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
	private boolean haveScrollbar = true;

	public CustomGridView(Context context) {
        super(context);
    }  
  
    public CustomGridView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming ACTION_MOVE stops the grid from scrolling, while down and up events still
        // reach it so item taps work.
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
           return true;
        }
        return super.dispatchTouchEvent(ev);
    }
  
    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);    
    }
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	if (haveScrollbar) {
    		// The top two bits of a MeasureSpec hold the mode, so the size is shifted right by two
    		// to fit in the remaining bits.
    		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    		super.onMeasure(widthMeasureSpec, expandSpec);
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}
    
}
