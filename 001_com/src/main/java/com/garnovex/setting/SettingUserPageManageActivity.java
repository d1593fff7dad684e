/*
 * Builds the user hub settings page. It shows the login state, sends taps on its rows to other
 * screens, checks for updates, shows an about dialog, and handles login and logout. Login state is
 * the stored login user in BasicConfig, and updateUserInfo redraws the name, the icon, and the
 * sync and exit rows from it after each change. Login screens are launched through GpsReceiver
 * with request code 100, and onActivityResult matches that code to reload prefs and mark the user
 * logged in. onCreate loads prefs before binding listeners, because bindClickListeners ends by
 * drawing the user state.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovex.task.UpdateManager;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.could.UserAccount;
import com.garnovex.control.GpsReceiver;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;

public class SettingUserPageManageActivity extends CustomActivity implements View.OnClickListener {
    /**
     * onCreate passes this protected field to setContentView, so a subclass can supply a different
     * layout by changing it first.
     */
    protected int layoutResId = R.layout.layout_setting_user_manage_item;

    /**
     * Does anything only when both the stored user and the stored password are empty. Otherwise a
     * tap on the name has no effect. If UserAccount already has credentials, a dialog offers to
     * reuse them. Otherwise the login screen opens directly.
     */
    private void promptLogin(final Activity activity) {
        if(activity == null)
            return;

        String loginUser = BasicConfig.getInstance(activity).getLoginUser();
        String loginPsw = BasicConfig.getInstance(activity).getLoginPsw();
        if(loginUser.isEmpty() && loginPsw.isEmpty())
        {
            if(UserAccount.getInstance(this).hasCredentials()) {
                CustomAlertDialog2.CustomAlertDialogBuilder loginWithReuseCareditialsBuilder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
                loginWithReuseCareditialsBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
                loginWithReuseCareditialsBuilder.setMessage(getResources().getString(R.string.UseGnssUser));
                loginWithReuseCareditialsBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting reuse marks the account logged in without opening a login
                        // screen, then redraws.
                        UserAccount.getInstance(SettingUserPageManageActivity.this).onLoggedIn();
                        updateUserInfo();
                    }
                });
                loginWithReuseCareditialsBuilder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Request code 100 is the code onActivityResult checks. The slide
                        // animation runs only when startUserLogin reports that it started.
                        if(GpsReceiver.getInstance(activity).startUserLogin(activity, 100)){
                            activity.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
                        }
                    }
                });
                loginWithReuseCareditialsBuilder.show();
            } else {
                if(GpsReceiver.getInstance(activity).startUserLogin(activity, 100)){
                    activity.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
                }
            }
        }
    }

    private void bindClickListeners()
    {
        findViewById(R.id.layoutAboutSystemFeedBack).setOnClickListener(this);
        findViewById(R.id.SynchronizationDatasSetting).setOnClickListener(this);
        findViewById(R.id.LayoutUpdateCheckVersion).setOnClickListener(this);
        findViewById(R.id.LayoutAboutSystem).setOnClickListener(this);
        findViewById(R.id.layoutManageTemplate).setOnClickListener(this);
        findViewById(R.id.layoutAboutSystemFuctionIntro).setOnClickListener(this);
        findViewById(R.id.layoutAboutSystemHelp).setOnClickListener(this);
        findViewById(R.id.layoutReceiverCloudSetting).setOnClickListener(this);
        // A null check guards against layouts that lack the update tip. The tip is shown when
        // update files are queued or the newest-info flag is set. INVISIBLE keeps its space in the
        // layout.
        View updateTipView = findViewById(R.id.textViewUpdateNewVersionTip);
        if(updateTipView != null) {
            if(UpdateManager.s_update_files_array.size() > 0 || UpdateManager.GetInstance().mIsCheckNewestInfo){
                updateTipView.setVisibility(View.VISIBLE);
            }
            else{
                updateTipView.setVisibility(View.INVISIBLE);
            }
        }
        findViewById(R.id.textviewUser).setOnClickListener(this);

        findViewById(R.id.buttonExit).setOnClickListener(this);

        updateUserInfo();
    }

    /**
     * The user counts as logged in when the stored name is non-blank after trim, so a name of only
     * spaces shows the logged-out state. The sync and exit rows exist only in the logged-in state.
     */
    private void updateUserInfo()
    {
        String user = BasicConfig.getInstance(this).getLoginUser();
        ImageView imageView = (ImageView)findViewById(R.id.imgUserLoginImage);
        TextView textView = (TextView)findViewById(R.id.textviewUser);
        if (!user.trim().isEmpty()) {
            textView.setTextColor(getResources().getColor(R.color.text_color_syn_login));
            imageView.setBackgroundResource(R.drawable.icon_user_login_success);
            setTextViewText(R.id.textviewUser, user);
            findViewById(R.id.SynchronizationDatasSetting).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonExit).setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(getResources().getColor(R.color.color_gray));
            setTextViewText(R.id.textviewUser, getString(R.string.LoginText));
            imageView.setBackgroundResource(R.drawable.icon_user_login);
            findViewById(R.id.SynchronizationDatasSetting).setVisibility(View.GONE);
            findViewById(R.id.buttonExit).setVisibility(View.GONE);
        }
    }

    /**
     * The version label comes from the installed package info. When that lookup fails, a fixed
     * version string is shown instead. Both cases add a ".cus" suffix when isStubFeatureB is true.
     */
    private void showAboutDialog() {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
        builder.setTitle(R.string.titleProgramAboutSystem);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_user_manage_about_system, null);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        TextView mVersionNameTextView = (TextView)dialoglayout.findViewById(R.id.textVersionName);
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            mVersionNameTextView.setText("V "+pi.versionName);
            if(BasicConfig.getInstance(null).isStubFeatureB()) {
                mVersionNameTextView.setText("V "+pi.versionName + ".cus");
            }
        } catch (PackageManager.NameNotFoundException e) {
            mVersionNameTextView.setText("V 1.00.141001");
            if(BasicConfig.getInstance(null).isStubFeatureB()) {
                mVersionNameTextView.setText("V "+"1.00.141001.cus");
            }
        }
        ImageView aboutImageView = (ImageView)dialoglayout.findViewById(R.id.imageViewDes);
        // The about image uses the logo resource id held in the global util.
        aboutImageView.setImageResource(ControlDataSourceGlobalUtil.logoResId);
        builder.setView(dialoglayout);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with code 100 reloads the prefs and marks the user logged in.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            UserAccount.getInstance(this).loadUserPrefs();
            UserAccount.getInstance(this).onLoggedIn();
            updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.LayoutUpdateCheckVersion){
            // The context is updated and the background-check flag cleared before the running
            // checks. A tap while a version check or a download is already running does nothing
            // more.
            UpdateManager.GetInstance().SetContext(v.getContext());
            UpdateManager.GetInstance().setBackCheckNewestVersionInfo(false);
            if (UpdateManager.GetInstance().isRunningCheckVersionInfo() || UpdateManager.GetInstance().isRunningDownUpdateFile()) {
                return;
            }
            UpdateManager.GetInstance().checkUpdateInfo();
        }
        else if(v.getId() == R.id.LayoutAboutSystem) {
            showAboutDialog();
        }
        //Manage Template
        else if(v.getId() == R.id.layoutManageTemplate){
        }
        //Feed Back.
        else if(v.getId() == R.id.layoutAboutSystemFeedBack) {
            startActivity(new Intent(SettingUserPageManageActivity.this, SettingItemPageAboutSystemFeedBackActivity.class));
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
        //Log out
        else if(v.getId() == R.id.buttonExit) {
            // Logout asks for confirmation first. Only the positive button logs out, and cancel
            // just closes the dialog.
            CustomAlertDialog2.CustomAlertDialogBuilder exitBuilder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
            exitBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            exitBuilder.setMessage(getResources().getString(R.string.userExit));
            exitBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // updateUserInfo runs after onLoggedOut, so the page switches to the
                    // logged-out look at once.
                    UserAccount.getInstance(null).onLoggedOut();
                    updateUserInfo();
                }
            });
            exitBuilder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            exitBuilder.show();
        } else if (v.getId() == R.id.textviewUser) {
            // The name row is also the login entry point, and promptLogin decides whether anything
            // happens.
            promptLogin(this);
        } else if (v.getId() == R.id.SynchronizationDatasSetting) {
            Intent intent = new Intent(SettingUserPageManageActivity.this, UserItemPageSettingCloudSetting.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }else if(v.getId() == R.id.layoutAboutSystemFuctionIntro) {
            // The target layout is put in a static field of the intro activity before it starts.
            // Only environment ids 21 and 23 open the page, and any other id returns here.
            if(ControlDataSourceGlobalUtil.appEnvironmentId == 21){
                SettingItemPageAboutSystemFunctionIntroActivity.layoutId = R.layout.layout_setting_about_system_function_intro;
            }else if(ControlDataSourceGlobalUtil.appEnvironmentId == 23){
                SettingItemPageAboutSystemFunctionIntroActivity.layoutId = R.layout.layout_setting_about_system_function_estar;
            }else {
                return;
            }
            Intent intent = new Intent(SettingUserPageManageActivity.this, SettingItemPageAboutSystemFunctionIntroActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        } else if (v.getId() == R.id.layoutReceiverCloudSetting) {
            // the receiver manager's cloud page (its own user hub's row)
            startActivity(new Intent(SettingUserPageManageActivity.this, com.garnovex.user.UserPageManageCloudSetting.class));
            // This slide uses the same animation pair as the login and sync screens, while the
            // feedback, intro and help screens use the opposite pair.
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        } else if (v.getId() == R.id.layoutAboutSystemHelp) {
            Intent intent = new Intent(SettingUserPageManageActivity.this, SettingItemPageAboutSystemHelperActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutResId);
        getActionBar().setTitle(getResources().getString(R.string.setting_item_system_User));

        // Prefs are loaded before bindClickListeners, whose final updateUserInfo call reads the
        // stored login user.
        UserAccount.getInstance(this).loadUserPrefs();
        bindClickListeners();
    }

    /**
     * Nothing is redrawn on resume. The login state on screen changes only through the dialog and
     * activity-result paths above.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
