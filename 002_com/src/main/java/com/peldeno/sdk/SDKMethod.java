/*
 * Wraps a native library for EEPROM reads and writes and external GPS power control. It also sends
 * broadcasts that announce GPS and network switching. The Context is held only weakly, so
 * broadcasts are skipped once it is collected.
 */
package com.peldeno.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import java.lang.ref.WeakReference;

public class SDKMethod {

	public WeakReference<Context> mContext = null;

	static {
		try {
			// A failed load is swallowed, so the class still initialises and the native methods
			// throw UnsatisfiedLinkError when called.
			System.loadLibrary("southsdk");
		} catch (Throwable t) {
		}
	}

	public SDKMethod(Context cnt) {
		mContext = new WeakReference<Context>(cnt);
	}

	public native int readE2PRom(int offset, byte[] data, int dataLength);

	public native int writeE2PRom(int offset, byte[] data, int dataLength);

	public native int NativeSetExtGpsStatus(int mode);

	public int getExtGpsStatus() {
		// Reads a persisted system property, which gives 0 when the property is unset.
		return SystemProperties.getInt("persist.sys.gps.power.enable", 0);
	}

	public int setExtGpsStatus(int mode) {
		// mode=1,打开外置GPS,mode=0,关闭外置GPS
		if (mode == 0 || mode == 1) {
			int result = NativeSetExtGpsStatus(mode);
			// The broadcast is sent only when the native call reports 1; a collected Context skips
			// the broadcast but still returns 1.
			if (result == 1) {
				Intent intent = new Intent("com.peldeno.sdk.extgps");
				intent.putExtra("enable", mode);
				Context ctx = mContext.get();
				if (ctx != null) {
					ctx.sendBroadcast(intent);
				}
				return 1;
			} else {
				return 0;
			}
		} else if (mode == 2 || mode == 3) {
			// mode 2/3 pass 0/1 to the native call without sending a broadcast
			return NativeSetExtGpsStatus(mode - 2);
		} else {
			return 0;
		}
	}
	
	public int enableNetwork(int enable) {
		// Rejects anything other than 0 or 1 and returns 0, also returning 0 if the Context is
		// gone; the extra is sent as a boolean.
		if (enable != 0 && enable != 1) {
			return 0;
		}
		
		Intent intent = new Intent("com.peldeno.sdk.network");
		intent.putExtra("enable", enable == 1);
		Context ctx = mContext.get();
		if (ctx == null) {
			return 0;
		}
		ctx.sendBroadcast(intent);
		return 1;
	}

}
