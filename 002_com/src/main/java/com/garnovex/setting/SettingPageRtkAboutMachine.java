/*
 * Shows the receiver's about-machine settings and sends each action to the device through
 * DeviceParManage: language choice, voice prompts, a multi-item self-check, disk format and
 * factory restore, plus a link to the registration screen. Each device request first shows a
 * loading dialog. A matching onEventMainThread handler for the AboutMachineEvent reply then hides
 * it and shows a success or failure tip. Disk format and factory restore are sent only from the
 * positive button of a confirmation dialog.
 */
package com.garnovex.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SelectMultipleTemplateDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.AboutMachineEvent;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRtkAboutMachine extends CustomActivity implements View.OnClickListener,
	SelectTemplateDialog.onCustomDialogSelectedListener,SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener  {

	/**
	 * Kept as a field so the voice reply handler can reset the switch to the state the device
	 * reports.
	 */
	private UISwitch mSwitchUseSound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_rtk_about_machine);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_about_machine_title);	//设置标题
		
		InitData();
		
		InitUI();
	}
	
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void InitUI(){
		View view = findViewById(R.id.layoutSettingAboutMachineSelectLangu);
		if(view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.layoutSettingAboutMachineSelfCheck);
		if(view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.layoutSettingAboutMachineReg);
		if(view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.layoutSettingAboutMachineUpdate);
		if(view != null) {
			view.setOnClickListener(this);
			// The update row gets a listener but is hidden, and onClick has no branch for its id.
			view.setVisibility(View.GONE);
		}
		
		view = findViewById(R.id.layoutSettingAboutMachineDiskFormate);
		if(view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.layoutSettingAboutMachineRestoreFactory);
		if(view != null){
			view.setOnClickListener(this);
		}
		
		// The language row shows the device language at open and changes only on a successful
		// DeviceCurLanguageEvent.
		setControlTxt(R.id.textViewSettingAboutMachineSelectLanguContent, DeviceParManage.GetInstance().GetCurLanguage());
		//设置语音引导
		mSwitchUseSound = (UISwitch)findViewById(R.id.uISwitchIsUseSound);
		if(null != mSwitchUseSound){
			// The switch starts from the device value; each toggle sends the new state right away
			// and then waits for DeviceVoiceEnableEvent.
			mSwitchUseSound.setChecked(DeviceParManage.GetInstance().GetVoiceEnable());
			mSwitchUseSound.setOnChangedListener(new UISwitch.OnChangedListener() {
				
				@Override
				public void onChanged(boolean checkState) {
					ShowLoadingDialog(-1, -1);
					DeviceParManage.GetInstance().SetVoiceEnable(checkState);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.layoutSettingAboutMachineSelectLangu) {
			ArrayList<String> list = GetAboutMachineLanguageList();
			// Preselects the current language (index -1 if it is absent); request code 0 routes
			// the pick to onCustomDialogSingleSelectedListener.
			SelectTemplateDialog singleDialog = SelectTemplateDialog.newInstance(
							getString(R.string.setting_rtk_about_machine_select_language),
							list,
							list.indexOf(DeviceParManage.GetInstance().GetCurLanguage()),
							0);
			singleDialog.show(getSupportFragmentManager(), "SelectDialog");
		}else if (id == R.id.layoutSettingAboutMachineSelfCheck) {
			// Passes the item names and an all-false status list, so no item starts ticked; the
			// picks come back in onCustomDialogSelectedListener.
			SelectMultipleTemplateDialog multipledialog = SelectMultipleTemplateDialog.newInstance(
							getString(R.string.setting_rtk_about_machine_self_check_title),
							GetAboutMachineSelfCheckList(),
							GetAboutMachineSelfCheckStatusList(),
							1,
							true);
			multipledialog.show(getSupportFragmentManager(), "MulDialog");
		}else if (id == R.id.layoutSettingAboutMachineReg) {
			Intent intent = new Intent(this,SettingPageRtkAboutMachineReg.class);
			startActivity(intent);
			// This forward navigation uses the opposite slide pair to the one in finish.
			overridePendingTransition(R.anim.push_left_100_0,R.anim.push_left_0_n100);
		}else if (id == R.id.layoutSettingAboutMachineDiskFormate){
			new CustomAlertDialog2.CustomAlertDialogBuilder(this)
			.setTitle(getString(R.string.setting_rtk_about_machine_disk_formate))
			.setMessage(getString(R.string.setting_rtk_about_machine_disk_formate_tips))
			.setNegativeButton(getString(R.string.global_cancel), null)
			.setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the confirm button sends the format; cancel has a null listener, so no
					// request is made.
					ShowLoadingDialog(-1, -1);
					DeviceParManage.GetInstance().RTKDiskFormat();
				}
			}).create().show();			
		}else if (id == R.id.layoutSettingAboutMachineRestoreFactory){
			new CustomAlertDialog2.CustomAlertDialogBuilder(this)
			.setTitle(getString(R.string.setting_rtk_about_machine_restore_factory))
			.setMessage(getString(R.string.setting_rtk_about_machine_restore_factory_tips))
			.setNegativeButton(getString(R.string.global_cancel), null)
			.setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShowLoadingDialog(-1, -1);
					DeviceParManage.GetInstance().RTKRecover();
				}
			}).create().show();
		}
	}
	
	private ArrayList<String> GetAboutMachineLanguageList(){//语言选择列表		
		return DeviceParManage.GetInstance().GetAvailableleLanguage();
	}

	/**
	 * Starts with three fixed entries, adds WIFI unless the connection type is 0 and BLUETOOTH
	 * unless it is 1. Type 0 gives OEM, UHF, CELLULAR_NET, BLUETOOTH; type 1 gives OEM, UHF,
	 * CELLULAR_NET, WIFI; any other value gives all five.
	 */
	private ArrayList<String> GetAboutMachineSelfCheckList(){
		ArrayList<String> selfChecklist = new ArrayList<String>();
		selfChecklist.add("OEM");
		selfChecklist.add("UHF");
		selfChecklist.add("CELLULAR_NET");
		if(ProgramConfigWrapper.GetInstance(null).getConnectionType() != 0) {
			selfChecklist.add("WIFI");
		}
		if(1 != ProgramConfigWrapper.GetInstance(null).getConnectionType()) {
			selfChecklist.add("BLUETOOTH");
		}
		
		return selfChecklist;
	}
	
	/**
	 * Returns five false entries, one per possible item; the check list has four or five.
	 */
	private ArrayList<Boolean> GetAboutMachineSelfCheckStatusList(){
		ArrayList<Boolean> statusList = new ArrayList<Boolean>();
		for(int i = 0; i < 5; i++){
			statusList.add(false);			
		}
		return statusList;
	}
	
	@Override
	public void onCustomDialogSingleSelectedListener(int requestCode, int which,
			ArrayList<String> list) {
		//语言设置
		if(requestCode == 0){
			ShowLoadingDialog(-1, -1);
			// The chosen list entry is the language string itself and is sent unchanged.
			DeviceParManage.GetInstance().SetCurLanguage(list.get(which));
		}
	}

	@Override
	public void onCustomDialogSelectedListener(int requestCode,
			ArrayList<Boolean> selectedList, ArrayList<String> list) {
		// Joins the ticked names with '|' in list order, so ticking OEM and WIFI gives "OEM|WIFI".
		// An empty selection returns before the loading dialog, so nothing is sent.
		String strSelect = "";
		for(int i = 0; i < list.size(); i++) {
			if(!selectedList.get(i)) {
				continue;
			}

			if(strSelect.length() != 0)	{
				strSelect += '|';
			}
			strSelect += list.get(i);
		}

		if(strSelect.length() == 0) {
			return;
		}
		
		ShowLoadingDialog(-1, -1);
		DeviceParManage.GetInstance().SelfCheck(strSelect);
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceVoiceEnableEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		if(null != mSwitchUseSound){
			// Applied on success and failure alike, so the switch shows what the device reports
			// rather than the user's tap.
			mSwitchUseSound.setChecked(event.getVoiceEnable(), false);
		}
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceCurLanguageEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		if (event.getStatus())
			setControlTxt(R.id.textViewSettingAboutMachineSelectLanguContent, event.getCurLanguage());
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	/**
	 * The self-check, disk format and restore replies carry only a status, so their handlers just
	 * close the loading dialog and show the tip.
	 */
	public void onEventMainThread(AboutMachineEvent.DeviceStartSelfCheckEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceStartDiskFormateEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceStartRTKRecoverEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	private void InitData(){
		
	}
}
