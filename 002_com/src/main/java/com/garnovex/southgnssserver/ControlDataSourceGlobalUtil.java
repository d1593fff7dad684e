/*
 * Holds app-wide static settings and small helpers. The settings are app identity strings,
 * update-server endpoints, wait times, command status codes, and request codes with their
 * extra-key names. The helpers do MD5 and SHA-1 hashing to hex, hex filtering, dp/px conversion,
 * version lookup and switching the app locale. app_version is shared mutable state: getAppVersion
 * fills it once from the package manager, and getAppVersionName reads it through getAppVersion.
 * The hash helpers pass digest bytes to the hex formatters, which both emit two uppercase
 * characters per byte.
 */
package com.garnovex.southgnssserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zallerel.util.XJNotificationExtend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlDataSourceGlobalUtil {
	// app name and version
	public static String app_name = "android_gpsdevice";
	/**
	 * An empty string marks the version as not yet loaded, so getAppVersion queries the package
	 * manager only while it is empty.
	 */
	public static String app_version = "";
	public static String registerName = "ANDROID_GPSDEVICE";

	// check update url
	public static String url_checkversion = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/getNeedUpdateInfo";
	public static String url_downfile = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/downFile";
	public static String url_feedback = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/submitFeedBackInfo";
	public static String url_submitdump = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/submitDumpInfo";
	/**
	 * The app_name value is concatenated once, when the class initializes, so assigning app_name
	 * later does not change this URL.
	 */
	public static String url_helper = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/"+app_name;

    public static int THEME = R.style.Theme_Originaltheme;

	public static XJNotificationExtend s_NotificationExtend = new XJNotificationExtend();

	public static boolean is_debug = true;

	// wait time value
	public static int once_wait_time = 3000;
	public static int connect_device_wait_time = 12000;
	public static int accept_point_wait_time = 62000;
	public static int wifi_list_wait_time = 18000;

	/**
	 * The four command states are ordered failed (-1), none (0), wait (1) and success (2).
	 */
	public static int command_failed = -1;
	public static int command_none = 0;
	public static int command_wait = 1;
	public static int command_success = 2;

	public static int code_main_select_blue_item = 300;
	public static String main_select_blue_item_name = "BlueEquiSelectItemName";
	public static String main_select_blue_item_address = "BlueEquiSelectItemAddress";

	public static int code_main_select_wifi_item = 500;
	public static int code_main_select_cloud_item = 600;

	public static String main_select_wifi_item = "WifiEquiSelectItem";
	public static String main_select_wifi_item_index = "WifiEquiSelectItemIndex";

	public static int code_main_select_change_language = 700;
	public static String main_language_changed = "LanguageChanged";

	public static int code_main_equipment_type_select = 100;
	public static String main_sequipment_type_select_index = "EquipmentTypeSelectIndex";
	public static int code_main_connection_type_select = 101;
	public static String main_connection_type_select_index = "ConnectionTypeSelectIndex";
	public static int code_main_device_list_select = 102;
	public static int code_main_linker_list_select = 103;
	
	public static int code_main_template_select = 10000;
	public static String main_template_select_index = "TemplateSelectIndex";
	public static String main_template_list_data = "TemplateListData";
	public static String main_template_title = "TemplateTitle";

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, so the output is always twice
	 * the input length and an empty array gives "". Masking with 0xf0 before the unsigned shift
	 * keeps negative bytes in range: -1 (0xFF) gives "FF" and 10 gives "0A".
	 */
	public static String toHexString(byte[] b) {
		char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4])
					.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Reads the file in 1024-byte chunks into MD5 and returns 32 uppercase hex characters. Any
	 * exception, such as a missing file, prints "error" and returns null.
	 */
	public static String md5sum(String filename) {
		InputStream fis;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5;
		try {
			fis = new FileInputStream(filename);
			md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());
		} catch (Exception e) {
			System.out.println("error");
			return null;
		}
	}

	// keeps hex digits only, upper-cased, at most 36, grouped by 4
	public static String stringFilterReg(String str) {
		// Example: "ab:12-cd34ef" loses ':' and '-' to become "ab12cd34ef", and the loop then
		// yields "AB12 CD34 EF". Empty input gives "".
		Pattern p = Pattern.compile("[^a-fA-F0-9]");
		Matcher m = p.matcher(str);
		str = m.replaceAll("").trim();
		StringBuffer strbuf = new StringBuffer("");
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= 'a' && str.charAt(i) <= 'f') {
				strbuf.append((char) ((str.charAt(i) - 'a') + 'A'));
			} else
				strbuf.append(str.charAt(i));
			// This test runs before the grouping test, so no trailing space is added after the
			// last kept digit. It also stops after the 36th digit.
			if (i + 1 == 36 || i + 1 == str.length())
				break;
			if ((i + 1) % 4 == 0)
				strbuf.append(' ');
		}
		return strbuf.toString();
	}

	/**
	 * Hashes the bytes of pwd in the platform default charset and returns 40 uppercase hex
	 * characters. If SHA-1 is unavailable, buffer is null and the result is null. A null pwd
	 * throws NullPointerException from getBytes.
	 */
	public static String getSHA(String pwd) {
		byte[] buffer;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(pwd.getBytes());
			buffer = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			buffer = null;
		}
		return bytesToHexStrings(buffer);
	}

	/**
	 * Produces the same format as toHexString, because %02X on a negative byte prints its unsigned
	 * value (-1 gives "FF"). Unlike toHexString, it returns null for null or empty input.
	 */
	public static String bytesToHexStrings(byte[] bytes) {
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
			hex += String.format("%02X", bytes[i]);
		}
		return hex;
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds non-negative
	 * results to nearest. Example: 7dp at density 1.5 gives 10.5 + 0.5 = 11.0, so 11px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding. Example: 11px at density 1.5 gives 7.33 + 0.5,
	 * which truncates to 7.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * A non-null context refreshes the cached version first. The result is the version, a dot and
	 * registerName, e.g. "1.2.3.ANDROID_GPSDEVICE". With a null context and nothing cached, the
	 * result is ".ANDROID_GPSDEVICE".
	 */
	public static String getAppVersionName(Context context) {
		if(context!=null){
			app_version = getAppVersion(context);
		}
		return app_version + "." + registerName;
	}

	/**
	 * Once app_version holds a value, it is returned without touching context. When the cache is
	 * empty, context must be non-null. A package that cannot be found yields "0.0.000000".
	 */
	public static String getAppVersion(Context context) {
		if(app_version.isEmpty()){
			PackageManager manager = context.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				app_version = info.versionName;
			} catch (NameNotFoundException e) {
				app_version = "0.0.000000";
			}
		}
		return app_version;
	}
	
	/**
	 * These locales are used only by setApplicationLauguageType, as the targets for codes 3 to 11.
	 */
	private final static Locale Locale_Bulgaria = new Locale("BG","bg","");
	private static Locale Locale_Russia = new Locale("RU","ru","");
	private static Locale Locale_Spanish = new Locale("ES","es","");
	private static Locale Locale_Korean = new Locale("KO","kr","");
	private static Locale Locale_Magyar = new Locale("HU","hu","");
	private static Locale Locale_Polish = new Locale("PL","pl","");
	private static Locale Locale_Portugal = new Locale("PT","pt","");
	private static Locale Locale_Turkey = new Locale("TR","tr","");
	private static Locale Locale_Czech = new Locale("CS","cs","");
	
	//语言类型：
	//0：跟随系统变化
	//1：中文
	//2: 英文
	//3：俄语
	//4：西班牙语
	//5：韩语
	//6：匈牙利
	//7：葡萄牙语
	//8：波兰文
	//9：土耳其语
	//10：保加利亚语
	//11：捷克语
	public static void setApplicationLauguageType(Context context, int languageType){
		// The type-to-locale table is listed above. The chosen locale is written into the
		// configuration object of this context's Resources and applied through
		// updateConfiguration.
		if(context == null) return;
		
		Resources resources = context.getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		switch (languageType){
		case 0:
			// Code 0 and any unlisted code both fall back to the JVM default locale.
			config.locale = Locale.getDefault(); 
			break;
		case 1:
			config.locale = Locale.SIMPLIFIED_CHINESE; 
			break;
		case 2:
			config.locale = Locale.ENGLISH; 
			break;
		case 3:
			config.locale = Locale_Russia;
			break;
		case 4:
			config.locale = Locale_Spanish;
			break;
		case 5:
			config.locale = Locale_Korean;
			break;
		case 6:
			config.locale = Locale_Magyar;
			break;
		case 7:
			config.locale = Locale_Portugal;
			break;
		case 8:
			config.locale = Locale_Polish;
			break;
		case 9:
			config.locale = Locale_Turkey;
			break;
		case 10:
			config.locale = Locale_Bulgaria;
			break;
		case 11:
			config.locale = Locale_Czech;
			break;
		default:
			config.locale = Locale.getDefault(); 
			break;
		}
		resources.updateConfiguration(config, dm);
	}
}
