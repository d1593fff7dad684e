/*
 * Reads a user name and password from another installed package's shared preferences. On login it
 * copies them into BasicConfig, sets the push alias, enables sync and checks the token. On logout
 * it clears that state and removes the alias. loadUserPrefs must run before the getters, which
 * return empty strings until preferences are loaded.
 */
package com.garnovex.could;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;

/**
 * Reads the login credentials that the receiver manager's login stores (ProgramConfigWrapper's
 * "Perference" file, reached through its package).
 */
public class UserAccount {

    private static UserAccount instance;
    private static Context appContext;
    private static SharedPreferences userPrefs = null;
    private static Context packageContext = null;

    /**
     * Only the first call stores a context, its application context. Later arguments are ignored.
     */
    public static UserAccount getInstance(Context context) {

        if (instance == null) {
            synchronized (UserAccount.class) {
                if (instance == null) {
                    instance = new UserAccount();
                    appContext = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    /**
     * If the package is not installed, createPackageContext throws, the exception is caught, and
     * userPrefs keeps its earlier value, null at start. MODE_MULTI_PROCESS lets values written by
     * the other process be read again.
     */
    public void loadUserPrefs() {
        try {
            if (appContext == null) {
                return;
            }

            packageContext = appContext.createPackageContext(
                    "com.garnovex.southgnssserver",
                    Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                userPrefs = packageContext.getSharedPreferences(
                        "Perference",
                        Context.MODE_MULTI_PROCESS);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserName() {
        if (userPrefs != null) {
            return userPrefs.getString("Config_LoginUser", "");
        }
        return "";
    }

    public String getUserPassword() {
        if (userPrefs != null) {
            return userPrefs.getString("Config_LoginPsw", "");
        }
        return "";
    }

    public boolean hasCredentials() {
        return !getUserName().isEmpty() && !getUserPassword().isEmpty();
    }

    /**
     * Credentials are stored before the alias, the sync flag and the login check use them. A token
     * fetch starts only when no check pass is stored yet.
     */
    public void onLoggedIn() {

        BasicConfig.getInstance(null).setLoginInfo(getUserName(), getUserPassword());
        PushManager.getInstance(null).setAlias(getUserName(), ControlDataSourceGlobalUtil.appChannelName);
        BasicConfig.getInstance(null).setUseSyn(true);

        if (appContext != null) {
            CloudSyncManager.getInstance(appContext).checkLoginStatus();
        }
        if (BasicConfig.getInstance(null).getSynCheckPass().isEmpty() && appContext != null) {
            CloudService.getInstance(appContext).fetchToken();
        }
    }

    public void onLoggedOut() {
        // Read before clearing so that removeAlias below uses the user who was logged in.
        String loginUser = BasicConfig.getInstance(null).getLoginUser();
        BasicConfig.getInstance(null).setLoginInfo("", "");
        BasicConfig.getInstance(null).setSynCheckPass("");
        CloudService.getInstance(null).stopSync();
        CloudService.getInstance(null).getUserList().clear();
        BasicConfig.getInstance(null).setUseSyn(false);

        PushManager.getInstance(null).removeAlias(loginUser, ControlDataSourceGlobalUtil.appChannelName);
    }

}
