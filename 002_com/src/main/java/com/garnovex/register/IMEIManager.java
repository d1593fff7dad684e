/*
 * Gathers hardware identifiers for the device: an IMEI-style number from the telephony service, a
 * Wi-Fi or Ethernet MAC address, and a Bluetooth address read through reflection. Each public
 * method tries its sources in order and moves to the next one when a source throws or gives too
 * short a value. Callers therefore get a string, possibly empty, instead of an exception. The IMEI
 * path screens candidates with checkimei, and both address paths strip colons before returning.
 */
package com.garnovex.register;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class IMEIManager {

	/**
	 * get the device IMEI; falls back to the SIM1 IMEI, then the SIM2 MEID
	 **/
	public static String getIMEI(Context context) {
		String IMEI = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, including a missing telephony service or a null device ID, is
			// swallowed and leaves IMEI empty, which triggers the fallback below.
			if (checkimei(telephonyManager.getDeviceId().trim()))
				IMEI = telephonyManager.getDeviceId().trim(); // 获取设备号
		} catch (Exception e) {

		}

		// The fallback runs when the first value is empty or has at most 14 characters. The second
		// value is replaced by getImei2 only when it is still shorter than 15 characters, and that
		// last value is kept even if empty.
		if(TextUtils.isEmpty(IMEI) || (IMEI.length() <= 14))
		{
			CTelephoneInfo.getInstance(context).refreshDeviceIds();
			IMEI = CTelephoneInfo.getInstance(context).getImei();
			if(TextUtils.isEmpty(IMEI) || (IMEI.length() < 15))
			{
				IMEI = CTelephoneInfo.getInstance(context).getImei2();
			}
		}

		return IMEI;
	}

	public static String getAndroidHighVersionMac() {
		String macSerial = "";
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Only the first line of the command output is taken; the loop ends at end of stream
			// or after that line.
			for (; null != str; ) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (TextUtils.isEmpty(macSerial)) {
			try {
				// This is reached only when the first read gave nothing. A file shorter than 17
				// characters, the length of a colon-separated six-byte address, makes substring
				// throw, and the catch then tries the interface lookup.
				macSerial = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
				macSerial = getAndroidVersion7MAC();
			}
		}

		if (!TextUtils.isEmpty(macSerial))
			macSerial = macSerial.replaceAll(":", "");
		return macSerial;
	}


	private static String getAndroidVersion7MAC() {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase("wlan0")){
					continue;
				}

				byte[] mac = intf.getHardwareAddress();
				// A null hardware address returns empty at once, without looking at later
				// interfaces.
				if (mac==null){
					return "";
				}

				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits and a colon, so six bytes give 18
				// characters, and deleting the trailing colon leaves 17.
				for (byte aMac : mac) {
					buf.append(String.format("%02X:",aMac));
				}
				if (buf.length()>0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception e) {
		}
		// This is reached when no interface is named wlan0 or the enumeration throws.
		return "";
	}


	private static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}
	
	private static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		// read returns -1 only at end of stream, which ends the loop; every other count is
		// appended as read.
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	/**
	 * Returns true when every character equals the first, e.g. "000000000000000"; an empty string
	 * also counts as all the same.
	 */
	private static Boolean checkimeisame(String str) { // 验证是否位同一数字
		Boolean issame = true;
		char tem = '0';
		int le = str.length();
		if (le > 0) {
			tem = str.charAt(0);
		}
		for (int i = 0; i < str.length(); i++) {
			if (tem != str.charAt(i)) {
				issame = false;
				break;
			}
		}

		return issame;
	}
	/**
	 * Accepts lengths 11 to 19 unless the value is one repeated character, so fifteen zeros are
	 * rejected while a mixed 15-digit value passes.
	 */
	private static Boolean checkimei(String str) {
		int le = str.length();
		if (le > 10 && le < 20) {
			return !checkimeisame(str.trim());

		} else {
			return false;
		}
	}	
	/**
	 * get bluetooth mac address
	 */
	public static String getBluetoothAddress() {
		String macStr = "";
		try {
			BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
			//mService 变量对应 BluetoothAdapter.class 文件中有
			Field field = btAdapt.getClass().getDeclaredField("mService");
			//将mService 的访问权限打开
			field.setAccessible(true);
			//获取 mService 对象
			Object bluetoothManagerService = field.get(btAdapt);

			// A missing field or getAddress method throws into the catch below, which leaves
			// macStr empty.
			if (bluetoothManagerService == null) {
				return "";
			}

			Method method = bluetoothManagerService.getClass().getMethod("getAddress");
			Object obj = method.invoke(bluetoothManagerService);
			if (obj != null && obj instanceof String) {
				macStr = (String) obj;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(macStr))
			macStr = macStr.replaceAll(":", "");

		return macStr;
	}
}
