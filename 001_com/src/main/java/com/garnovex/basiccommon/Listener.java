package com.garnovex.basiccommon;

/**
 * ItemManager calls onUpdate from notifyUpdate and onClear from notifyClear.
 */
public interface Listener {
	public void onUpdate();
	public void onClear();
}
