/*
 * Keeps one shared cache of telephony identifiers: a single device ID plus per-slot values for SIM
 * slots 0 and 1, all filled by refreshDeviceIds. getInstance creates the instance lazily and
 * replaces the stored Context on every call, so refreshDeviceIds uses whichever Context was passed
 * last. Per-slot values come from reflective calls to TelephonyManager's int-argument getImei,
 * falling back to getDeviceId when that lookup or invocation fails.
 */
package com.garnovex.register;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class CTelephoneInfo {
	private static final String TAG = "CTelephoneInfo";

	private static CTelephoneInfo instance;

	public synchronized static CTelephoneInfo getInstance(Context pContext) {
		if (instance == null) {
			instance = new CTelephoneInfo();
		}
		// Replaced even when the instance already exists; refreshDeviceIds reads this static
		// field, so getInstance must run before it or appContext is null.
		appContext = pContext;
		return instance;
	}

	private static Context appContext;

	/**
	 * imei starts as "" while imei2 and deviceId start null; the getters return these until
	 * refreshDeviceIds runs.
	 */
	private String imei = "";
	private String imei2;
	private String deviceId;

	private CTelephoneInfo() {

	}

	/**
	 * Finds the named method with one int parameter on the runtime TelephonyManager class and
	 * invokes it with slotID; a null return gives null, any other value its toString. Every
	 * failure, including a missing method or an exception thrown inside the call, is rethrown
	 * carrying the method name.
	 */
	private static String invokeTelephonyMethod(Context context, String predictedMethodName, int slotID)
			throws GeminiMethodNotFoundException {
		String result = null;

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimID.invoke(telephony, obParameter);

			if (ob_phone != null) {
				result = ob_phone.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return result;
	}

	public String getImei() {
		return imei;
	}

	public String getImei2() {
		return imei2;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void refreshDeviceIds() {
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

		CTelephoneInfo.getInstance(appContext).deviceId = telephonyManager.getDeviceId();

		CTelephoneInfo.getInstance(appContext).imei = "";
		CTelephoneInfo.getInstance(appContext).imei2 = "";
		// If getImei fails for either slot, both values are fetched again through getDeviceId,
		// overwriting any slot-0 value already read. If that also fails, the values from the first
		// pass remain, e.g. a slot-0 IMEI with slot 1 left at "". A successful call may still
		// store null.
		try {
			CTelephoneInfo.getInstance(appContext).imei = invokeTelephonyMethod(appContext, "getImei", 0);
			CTelephoneInfo.getInstance(appContext).imei2 = invokeTelephonyMethod(appContext, "getImei", 1);
		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			try {
				CTelephoneInfo.getInstance(appContext).imei = invokeTelephonyMethod(appContext, "getDeviceId", 0);
				CTelephoneInfo.getInstance(appContext).imei2 = invokeTelephonyMethod(appContext, "getDeviceId", 1);
			} catch (GeminiMethodNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -3241033488141442594L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}
}
