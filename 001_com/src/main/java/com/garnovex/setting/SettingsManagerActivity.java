/*
 * Settings hub screen: each clickable row opens a settings or tool activity, and a register row
 * shows the current registration state. onCreate wires the rows to this activity's onClick, fills
 * the register text with refreshRegisterText, shows an update hint and hands UpdateManager this
 * activity as its context. onClick opens most targets with startActivity and some with
 * startActivityForResult, so onActivityResult can refresh the register text or reapply the screen
 * settings. finish always reports RESULT_OK and plays a slide-out animation.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.task.UpdateManager;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.project.ProjectPageManagePropertiesActivity;
import com.garnovex.register.RegistrationManager;
import com.garnovex.toolcalculate.ToolCalculateSeclectManageActivity;

public class SettingsManagerActivity extends CustomActivity implements View.OnClickListener{

	/**
	 * Row containers found in onCreate; any of them may be null when the layout lacks that id, and
	 * such a row gets no click handler.
	 */
	private LinearLayout layoutCollectCondition;
	private LinearLayout layoutCoordinateSystem;
	private LinearLayout layoutDataDictionary;
	private LinearLayout layoutSymbolLibrary;
	private LinearLayout layoutTrajectoryManager;
	private LinearLayout layoutStakeoutManager;
	private LinearLayout layoutShow;
	private LinearLayout layoutRegister;

	private LinearLayout layoutUser;

	private LinearLayout layoutDataCorrect;

	private int requestCounter = 0;

	/**
	 * Chooses one of five texts. If authorized: an expiry message when expired, the perpetual
	 * label for the special year, otherwise a zero-padded year-month-day date. If not authorized:
	 * a no-register message when expired, otherwise the same date followed by a time label in
	 * parentheses.
	 */
	private void refreshRegisterText(){
		// Leaves the text unchanged when no manager instance is returned.
		if(RegistrationManager.getInstance(this) == null){
			return;
		}

		TextView textViewRegister = (TextView)this.findViewById(R.id.textViewRegister);
		String strRegister = "";
		if(RegistrationManager.getInstance(null).isAuthorized()){
			if(RegistrationManager.getInstance(null).isExpired()){
				Object[] param = new Object[]{
						this.getResources().getString((R.string.RegisterDialogOverTime))
				};
				// The Object[] is passed as the varargs array, so "%s" yields just the resource
				// string.
				strRegister = String.format("%s",param);
			}
			// the year 2222 marks a perpetual registration
			else if(2222 == RegistrationManager.getInstance(null).getYear()){
				Object[] param = new Object[]{
						this.getResources().getString(R.string.setting_item_register_perpetual)
				};
				strRegister = String.format("%s",param);
			}
			else
				strRegister = String.format("%04d-%02d-%02d",RegistrationManager.getInstance(null).getYear(),
						RegistrationManager.getInstance(null).getMonth(),RegistrationManager.getInstance(null).getDay());
		}
		else{
			if(RegistrationManager.getInstance(null).isExpired()){
				Object[] param = new Object[]{
						this.getResources().getString((R.string.RegisterDialogNoRegister))
				};
				strRegister = String.format("%s",param);
			}
			else{
				// %04d-%02d-%02d pads the parts, so year 7, month 3, day 5 prints as 0007-03-05.
				strRegister = String.format("%04d-%02d-%02d (%s)",RegistrationManager.getInstance(null).getYear(),
						RegistrationManager.getInstance(null).getMonth(),RegistrationManager.getInstance(null).getDay(),this.getResources().getString(R.string.setting_item_register_text_time));
			}
		}
		textViewRegister.setText(strRegister);
	}
	
	/**
	 * Every way of leaving the screen reports RESULT_OK with an empty intent.
	 */
	@Override 
	public void finish() {     

		setResult(Activity.RESULT_OK,new Intent());    

		super.finish();  
		// Called right after super.finish so the custom animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100) ; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_page);
			
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.titleSettingsPage);
		
		layoutCollectCondition = (LinearLayout)findViewById(R.id.LayoutCollectCondition);
		if (layoutCollectCondition != null)
			layoutCollectCondition.setOnClickListener(this);
		
		layoutCoordinateSystem = (LinearLayout)findViewById(R.id.LayoutCoordinateSystem);
		if (layoutCoordinateSystem != null)
			layoutCoordinateSystem.setOnClickListener(this);
		
		layoutDataDictionary = (LinearLayout)findViewById(R.id.LayoutDataDictionary);
		if (layoutDataDictionary != null)
			layoutDataDictionary.setOnClickListener(this);
		
		layoutSymbolLibrary = (LinearLayout)findViewById(R.id.LayoutSymbolLibrary);
		if (layoutSymbolLibrary != null)
			layoutSymbolLibrary.setOnClickListener(this);
		
		layoutTrajectoryManager = (LinearLayout)findViewById(R.id.LayoutTrajectoryManager);
		if (layoutTrajectoryManager != null)
			layoutTrajectoryManager.setOnClickListener(this);
		
		layoutStakeoutManager = (LinearLayout)findViewById(R.id.LayoutStakeoutManager);
		if (layoutStakeoutManager != null)
			layoutStakeoutManager.setOnClickListener(this);
		
		layoutShow = (LinearLayout)findViewById(R.id.LayoutShow);
		if (layoutShow != null)
			layoutShow.setOnClickListener(this);
		
		layoutRegister = (LinearLayout)findViewById(R.id.LinearLayoutRegister);
		if (layoutRegister != null)
			layoutRegister.setOnClickListener(this);

		// Filled once here; afterwards it is refreshed only when the register page returns with
		// request code 102.
		refreshRegisterText();

		layoutUser = (LinearLayout)findViewById(R.id.LinearLayoutUser);
		if (layoutUser != null)
			layoutUser.setOnClickListener(this);

		View availableUpdateTip = findViewById(R.id.textViewUpdateNewVersionTip);
		if (availableUpdateTip != null) {
			// The hint shows while update files are queued or the newest-info flag is set;
			// INVISIBLE keeps its layout space.
			availableUpdateTip.setVisibility(UpdateManager.s_update_files_array.size() > 0 || UpdateManager.GetInstance().mIsCheckNewestInfo ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
		}
		// onSaveInstanceState clears this context again, and onResume restores it only while a
		// check or download runs.
		UpdateManager.GetInstance().SetContext(this);

		// the calculation tools are only offered in this app environment
		if (ControlDataSourceGlobalUtil.appEnvironmentId == 21) {
			findViewById(R.id.LayoutToolCalculate).setVisibility(View.VISIBLE);
			findViewById(R.id.LayoutToolCalculate).setOnClickListener(this);
		}

		layoutDataCorrect = (LinearLayout)findViewById(R.id.LayoutDataCorrect);
		if (layoutDataCorrect != null)
			layoutDataCorrect.setOnClickListener(this);

		// Unlike the other rows, this one is not null-checked, so the layout must contain it.
		findViewById(R.id.LayoutDataCurrentSys).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the screen, and the event is still passed to super afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view id. Rows that expect a result start for result and return
		// early with their own animation. The others fall through to one shared startActivity with
		// the same slide-in animation. An unknown id does nothing.
		Intent intent = null;
		if(view.getId() == R.id.LayoutCollectCondition){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageCollectConditionActivity2.class);
		} else if(view.getId() == R.id.LayoutCoordinateSystem){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageCoordinateSystemActivity.class);
		} else if(view.getId() == R.id.LayoutDataDictionary){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageDataDictionaryActivity.class);
		} else if(view.getId() == R.id.LayoutSymbolLibrary){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageSymbolLibraryActivity.class);
		} else if(view.getId() == R.id.LayoutTrajectoryManager){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageTrajectoryManagerActivity.class);
		} else if(view.getId() == R.id.LayoutStakeoutManager){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageStakeoutManagerActivity.class);
		} else if(view.getId() == R.id.LayoutShow){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageShowActivity.class);
			// This request code makes onActivityResult reapply orientation and keep-screen-on.
			startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeFifteenHundred);
			overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100) ;
			return;
		} else if(view.getId() == R.id.LinearLayoutRegister){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageRegisterActivity.class);
			// Request code 102 makes onActivityResult refresh the registration text on return.
			startActivityForResult(intent,102);
			overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100) ;
			return;
		} else if(view.getId() == R.id.LayoutToolCalculate){
			intent = new Intent(SettingsManagerActivity.this, ToolCalculateSeclectManageActivity.class);
			// Results for request codes 1002 and 1003 are not acted on in onActivityResult.
			startActivityForResult(intent,1002);
			overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100) ;
			return;
		} else if(view.getId() == R.id.LinearLayoutUser){
			intent = new Intent(SettingsManagerActivity.this, SettingUserPageManageActivity.class);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100) ;
			return;
		} else if(view.getId() == R.id.LayoutDataCorrect){
			intent = new Intent(SettingsManagerActivity.this, SettingItemPageCorrectParamCalculateActivity.class);
			// CLEAR_TOP brings an existing instance of the target forward and finishes the
			// activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("operator", 1);
		} else if (view.getId() == R.id.LayoutDataCurrentSys) {
			intent = new Intent(this, ProjectPageManagePropertiesActivity.class);
		} else {
			return;
		}

		startActivity(intent);
		overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100) ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code matters here; resultCode and data are not read.
		if(requestCode == 102){
			refreshRegisterText();
		} else if (requestCode == ControlDataSourceGlobalUtil.requestCodeFifteenHundred) {
			// Reapplies orientation and keep-screen-on from BasicConfig, because the display page
			// may have changed them.
			ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
			ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clears UpdateManager's reference to this activity when its state is saved.
		UpdateManager.GetInstance().SetContext(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands the context back only while a version check or file download is in progress.
		if(UpdateManager.GetInstance().isRunningCheckVersionInfo() || UpdateManager.GetInstance().isRunningDownUpdateFile())
			UpdateManager.GetInstance().SetContext(this);
	}
}
