/*
 * Shows three switches for account binding, data upload and device sending, and keeps each in step
 * with a manager singleton or the saved config. onCreate first loads the saved login user and
 * password and installs a sync-finish listener on the login manager; only then does InitUI build
 * the switches, so later binding results can move the binding switch. onDestroy swaps that
 * listener for an empty one. Turning upload on hands the stored credentials to the RTK client
 * manager and starts the upload service. A click on the service row opens the cloud service
 * settings screen.
 */
package com.garnovex.user;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnovex.customs.LoginRegisterManager;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.network.CloudRtkClientManage;
import com.garnovex.network.SouthCloudManageService;
import com.garnovex.setting.SettingPageItemCloudServiceSettingActivity;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;

public class UserPageManageCloudSetting extends CustomActivity implements View.OnClickListener {

	/**
	 * Assigned in InitUI; the sync listener from InitData calls setChecked on it, so callbacks are
	 * expected only after InitUI has run.
	 */
	private UISwitch switchIsStartBinding;
	private UISwitch switchIsStartUploading;
	/**
	 * Read from saved config in InitData and handed to the RTK client when uploading is switched
	 * on.
	 */
	private String mstrUser = "";
	private String mstrPsw = "";
	/**
	 * Only the sync callback sets this true; the switch handler can only keep it or clear it.
	 */
	private boolean mbisBind = false;
	/**
	 * Seeded from the RTK client manager's status in InitUI, then follows the upload switch.
	 */
	private boolean mbisUpload = false;
	/**
	 * Installed on destroy so the login manager singleton no longer calls back into this activity.
	 */
	private static final LoginRegisterManager.onSynServerFinishListener IDLE_SYN_LISTENER = new LoginRegisterManager.onSynServerFinishListener() {

		public void onCallBackSynServerStatue(int statue) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_item_cloud_setting);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.cloud_south_related_setting);

		// InitData must run first: it loads the credentials and installs the listener that reports
		// binding requests made from InitUI's switch.
		InitData();
		InitUI();
	}

	@Override
	protected void onDestroy() {
		LoginRegisterManager.GetInstance(this).setSynServerFinishListener(
				IDLE_SYN_LISTENER);
		super.onDestroy();
	}

	private void InitUI() {
		findViewById(R.id.layoutCloudService).setOnClickListener(this);

		LoginRegisterManager.GetInstance(this).getUserAccountsRight();

		switchIsStartBinding = (UISwitch) findViewById(R.id.switchIsStartBinding);
		if (switchIsStartBinding != null) {

			switchIsStartBinding.setChecked(mbisBind);

			switchIsStartBinding
					.setOnChangedListener(new UISwitch.OnChangedListener() {

						public void onChanged(boolean CheckState) {
							// Turning the switch on while unbound only sends a binding request;
							// mbisBind stays false until the sync callback reports a status and
							// sets the switch. Any other change, such as switching off, is
							// recorded directly.
							if (CheckState == true && mbisBind == false) {
								LoginRegisterManager.GetInstance(
										UserPageManageCloudSetting.this)
										.AccountBindingDevice();
							} else {
								mbisBind = CheckState;
							}
						}
					});
		}

		switchIsStartUploading = (UISwitch) findViewById(R.id.switchIsStartUploading);
		// Initial upload state comes from the RTK client manager, not from saved config.
		mbisUpload = CloudRtkClientManage.getInstance(this).getStatue();
		if (switchIsStartUploading != null) {

			switchIsStartUploading.setChecked(mbisUpload);

			switchIsStartUploading
					.setOnChangedListener(new UISwitch.OnChangedListener() {

						public void onChanged(boolean checkState) {
							// Credentials are set on the RTK client before the service starts. The
							// service starts only on an off-to-on change; every other change calls
							// stopService.
							if (checkState == true && mbisUpload == false) {
								CloudRtkClientManage.getInstance(null)
										.setUserMessage(mstrUser, mstrPsw);
								Intent intent = new Intent(
										getApplicationContext(),
										SouthCloudManageService.class);
								startService(intent);
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										SouthCloudManageService.class);
								stopService(intent);
							}
							// Recorded after the service call in both branches.
							mbisUpload = checkState;

						}
					});
		}

		UISwitch switchIsSend = (UISwitch) findViewById(R.id.switchIsSend);
		// Initial value comes from saved config; each change is written to both the RTK client and
		// the config so the two match.
		boolean bisSend = ProgramConfigWrapper.GetInstance(this)
				.IsCloudSendDevice();
		if (switchIsSend != null) {
			switchIsSend.setChecked(bisSend);
			switchIsSend.setOnChangedListener(new UISwitch.OnChangedListener() {

				public void onChanged(boolean checkState) {
					CloudRtkClientManage.getInstance(null).SetCloudSendDevice(
							checkState);
					ProgramConfigWrapper.GetInstance(null).SetCloudSendDevice(
							checkState);
				}
			});

		}

	}

	private void InitData() {
		mstrUser = ProgramConfigWrapper.GetInstance(this).getLoginUser();
		mstrPsw = ProgramConfigWrapper.GetInstance(this).getLoginPsw();

		LoginRegisterManager.GetInstance(this).setSynServerFinishListener(
				new LoginRegisterManager.onSynServerFinishListener() {

					public void onCallBackSynServerStatue(int statue) {
						// Statuses 30001 and 3 clear mbisBind, 2 and 0 set it, and each of these
						// moves the switch to match. Status 1 leaves the switch alone and asks the
						// user to bind. Other statuses are ignored.
						switch (statue) {
						case 30001: {

							mbisBind = false;
							ShowTipsInfo(getResources().getString(
									R.string.cloud_account_faile_permissions));
							switchIsStartBinding.setChecked(mbisBind);

							break;
						}
						case 2: {

							mbisBind = true;
							ShowTipsInfo(getResources().getString(
									R.string.binding_account_success));
							switchIsStartBinding.setChecked(mbisBind);

							break;
						}
						case 3: {

							mbisBind = false;
							ShowTipsInfo(getResources().getString(
									R.string.binding_account_faile));
							switchIsStartBinding.setChecked(mbisBind);

							break;
						}

						case 0: {

							ShowTipsInfo(getResources().getString(
									R.string.sysn_data_uploading));
							mbisBind = true;
							switchIsStartBinding.setChecked(mbisBind);

							break;
						}

						case 1: {
							ShowTipsInfo(getResources().getString(
									R.string.account_unbinding));
							// Confirming this dialog sends the same binding request as turning the
							// switch on.
							ShowDilog();
							break;
						}
						default:
							break;
						}
					}
				});

	}

	/**
	 * Cancel does nothing, so the binding switch keeps its current state.
	 */
	private void ShowDilog() {
		CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);

		builder.setTitle(getString(R.string.DialogTip));
		builder.setMessage(getString(R.string.binding_accout_with_divice));

		builder.setPositiveButton(getString(R.string.global_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LoginRegisterManager.GetInstance(null)
								.AccountBindingDevice();
					}
				});
		builder.setNegativeButton(getString(R.string.global_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layoutCloudService) {
			Intent intent = new Intent(UserPageManageCloudSetting.this,
					SettingPageItemCloudServiceSettingActivity.class);
			startActivity(intent);

			// Slide animation for the move into the service settings screen, applied right after
			// startActivity.
			overridePendingTransition(R.anim.push_left_n100_0,
					R.anim.push_left_0_100);

		}
	}

}
