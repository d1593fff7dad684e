/*
 * Shows a splash layout, applies the stored screen orientation and language, and then opens
 * GIStarMainActivity. If every permission declared in the package manifest is already granted, the
 * main screen starts after an 1800 ms delay posted on mSplashHandler. If not, EasyPermissions asks
 * for the permissions with request code 101, and the result callback opens the main screen
 * whatever the user chose. onDestroy clears any pending post, so a closed splash does not start
 * the main screen later.
 */
package com.garnovex.gistar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class GIStarSplash extends Activity implements EasyPermissions.PermissionCallbacks {
    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 1800;
    private final Handler mSplashHandler = new Handler();

    /**
     * Reads the permissions this package requests in its manifest through
     * PackageManager.GET_PERMISSIONS, and returns null if the lookup throws.
     */
    public String[] getRequestedPermissions() {
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            return packageinfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gistar_splash);

        // Orientation and language are applied from BasicConfig before the permission check, so
        // they take effect on both the delayed path and the prompt path.
        ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
        ControlDataSourceGlobalUtil.setLanguage(this, BasicConfig.getInstance(this).getLanguageMode());

        String[] perms = getRequestedPermissions();
        if (EasyPermissions.hasPermissions(this, perms))
            mSplashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(GIStarSplash.this, GIStarMainActivity.class);

                    startActivity(mainIntent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        else {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_denied), 101, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied, which are both empty here. The main screen is then opened at once,
        // with no splash delay and whatever the grant results were.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(GIStarSplash.this, GIStarMainActivity.class);

                startActivity(mainIntent);
                finish();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed launch if the activity is destroyed within the 1800 ms, so
        // startActivity and finish are not run on a finished splash.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
