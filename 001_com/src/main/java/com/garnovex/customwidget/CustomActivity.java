/*
 * Base activity that sets up each screen: onCreate applies theme, orientation, language and
 * keep-screen-on from BasicConfig, adds the retained TimerRetainFragment2 under "ProgressTimer"
 * and asks for the manifest's permissions, and onPostCreate registers on EventBus. The loading
 * dialog is one SelectTemplateProgressDialog fragment tagged "CustomLoadingDialog".
 * ShowLoadingDialog shows it and starts the timer fragment, whose OnProgressTimerOut callback
 * shows a tip and hides it again. A lock flag, kept across recreation in the saved state, stops
 * show and hide from running inside each other. onPause puts up a notification and onResume takes
 * it down.
 */
package com.garnovex.customwidget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.glue.GlobalEvent;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the screens of both parts (the receiver manager's copy in 002_com stays out of the
 * build): toasts, the loading dialog with the receiver-command timeout, theme, language and
 * permissions, and EventBus registration of the screen.
 */
public class CustomActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks,
        TimerRetainFragment2.ProgressDialogTimerOut {
    /**
     * Created on first use and reused; each showMessageDialog call sets its title, message and
     * button again before showing.
     */
    private AlertDialog.Builder messageDialogBuilder = null;
    /**
     * One Toast for the screen: each call sets new text on it and shows it again.
     */
    private Toast toast = null;
    /**
     * Cached reference; the methods look it up by tag first, so a dialog fragment that the
     * FragmentManager restored after recreation is reused and not added twice.
     */
    private SelectTemplateProgressDialog loadingDialog = null;
    /**
     * Set in onCreate; ShowLoadingDialog, ResertLoadingDialogTimer and OnProgressTimerOut use it
     * without a null check, so they need onCreate to have run.
     */
    private TimerRetainFragment2 mTimerFragment;

    /** Set false before onCreate by a screen that is not to be registered on EventBus. */
    public boolean is_initEvent = true;

    /** Whether the loading dialog's timeout shows the ParamSetTimeOut tip. */
    public boolean mIsShowParamSetTimeOutTip = true;

    /** Whether the screen puts up the "running" notification while paused. */
    public boolean mIsUpdateNotificationShow = true;

    /**
     * While ShowLoadingDialog or HideLoadingDialog runs this is true, and a call to either one
     * made meanwhile returns without doing anything.
     */
    boolean lock = false;

    /**
     * Display size in pixels, filled by getLowResolution.
     */
    protected int mnWidth = 0;
    protected int mnHeight = 0;

    /**
     * Null or empty text shows nothing; the toast is built once with empty text and then only gets
     * new text.
     */
    public void showToast(String text) {
        if (text == null || text.isEmpty()) return;
        if( toast == null){
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if(toast == null) return;
        toast.setText(text);
        toast.show();
    }

    /**
     * An empty string resource shows nothing, as showToast ignores empty text.
     */
    public void ShowTipsInfo(int resId) {
        showToast(getString(resId));
    }

    public void ShowTipsInfo(String msg) {
        showToast(msg);
    }

    /**
     * The gravity stays set on the shared toast, so later showToast calls appear at the same
     * place.
     */
    public void ShowTipsInfoWithGravity(String msg, int gravity, int offsetX, int offsetY) {
        if (msg == null || msg.isEmpty()) return;
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.setGravity(gravity, offsetX, offsetY);
        toast.show();
    }

    public void setControlTxt(int id, String txt) {
        setTextViewText(id, txt);
    }

    /**
     * Null text is shown as empty; an id that is not found, or that is not a TextView, is ignored.
     */
    public void setTextViewText(int resourceId, String text){
        try {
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

    /**
     * Starts no timer, so the dialog stays until it is hidden. executePendingTransactions makes
     * the show take effect at once, so isAdded is already true and a second call right after
     * returns early.
     */
    public void showLoadingDialog(int resourceId, String text){
        if (loadingDialog == null) {
            loadingDialog = (SelectTemplateProgressDialog) getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog");
            if (loadingDialog == null) {
                loadingDialog = SelectTemplateProgressDialog.newInstance(text);
            }
        }

        if(loadingDialog.isVisible() || loadingDialog.isAdded()){
            return;
        }

        if(text != null) {
            loadingDialog.setMessage(text);
        }

        loadingDialog.show(getSupportFragmentManager(), "CustomLoadingDialog");
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same as HideLoadingDialog, under the same lock.
     */
    public void dismissLoadingDialog(){
        HideLoadingDialog();
    }

    /**
     * Shows the loading dialog for a receiver command; after timerOut ms (a negative value: the
     * one-command wait) OnLoadingDialogTimeOut closes it.
     */
    public void ShowLoadingDialog(int resMsg, long timerOut) {
        ShowLoadingDialog(resMsg, timerOut, "");
    }

    /**
     * A message is set only when non-empty, so the two-argument form (which passes "") keeps the
     * previous text. If the dialog is already visible nothing changes, and the timer is not
     * restarted.
     */
    public void ShowLoadingDialog(int resMsg, long timerOut, String msg) {
        if (lock)
            return;
        lock = true;
        if (loadingDialog == null) {
            loadingDialog = (SelectTemplateProgressDialog) getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog");
            if (loadingDialog == null) {
                loadingDialog = SelectTemplateProgressDialog.newInstance(msg);
            }
        }

        if (!loadingDialog.isVisible()) {
            if (null != msg && msg.length() > 0) {
                loadingDialog.setMessage(msg);
            }
            // Example: timerOut 5000 waits 5000 ms; timerOut -1 uses once_wait_time.
            mTimerFragment.setTimerOut(timerOut >= 0 ? timerOut : com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.once_wait_time);
            // A dialog that is added but not yet visible is not shown a second time, as adding the
            // same fragment twice makes the FragmentManager throw.
            if (!loadingDialog.isAdded())
                loadingDialog.show(getSupportFragmentManager(), "CustomLoadingDialog");
        }
        lock = false;
    }

    /**
     * Only a running countdown is restarted, so that the dialog closes timerOut ms from now; with
     * no timer running nothing is started.
     */
    public void ResertLoadingDialogTimer(long timerOut) {
        if (mTimerFragment.timerIsRunning()) {
            mTimerFragment.cancelTimer();
            mTimerFragment.setTimerOut(timerOut);
        }
    }

    /**
     * Does nothing before a loading dialog has been created or found.
     */
    public void SetLoadingMessage(String message) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.setMessage(message);
    }

    /** Closes the loading dialog (only its Dialog; nothing if it has none yet) and stops the timeout. */
    public void HideLoadingDialog() {
        if (lock)
            return;
        lock = true;
        // A dialog shown before recreation leaves this field null in the new instance, so it is
        // found by its tag.
        if (loadingDialog == null) {
            loadingDialog = (SelectTemplateProgressDialog) getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog");
        }
        if (loadingDialog != null) {
            if (loadingDialog.getDialog() != null)
                loadingDialog.getDialog().dismiss();
            // The timer is stopped only when a dialog was found.
            if (mTimerFragment != null)
                mTimerFragment.cancelTimer();
        }
        lock = false;
    }

    /**
     * Unlike ResertLoadingDialogTimer, this sets the timeout without cancelling first and whether
     * or not a timer is running; before onCreate it does nothing.
     */
    public void ResetLoadingDialogReset(int timerOut) {
        if (mTimerFragment == null) {
            return;
        }
        mTimerFragment.setTimerOut(timerOut);
    }

    /**
     * Public, so a screen can override what a timeout does; here it shows the tip if enabled, then
     * hides the dialog.
     */
    public void OnLoadingDialogTimeOut() {
        if (mIsShowParamSetTimeOutTip) {
            ShowTipsInfo(R.string.ParamSetTimeOut);
        }
        HideLoadingDialog();
    }

    /**
     * Called by TimerRetainFragment2 when the time runs out. The extra cancel covers the cases
     * where HideLoadingDialog found no dialog or returned early because of the lock.
     */
    @Override
    public void OnProgressTimerOut() {
        OnLoadingDialogTimeOut();
        mTimerFragment.cancelTimer();
    }

    public TimerRetainFragment2 getTimer() {
        return mTimerFragment;
    }

    /** Shown when the test location provider cannot be opened. */
    public void onEventMainThread(GlobalEvent.TestProviderLocationExceptionEvent event) {
        if (event == null) {
            return;
        }
        ShowTipsInfo(R.string.ErrorNoOpenTestLocationProvider);
    }

    /**
     * Also stores the size in mnWidth and mnHeight. Example: 480 by 640 gives true, 720 by 1280
     * gives false, and 640 by 480 gives false because the width exceeds 480.
     */
    public boolean getLowResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        mnWidth = point.x;
        mnHeight = point.y;
        return mnHeight <= 640 && mnWidth <= 480;
    }

    /**
     * The same slide animations that finish uses.
     */
    protected void overridePendingTransition() {
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Null or empty messages are ignored; the OK button does nothing of its own, and AlertDialog
     * closes the dialog when it is pressed.
     */
    public void showMessageDialog(String message){
        if(message == null || message.isEmpty()){
            return;
        }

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
     * Returns null when the package lookup throws, or when the manifest requests no permissions.
     */
    public String[] getRequestedPermissions() {
        PackageManager pm = getPackageManager();
        String[] permissionsStrings = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            permissionsStrings = packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissionsStrings;
    }

    /**
     * Null or unparseable input gives 0.0; "1.5" gives 1.5 and "abc" gives 0.0.
     */
    protected double parseDouble(String str){
        Double value = 0.0;
        try {
            value = Double.valueOf(str);
        }catch (Exception e){
            value = 0.0;
        }
        return value;
    }

    /**
     * Example: "a,null,,b" gives ["a", "", "", "b"]; String.split drops trailing empty parts, so
     * "a,b,," gives ["a", "b"].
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

    /**
     * Each finish, including the one from the home button, plays the exit animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Runs when the activity is kept instead of recreated after a configuration change, so
     * language and keep-screen-on are applied again here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ControlDataSourceGlobalUtil.setLanguage(this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and its views are built with
        // it. Until the main screen has stored its theme, the receiver manager's theme is used.
        setTheme(ControlDataSourceGlobalUtil.themeResId != -1 ? ControlDataSourceGlobalUtil.themeResId
                : com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.THEME);
        super.onCreate(savedInstanceState);
        BasicConfig.getInstance(this);
        ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
        ControlDataSourceGlobalUtil.setLanguage(this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
        // getActionBar() needs the theme set above to have an action bar; without one it returns
        // null.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A language chosen in the survey settings wins; with none (0) the receiver manager's applies.
        if (BasicConfig.getInstance(this).getLanguageMode() == 0)
            com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.setApplicationLauguageType(this,
                    ProgramConfigWrapper.GetInstance(this).getLanguageMode());
        // The timer fragment is found by tag after recreation so that only one exists; commit is
        // asynchronous, so the new fragment is attached later.
        mTimerFragment = (TimerRetainFragment2) getSupportFragmentManager().findFragmentByTag("ProgressTimer");
        if (mTimerFragment == null) {
            mTimerFragment = new TimerRetainFragment2();
            getSupportFragmentManager().beginTransaction().add(mTimerFragment, "ProgressTimer").commit();
        }
        getLowResolution();

        // Asks for every permission the manifest requests, under request code 101; the answer
        // comes through onRequestPermissionsResult.
        String[] permissions = getRequestedPermissions();
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_denied), 101, permissions);
        }

    }

    /**
     * The screen is registered on EventBus here, after its own onCreate, so that a screen which
     * registers itself there is not registered twice (EventBus throws on that).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (is_initEvent && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Unregisters whether onPostCreate or the screen itself did the registering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Every item is reported as handled, not only home, so a screen handles its own items before
     * it calls this.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();

        }
        return true;
    }

    /**
     * The notification stays up while the screen is in the background and is cancelled in
     * onResume; MobclickAgent pauses and resumes its session in the same pair of methods.
     */
    protected void onPause() {
        super.onPause();
        if (mIsUpdateNotificationShow) {
            com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.s_NotificationExtend.setActivity(this);
            com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.s_NotificationExtend.setParam(
                    R.drawable.logo, getString(com.zallerel.ui.R.string.app_name),
                    getString(R.string.Notification_content));
            com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.s_NotificationExtend.showNotification();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * EasyPermissions checks the result and calls onPermissionsGranted or onPermissionsDenied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing is done when permissions are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Nothing is done when permissions are denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Restores the lock saved under "LoadingLock" in onSaveInstanceState.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lock = savedInstanceState.getBoolean("LoadingLock");
    }

    protected void onResume() {
        super.onResume();
        if (mIsUpdateNotificationShow) {
            com.garnovex.southgnssserver.ControlDataSourceGlobalUtil.s_NotificationExtend.cancelNotification();
        }
        MobclickAgent.onResume(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("LoadingLock", lock);
    }
}
