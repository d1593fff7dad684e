/*
 * Shows one on/off switch for each of six satellite systems, indexed 0 to 5 (GPS, BDS, SBAS, QZSS,
 * GLONASS, Galileo, as in GetSateCount). It also lets the user pick single satellite numbers for a
 * system that is switched on. Each system's state lives in DeviceParManage as a "|"-separated
 * string of satellite numbers, and an empty string means the system is off. Flipping a switch sets
 * it back at once, shows a loading dialog, and writes either the full number list or an empty
 * string; tapping the row of an enabled system opens a multi-select dialog whose result is written
 * the same way. A switch only takes its new position when the matching onEventMainThread handler
 * gets the device's reply, so the 0 to 5 indexes must agree across every method here.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectMultipleTemplateDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.SateEnableEvent;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

/**
 * Serves as the click listener for the six system rows and as the callback for the multi-select
 * dialog, which passes back the type index as its ID.
 */
public class SettingPageSatelliteControlActivity extends CustomActivity implements View.OnClickListener, SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener{

	/**
	 * Each switch stays null if the layout has no view with its id, so every later use checks for
	 * null first.
	 */
	private UISwitch mUISwitchSateControlGps;
	private UISwitch mUISwitchSateControlBds;
	private UISwitch mUISwitchSateControlSbas;
	private UISwitch mUISwitchSateControlQzss;
	private UISwitch mUISwitchSateControlGlonass;
	private UISwitch mUISwitchSateControlGalileo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_satellite_control);
		
		// The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected, which
		// closes the screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_satellite_control_title);
		
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so this exit animation plays for both the up arrow and the back
		// key.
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
	
	/**
	 * Hooks the six rows up to onClick, then starts each switch from the stored string: any
	 * non-empty value counts as on.
	 */
	private void initUI(){
		View satelliteControlGps=findViewById(R.id.layoutSatelliteControlGps);
		View satelliteControlBds=findViewById(R.id.layoutSatelliteControlBds);
		View satelliteControlSbas=findViewById(R.id.layoutSatelliteControlSbas);
		View satelliteControlQzss=findViewById(R.id.layoutSatelliteControlQzss);
		View satelliteControlGlonass=findViewById(R.id.layoutSatelliteControlGlonass);
		View satelliteControlGalileo=findViewById(R.id.layoutSatelliteControlGalileo);
		
		// Each row is checked for null, so a layout without one of them still works for the rest.
		if(satelliteControlGps!=null){
			satelliteControlGps.setOnClickListener(this);
		}
		if(satelliteControlBds!=null){
			satelliteControlBds.setOnClickListener(this);
		}
		if(satelliteControlSbas!=null){
			satelliteControlSbas.setOnClickListener(this);
		}
		if(satelliteControlQzss!=null){
			satelliteControlQzss.setOnClickListener(this);
		}
		if(satelliteControlGlonass!=null){
			satelliteControlGlonass.setOnClickListener(this);
		}
		if(satelliteControlGalileo!=null) {
			satelliteControlGalileo.setOnClickListener(this);
		}
		
		mUISwitchSateControlGps = (UISwitch) findViewById(R.id.UISwitchSateControlGps);
		mUISwitchSateControlBds = (UISwitch) findViewById(R.id.UISwitchSateControlBds);
		mUISwitchSateControlSbas = (UISwitch) findViewById(R.id.UISwitchSateControlSbas);
		mUISwitchSateControlQzss = (UISwitch) findViewById(R.id.UISwitchSateControlQzss);
		mUISwitchSateControlGlonass = (UISwitch) findViewById(R.id.UISwitchSateControlGlonass);
		mUISwitchSateControlGalileo = (UISwitch) findViewById(R.id.UISwitchSateControlGalileo);
		
		if(mUISwitchSateControlGps!=null){
			// Stored "3|7" gives on and stored "" gives off; which numbers are in the string does
			// not matter for the switch.
			mUISwitchSateControlGps.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableGps().length()!=0);
			mUISwitchSateControlGps.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					// Puts the switch back where it was, so it only moves once the device replies
					// through the GPS onEventMainThread handler. The false argument is the same
					// one those handlers pass.
					mUISwitchSateControlGps.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
	    			// Index 0 must match the GPS case in setSateEnable, GetSateCount and
	    			// onCustomDialogSelectedListener.
	    			setSateEnable(checkState, 0);
				}
			});
		}
		if(mUISwitchSateControlBds!=null){
			mUISwitchSateControlBds.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableBds().length()!=0);
			mUISwitchSateControlBds.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					mUISwitchSateControlBds.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
					setSateEnable(checkState, 1);
				}
			});
		}
		if(mUISwitchSateControlSbas!=null){
			mUISwitchSateControlSbas.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableSbas().length()!=0);
			mUISwitchSateControlSbas.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					mUISwitchSateControlSbas.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
					setSateEnable(checkState, 2);
				}
			});
		}
		if(mUISwitchSateControlQzss!=null) {
			mUISwitchSateControlQzss.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableQzss().length()!=0);
			mUISwitchSateControlQzss.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					mUISwitchSateControlQzss.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
					setSateEnable(checkState, 3);
				}
			});
		}
		if(mUISwitchSateControlGlonass!=null) {
			mUISwitchSateControlGlonass.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableGlonass().length()!=0);
			mUISwitchSateControlGlonass.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					mUISwitchSateControlGlonass.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
					setSateEnable(checkState, 4);
				}
			});
		}
		
		if(mUISwitchSateControlGalileo!=null){
			mUISwitchSateControlGalileo.setChecked(DeviceParManage.GetInstance().GetSatelliteEnableGalileo().length()!=0);
			mUISwitchSateControlGalileo.setOnChangedListener(new UISwitch.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					mUISwitchSateControlGalileo.setChecked(!checkState, false);
	    			ShowLoadingDialog(-1, -1L);
					setSateEnable(checkState, 5);
				}
			});
		}
	}

	/**
	 * A tap opens the dialog only when that system's switch is on; taps on a switched-off system
	 * do nothing. The dialog gets the labels "1".."count", the current selection flags and the
	 * type index as its ID.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layoutSatelliteControlGps){
			if(mUISwitchSateControlGps!=null&&mUISwitchSateControlGps.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_gps_title),
						onGetSateData(0),
						onGetSateStatus(0),
						0,true);
				// All six dialogs use the same fragment tag "dialog".
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
		if(v.getId()==R.id.layoutSatelliteControlBds){
			if(mUISwitchSateControlBds!=null&&mUISwitchSateControlBds.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_bds_title),
						onGetSateData(1),
						onGetSateStatus(1),
						1,true);
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
		if(v.getId()==R.id.layoutSatelliteControlSbas){
			if(mUISwitchSateControlSbas!=null&&mUISwitchSateControlSbas.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_sbas_title),
						onGetSateData(2),
						onGetSateStatus(2),
						2,true);
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
		if(v.getId()==R.id.layoutSatelliteControlQzss) {
			if(mUISwitchSateControlQzss!=null&&mUISwitchSateControlQzss.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_qzss_title),
						onGetSateData(3),
						onGetSateStatus(3),
						3,true);
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
		if(v.getId()==R.id.layoutSatelliteControlGlonass) {
			if(mUISwitchSateControlGlonass!=null&&mUISwitchSateControlGlonass.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_glonass_title),
						onGetSateData(4),
						onGetSateStatus(4),
						4,true);
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
		if(v.getId()==R.id.layoutSatelliteControlGalileo){
			if(mUISwitchSateControlGalileo!=null&&mUISwitchSateControlGalileo.isChecked()){
				SelectMultipleTemplateDialog selectMultipleTemplateDialog = SelectMultipleTemplateDialog.newInstance(
						getString(R.string.setting_rtk_satellite_control_galileo_title),
						onGetSateData(5),
						onGetSateStatus(5),
						5,true);
				selectMultipleTemplateDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
	}
	
	
	/**
	 * Reads the stored string for one type. An index outside 0 to 5 returns the empty string made
	 * by new String().
	 */
	private String GetSateEnable(int type) {
		String strEnable = new String();
		switch (type) {
		case 0:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableGps();
			break;
		case 1:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableBds();
			break;
		case 2:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableSbas();
			break;
		case 3:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableQzss();
			break;
		case 4:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableGlonass();
			break;
		case 5:
			strEnable=DeviceParManage.GetInstance().GetSatelliteEnableGalileo();
			break;
		default:
			break;
		}

		return strEnable;
	}
	
	/**
	 * Makes the labels "1" up to GetSateCount(type), so GLONASS (type 4) gives 24 entries. An
	 * unknown type gives an empty list.
	 */
	private ArrayList<String> onGetSateData(int type){
		ArrayList<String> sateList=new ArrayList<String>();
		for (int i = 1; i <= GetSateCount(type); i++) {
			String strIDValue = "" + i;
			sateList.add(strIDValue);
		}
		return sateList;
		
	}
	
	/**
	 * Returns one flag per label from onGetSateData, in the same order, set to true where that
	 * number appears in the stored string. For example, QZSS stored as "2|5" gives [false, true,
	 * false, false, true].
	 */
	private ArrayList<Boolean> onGetSateStatus(int type){
		ArrayList<Boolean> sateStatusList=new ArrayList<Boolean>();
		// The bar is escaped because split takes a regex, where a bare | means alternation. An
		// empty stored string splits to [""], which matches no label, so every flag is false.
		String[] enabledNumbers = GetSateEnable(type).split("\\|");
    	boolean bMatched = false;
    	ArrayList<String>  sateNumberList = onGetSateData(type);
    	for (int i = 0; i < sateNumberList.size(); i++) {
    		for (int j = 0; j < enabledNumbers.length; j++) 
			{
				// Labels are plain digits, so ignoring case acts the same as an exact match.
				if (enabledNumbers[j].compareToIgnoreCase(sateNumberList.get(i)) == 0 )
				{
					bMatched = true;
					break;
				}
			}
    		sateStatusList.add(bMatched);
    		// Reset before the next label so that one match does not carry over to the following
    		// number.
    		bMatched = false;
		}
    	
		return sateStatusList;
		
	}
	
	private void setSateEnable(boolean bEnable,int type) {
		String strValues = "";
		if (bEnable) 
		{
			// Builds "1|2|...|n" with n from GetSateCount. For example, QZSS (type 3, count 5)
			// gives "1|2|3|4|5". When bEnable is false the string stays empty, which turns the system
			// off.
			for (int i = 1; i <= GetSateCount(type); i++) 
			{
				if (i != 1) 
				{
					strValues += "|";
				}
				strValues += i;
			}
		}
		// Writes the built string with the setter for this type. An index outside 0 to 5 writes
		// nothing.
		switch (type) {
		case 0:
			DeviceParManage.GetInstance().SetSatelliteEnableGps(strValues);
			break;
		case 1:
			DeviceParManage.GetInstance().SetSatelliteEnableBds(strValues);
			break;
		case 2:
			DeviceParManage.GetInstance().SetSatelliteEnableSbas(strValues);
			break;
		case 3:
			DeviceParManage.GetInstance().SetSatelliteEnableQzss(strValues);
			break;
		case 4:
			DeviceParManage.GetInstance().SetSatelliteEnableGlonass(strValues);
			break;
		case 5:
			DeviceParManage.GetInstance().SetSatelliteEnableGalileo(strValues);
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the labels whose flags are true, in list order, with "|". For example, ticking GPS 1,
	 * 3 and 4 gives "1|3|4". selectList and stringList must be parallel lists of the same length.
	 * Ticking nothing writes "", which switches the system off once the reply comes.
	 */
	@Override
	public void onCustomDialogSelectedListener(int ID,
			ArrayList<Boolean> selectList, ArrayList<String> stringList) {
		String strEnable = new String();
		for (int i = 0; i < selectList.size(); i++) {
			if(selectList.get(i)){
				// A bar goes in only when something was added before, so the result never starts
				// with "|".
				if(strEnable.length()!=0){
					 strEnable += "|";
				}
				strEnable+=stringList.get(i);
			}
		}
		
		// The loading dialog is hidden again by the matching onEventMainThread handler.
		ShowLoadingDialog(-1, -1L);
		if (ID == 0) {
			DeviceParManage.GetInstance().SetSatelliteEnableGps(strEnable);
		} else if (ID == 1) {
			DeviceParManage.GetInstance().SetSatelliteEnableBds(strEnable);
		} else if (ID == 2) {
			DeviceParManage.GetInstance().SetSatelliteEnableSbas(strEnable);
		} else if (ID == 3) {
			DeviceParManage.GetInstance().SetSatelliteEnableQzss(strEnable);
		} else if (ID == 4) {
			DeviceParManage.GetInstance().SetSatelliteEnableGlonass(strEnable);
		} else if (ID == 5) {
			DeviceParManage.GetInstance().SetSatelliteEnableGalileo(strEnable);
		}
		
	}
	
	/**
	 * One handler per system, chosen by the event's type. Each hides the loading dialog, sets the
	 * switch from the string in the reply, not from the one that was sent, and shows a success or
	 * failure tip.
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableGpsEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlGps != null) {
			// Same rule as at start-up: a non-empty reply string means on. The false argument
			// keeps this the same as the revert in the switch listener.
			mUISwitchSateControlGps.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		// The tip depends only on getStatus(), even if the reply string differs from what was
		// asked for.
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}
	
	/**
	 * Same as the GPS handler, but for BDS (index 1).
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableBdsEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlBds != null) {
			mUISwitchSateControlBds.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}
	
	/**
	 * Same as the GPS handler, but for SBAS (index 2).
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableSbasEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlSbas != null) {
			mUISwitchSateControlSbas.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}
	
	/**
	 * Same as the GPS handler, but for QZSS (index 3).
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableQzssEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlQzss != null) {
			mUISwitchSateControlQzss.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}

	/**
	 * Same as the GPS handler, but for GLONASS (index 4).
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableGlonassEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlGlonass != null) {
			mUISwitchSateControlGlonass.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}
	
	/**
	 * Same as the GPS handler, but for Galileo (index 5).
	 */
	public void onEventMainThread(SateEnableEvent.DeviceSatelliteEnableGalileoEvent deviceEvent) {
		if (deviceEvent == null) {
			return;
		}

		HideLoadingDialog();
		
		if (mUISwitchSateControlGalileo != null) {
			mUISwitchSateControlGalileo.setChecked(deviceEvent.getSatEnable().length()!=0, false);
		}
		ShowTipsInfo(deviceEvent.getStatus() ? R.string.ParamSetSuccess
				: R.string.ParamSetFail);
	}
	
	/**
	 * Gives the highest satellite number offered for each type, which sets both the dialog's label
	 * range and the full list written when a switch is turned on. An unknown type returns 0, so
	 * the loops that use it run zero times.
	 */
	private int GetSateCount(int type) {
		int iCount = 0;
		switch (type) {
		case 0:{
			iCount = 32;// gps
		}
			break;
		case 1:{
			iCount = 32;// bds
		}
			break;
		case 2:{
			iCount = 32;// sbas
		}
			break;
		case 3:{
			iCount = 5;// qzss
		}
			break;
		case 4:{
			iCount = 24;// glonass
		}
			break;
		case 5:{
			iCount = 36;// galileo
		}
			break;
		default:
			break;
		}		
		return iCount;
	}
}
