/*
 * Abstract receiver for map touch gestures at screen coordinates: press, drag, pinch scaling,
 * release, plus activation and reset.
 */
package com.garnovex.basiccommon;

public abstract class MapTouchHandler {
	
	public abstract void setActive(boolean active);
	public abstract void onPress(float pX,float pY);
	public abstract void onScale(float pX,float pY,float pScaleFactor);
	public abstract void onDrag(float pX, float pY);
	public abstract void onRelease(float pX, float pY);
	public abstract void reset();
}
