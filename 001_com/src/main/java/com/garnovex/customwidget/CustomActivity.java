package com.garnovex.customwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CustomActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    private AlertDialog.Builder messageDialogBuilder = null;
    private Toast toast = null;
    private CustomLoadingDialog loadingDialog = null;

    public void showToast(String text) {
        // Null or empty text shows nothing. One Toast is reused, so new text replaces the shown
        // message instead of queuing.
        if (text == null || text.isEmpty()) return;
        if( toast == null){
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if(toast == null) return;
        toast.setText(text);
        toast.show();
    }

    public void setTextViewText(int resourceId, String text){
        try {
            // An id that is not a TextView is ignored, and null text clears the view.
            TextView textView = (TextView) findViewById(resourceId);
            if (textView != null) {
                if(text == null){
                    text = "";
                }
                textView.setText(text);
            }
        }
        catch (ClassCastException e){

        }
    }

    public void showLoadingDialog(int resourceId, String text){
        if (loadingDialog == null) {
            // A dialog restored under this tag after recreation is reused, so a second copy is not
            // added; show and dismiss must use the same tag.
            loadingDialog = (CustomLoadingDialog) getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog");
            if (loadingDialog == null) {
                loadingDialog = CustomLoadingDialog.newInstance(text);
            }
        }

        // A dialog that is already showing is left as it is, and its message is not updated.
        if(loadingDialog.isVisible()){
            return;
        }

        if(text != null) {
            loadingDialog.setMessage(text);
        }

        loadingDialog.show(getSupportFragmentManager(), "CustomLoadingDialog");
    }

    public void dismissLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = (CustomLoadingDialog) getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog");
        }

        if(null == loadingDialog) return;
        // Only the Dialog is dismissed, and nothing happens if the fragment has no dialog yet.
        if(loadingDialog.getDialog() != null) {
            loadingDialog.getDialog().dismiss();
        }
    }

    public void showMessageDialog(String message){
        if(message == null || message.isEmpty()){
            return;
        }

        // The builder is reused; title, message and button are set again on every call.
        if (messageDialogBuilder == null) {
            messageDialogBuilder = new AlertDialog.Builder(this);
        }
        if(messageDialogBuilder == null){
            return;
        }

        messageDialogBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
        messageDialogBuilder.setMessage(message);
        messageDialogBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        messageDialogBuilder.show();

    }

    /**
     * Returns null if the package lookup fails, and also when no permissions are declared.
     */
    public String[] getRequestedPermissions() {
        PackageManager pm = getPackageManager();
        String[] permissionsStrings = null;
        try {
            PackageInfo p = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            permissionsStrings = p.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissionsStrings;
    }

    /**
     * Null or unparsable input such as "abc" gives 0.0, the same as a real zero.
     */
    protected double parseDouble(String str){
        Double dVale = 0.0;
        try {
            dVale = Double.valueOf(str);
        }catch (Exception e){
            dVale = 0.0;
        }
        return dVale;
    }

    /**
     * "a,null,,b" gives ["a","","","b"]. split drops trailing empties, so "a,b," gives ["a","b"].
     * Null input returns null.
     */
    protected String[] splitToArray(String str){
        if(str == null){
            return null;
        }
        String [] array = str.split(",");
        for(int nIndex = 0; nIndex < array.length; nIndex++){
            if(array[nIndex].equals("null")){
                array[nIndex] = "";
            }
        }
        return array;
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // The stored language and keep-screen-on settings are applied again after every
        // configuration change.
        ControlDataSourceGlobalUtil.setLanguage((Context)this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
    }

    protected void onCreate(Bundle paramBundle) {
        // The theme must be set before super.onCreate so the window and its views are built with
        // it.
        setTheme(ControlDataSourceGlobalUtil.lastSurveyMode);
        super.onCreate(paramBundle);
        BasicConfig.getInstance(this);
        ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
        ControlDataSourceGlobalUtil.setLanguage((Context)this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        String[] perm = getRequestedPermissions();
        if (!EasyPermissions.hasPermissions(this, perm)) {
            // Request code 101; results come back through onRequestPermissionsResult to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_denied), 101, perm);
        }

    }

    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        // Every item is reported as handled, including items other than home.
        if (android.R.id.home == paramMenuItem.getItemId()) {
            finish();

        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
    }
}
