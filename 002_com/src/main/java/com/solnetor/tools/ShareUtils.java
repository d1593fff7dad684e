/*
 * Reads and writes string, boolean and int values in the private "Xpos" SharedPreferences file.
 * The finders fall back to fixed values when sp is null, and the savers write through an editor.
 */
package com.solnetor.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
    public SharedPreferences sp;
    public Context mContext;

    public ShareUtils(Context context) {
        mContext = context;
        sp = mContext.getSharedPreferences("Xpos", Context.MODE_PRIVATE);
    }

    public String find(String key) {
        if (sp == null) {
            return "";
        }
        return sp.getString(key, "");
    }

    public Boolean findBoolean(String key, boolean defValue) {
        if (sp == null) {
            // With sp null this returns false and ignores defValue, unlike find(key, defValue),
            // which returns its default.
            return false;
        }
        return sp.getBoolean(key, defValue);
    }

    public int findInt(String key, int defValue) {
        if (sp == null) {
            // Likewise returns 0, not defValue, when sp is null.
            return 0;
        }
        return sp.getInt(key, defValue);
    }

    public String find(String key, String defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    public void save(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public void saveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply writes asynchronously, unlike the commit used by the other savers, so the int may
        // not be on disk yet when this returns.
        editor.apply();
    }

}
