/*
 * Callback with one method, called when some work has finished.
 */
package com.garnovex.basiccommon;

public interface Callback2 {
	public void onFinished();
}
