/*
 * Carries a refresh flag and three doubles as a top-level payload. The field defaults are always
 * overwritten by the only constructor. The fields are protected, so subclasses can read them
 * directly. getRefreshMessageEat returns mdEath.
 */
package com.garnovex.glue;

public class ExternalObtainEvent {
	
	protected boolean mbRefresh = false;
	protected double mdNoth = 0.0;
	protected double mdEath = 0.0;
	protected double mdHigh = 0.0;
	
	public ExternalObtainEvent(boolean bRefresh, double dNoth, double dEath, double dHigh) {
		mbRefresh = bRefresh;
		mdNoth = dNoth;
		mdEath = dEath;
		mdHigh = dHigh;
	}
	
	public boolean getRefreshMessage() {
		return mbRefresh;
	}
	
	public double getRefreshMessageNoth() {
		return mdNoth;
	}
	
	public double getRefreshMessageEat() {
		return mdEath;
	}
	
	public double getRefreshMessageHigh() {
		return mdHigh;
	}	
}
