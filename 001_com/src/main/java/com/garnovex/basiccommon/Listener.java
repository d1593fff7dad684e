package com.garnovex.basiccommon;

/**
 * ItemManager calls onUpdate from notifyPrimary and onClear from notifySecondary.
 */
public interface Listener {
	public void onUpdate();
	public void onClear();
}
