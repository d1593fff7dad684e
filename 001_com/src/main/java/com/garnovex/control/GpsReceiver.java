/*
 * Wraps the platform LocationManager and a separate GNSS server app. The singleton keeps the
 * application context and checks whether the server package is installed; if it is not, it copies
 * the server APK from assets and opens the system installer. Once the server is installed,
 * startGpsUpdates registers this object for GPS provider updates. Every location and provider
 * callback is then forwarded to the listeners added through addListener, in the order they were
 * added. getInstance must first be called with a non-null context; otherwise the server-related
 * methods do nothing or return false.
 */
package com.garnovex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.garnovex.basiccommon.FileUtil;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GpsReceiver implements LocationListener {
	private static GpsReceiver instance;
	/**
	 * Set once together with the singleton; contexts passed to later getInstance calls are
	 * ignored.
	 */
	private static Context appContext;
	private LocationManager locationManager;
	/**
	 * True only after a successful registration with the GPS provider, so startGpsUpdates
	 * registers at most once until onProviderDisabled clears it.
	 */
	private boolean gpsRequested = false;
	/**
	 * Guarded by its own monitor for adding, removing and every dispatch.
	 */
	private List<LocationListener> listeners = new ArrayList<LocationListener>();

    // Server component names
	final String settingActivityClass = "com.garnovex.setting.SettingPageGnssInfoActivity";
	final String serverPackageName = "com.garnovex.southgnssserver";

	/**
	 * Returns null until the first call with a non-null context; that context is kept and later
	 * ones are ignored.
	 */
	public static GpsReceiver getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new GpsReceiver();
			appContext = context;
		}
		return instance;
	}

	/**
	 * Whether the GpsServer service is installed in the android system
	 */
	private boolean isServerInstalled() {
		if (appContext == null)
			return false;
		try {
			PackageManager pm = appContext.getPackageManager();
			// A missing package throws NameNotFoundException, which is logged and reported as not
			// installed.
			PackageInfo info = pm.getPackageInfo(serverPackageName, PackageManager.GET_GIDS);
			if (info != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Install GPS server APK file
	 */
	private static void installServerApk() {
		if (appContext == null) {
			return;
		}
        String svrApkName = "GarnoVexServer.apk";
        // The APK is written as a real file under the project's installation path so the installer
        // can be pointed at it.
        String fileName = ProjectManager.getInstance().getInstallationPath() + "/" + svrApkName;
        
        //将APK文件从安装包中写出到软件安装目录中
        try {
	        InputStream input = appContext.getAssets().open(svrApkName);
	        try {
	            FileUtil.writeStreamToFile(input, fileName);
	        } finally {
	            input.close();
	        }
        } catch(IOException io) {
            // A dialog needs an Activity context, so with a plain context the error is only
            // logged. Either way, no installer is launched.
            if (appContext instanceof Activity) {
                AlertDialog.Builder alDlg = new AlertDialog.Builder(appContext);
                alDlg.setMessage(io.getMessage());
                alDlg.show();
            }
        	io.printStackTrace();        	
        	return;
        }

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		// 判断版本大于等于7.0  
        if (Build.VERSION.SDK_INT < 24) {
			data = Uri.parse("file://" + fileName);
        } else {
        	//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装
        	data = FileProvider.getUriForFile( appContext, "com.garnovex.fileprovider", new File(fileName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
        }
		// NEW_TASK is required because the stored context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(data, "application/vnd.android.package-archive");	
		appContext.startActivity(intent);
	}

	/**
	 * Start GPS measurement
	 */
	public void startGpsUpdates() {
		// Return immediately if the receiver has been started before
		if (appContext == null || gpsRequested)
			return;

		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 asks for every update the provider produces.
		requestGpsUpdates(locationManager, 0, 0.0f, this);
	}

	/**
	 * Add GPS listener
	 */
	public void addListener(LocationListener listener) {
		synchronized (listeners) {
			// A listener that is already present is not added again.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

    /**
     * Activate/register GNSS server
     * 
     * @param flag function code
     */
    public boolean launchServerRegistration(int flag, String registrationNo) {
        if (appContext == null) {
			return false;
		}
        
		//If registration program is not installed, install
		if (!isServerInstalled()) {
			 // Returns false right after starting the install, so the caller must retry once the
			 // server is installed; showInfo and startUserLogin follow the same rule.
			 installServerApk();
			 return false;
		}
		
        //Start GNSS service registration program
        ComponentName localComponentName = new ComponentName("com.garnovex.southgnssserver", "com.garnovex.southgnssserver.GarnoVexServerActivity");
        try {
	        Intent localIntent2 = new Intent();
	        localIntent2.setComponent(localComponentName);
	        localIntent2.putExtra("SOUTHSERVER", false);
	        localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The function code and registration code travel as extras for the server activity to
	        // read.
	        localIntent2.putExtra("SOUTHGNSSREGISTERFUNCTION", flag);    //功能代码
	        localIntent2.putExtra("SOUTHGNSSREGISTERCODE", registrationNo); //注册码
	        appContext.startActivity(localIntent2);
        } catch(Exception e) {
            return false;
        } 
        return true;
	}

    /**
     * Opens the server's GNSS information screen (installing the server first when it is missing).
     * The product type and authorization code are the caller's registration state; the screen
     * reads its own.
     */
    public boolean showInfo(int productType, String authCode) {
        if (appContext == null) {
            return false;
        }
        if (!isServerInstalled()) {
            installServerApk();
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(serverPackageName, settingActivityClass));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        return true;
    }

    /**
     * Start user login manage
     */
    public boolean startUserLogin(Activity activity, int requestCode) {
    	if (activity == null) {
			return false;
		}

		//If registration program is not installed, install
		if (!isServerInstalled()) {
			 installServerApk();
			 return false;
		}
		
        ComponentName loginComponent = new ComponentName("com.garnovex.southgnssserver", "com.garnovex.user.UserLoginActivity");
        try {
	        Intent loginIntent = new Intent("GARNOVEX_USER_LOGIN_MANAGE");
            loginIntent.addCategory("android.intent.category.DEFAULT");
	        loginIntent.setComponent(loginComponent);
			// The login result comes back to the given activity's onActivityResult, tagged with
			// requestCode.
			activity.startActivityForResult(loginIntent, requestCode);
	        return true;
        } catch(Exception e) {
			return false;
        } 
	}

    /**
     * Start GPS measurement
     */
    public  boolean requestGpsUpdates(LocationManager locationManager, long minTime, float minDistance, LocationListener listener) {
		//Return if GPS Server program is not installed
		if(!isServerInstalled()) {
	        // Without the server package no registration is attempted, and gpsRequested stays
	        // false.
	        return false;
		}
	        
		//Check GPS service is started normally
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {           
    		// gpsRequested is set only after a successful request, so while the provider is
    		// disabled, startGpsUpdates stays free to try again.
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
            gpsRequested = true;
            return true;
        }
        return false;
	}

	/**
	 * Remove GPS listening message
	 */
	public void removeListener(LocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * GPS location changed message
	 */
	@Override
	public void onLocationChanged(Location location) {
		synchronized (listeners) {
			// Callbacks run while the list lock is held, so every listener receives the same
			// location in insertion order.
			for (LocationListener listener : listeners) {
				listener.onLocationChanged(location);
			}
		}
	}

	/**
	 * GPS provider disabled
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// Clearing the flag lets startGpsUpdates register again; that attempt succeeds only if the
		// provider is reported as enabled.
		gpsRequested = false;
		startGpsUpdates();
		//广播地理位置信号禁用
		synchronized (listeners) {
			for (LocationListener listener : listeners) {
				listener.onProviderDisabled(provider);
			}
		}
	}

	/**
	 * GPS provider enabled
	 */
	@Override
	public void onProviderEnabled(String provider) {
		synchronized (listeners) {
			for (LocationListener listener : listeners) {
				listener.onProviderEnabled(provider);
			}
		}
	}

	/**
	 * Status changed message
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		synchronized (listeners) {
			for (LocationListener listener : listeners) {
				listener.onStatusChanged(provider, status, extras);
			}
		}		
	}

}
