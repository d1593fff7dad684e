/*
 * Java wrapper over the native library southsdk for EEPROM access and external GPS power, plus
 * broadcasts that announce network and GPS changes.
 */
package com.peldeno.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import java.lang.ref.WeakReference;

public class SDKMethod
{
	/**
	 * Held weakly; once the context is gone the broadcasts below are skipped.
	 */
	public WeakReference<Context> mContext = null;
	
	static
	{
		try
		{
			// A load failure is swallowed, so later native calls throw UnsatisfiedLinkError
			// instead.
			System.loadLibrary("southsdk");
		}
		catch(Throwable e)
		{
		
		}
	
	}
	
	public SDKMethod(Context context)
	{
		mContext = new WeakReference<Context>(context);
	}
	
	public int enableNetwork(int status)
	{
		// Only 0 and 1 are accepted; returns 1 once the broadcast is sent, and 0 for other
		// statuses or when the context has been collected.
		if(status == 1 || status == 0)
		{
			Intent mIntent = new Intent("com.peldeno.sdk.network");
			mIntent.putExtra("enable", status == 1);
			Context ctx = mContext.get();
			if(ctx == null)
				return 0;
			ctx.sendBroadcast(mIntent);
			return 1;
		}
		return 0;
	}
	
	public int getExtGpsStatus()
	{
		// Reads the persisted property, returning 0 when it is unset.
		return android.os.SystemProperties.getInt("persist.sys.gps.power.enable", 0);
	}

	public native int NativeSetExtGpsStatus(int status);
	
	public int setExtGpsStatus(int status)
	{
		if(status == 0 || status == 1)
		{
			// The broadcast goes out only when the native call returns 1, and the method still
			// returns 1 if the context is gone.
			if(NativeSetExtGpsStatus(status) == 1)
			{
				Intent mIntent = new Intent("com.peldeno.sdk.extgps");
				mIntent.putExtra("enable", status);
				Context ctx = mContext.get();
				if(ctx != null)
					ctx.sendBroadcast(mIntent);
				return 1;
			}
			return 0;
		}else if(status == 2 || status == 3)
		{
			// 2 and 3 switch the power without broadcasting the change
			return NativeSetExtGpsStatus(status - 2);
		}
		return 0;
	}
	
	public native int writeE2PRom(int address,byte[] buffer,int length);
	
	public native int readE2PRom(int address,byte[] buffer,int length);
	
}
