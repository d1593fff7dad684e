/*
 * Keeps a user name, password and token in a private SharedPreferences file named
 * USER_INFO_SHAREPREFERENCE and reads each back, with an empty string when a key is missing. One
 * lazily created instance holds the Context from the first GetInstance call. Every read, write and
 * clear reopens the preferences through that Context, so GetInstance must run before any of them.
 * clearSP empties the store through an editor, while del deletes the backing XML file directly.
 */
package com.garnovex.customs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class UserSharedPreference {
	//
	// 获取单例
	//
	public static UserSharedPreference GetInstance(Context context) {
		// Only the first caller's Context is stored; a Context passed on any later call is
		// ignored.
		if (mPreference == null) {
			mPreference = new UserSharedPreference();

			mContext = context;
		}
		return mPreference;
	}

	/*
	 * 初始化SharePreference
	 */
	private static void initSharePreference() {
		mSharedPreferences = mContext.getSharedPreferences(
				"USER_INFO_SHAREPREFERENCE", Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户名、密码和Token
	 */
	public void SaveData(String userName, String userPassword, String userToken) {
		// The static preferences handle starts null, so each public method fetches it again before
		// use.
		initSharePreference();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("USER_NAME", userName);
		editor.putString("USER_PASSWORD", userPassword);
		editor.putString("USER_TOKEN", userToken);
		// commit writes synchronously, so a read made right after this call sees the new values.
		editor.commit();
	}

	/**
	 * 读取用户名
	 * 
	 * @return
	 */
	public String readUserName() {
		initSharePreference();
		return mSharedPreferences.getString("USER_NAME", "");
	}

	/**
	 * 读取用户密码
	 * 
	 * @return
	 */
	public String readUserPassword() {
		initSharePreference();
		return mSharedPreferences.getString("USER_PASSWORD", "");
	}

	/**
	 * 读取用户Token
	 * 
	 * @return
	 */
	public String readUserToken() {
		initSharePreference();
		return mSharedPreferences.getString("USER_TOKEN", "");
	}

	public void clearSP() {
		initSharePreference();
		mSharedPreferences.edit().clear().commit();
	}

	public void del() {
		// The path is built from the package name plus the shared_prefs folder and the preference
		// name, the same name that initSharePreference opens.
		File file = new File("/data/data/"
				+ mContext.getPackageName().toString() + "/shared_prefs",
				"USER_INFO_SHAREPREFERENCE.xml");
		if (file.exists()) {
			file.delete();
		}
	}

	private static UserSharedPreference mPreference = null;
	private static Context mContext;
	private static SharedPreferences mSharedPreferences;

}
