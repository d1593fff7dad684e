/*
 * Shows the receiver's registration details and lets the user type, scan or fetch online a
 * registration code, then send it to the device. The code field is filtered as the user types. A
 * scan fills the field through onActivityResult. The online lookup reports through
 * AboutMachineNotify, and DeviceGetOnlineRegisterEvent writes the returned code into the field.
 * The register button sends the code through DeviceParManage, and DeviceRegisterEvent reports the
 * outcome, refreshing the device type, product ID and expiry date on success.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.AboutMachineEvent;
import com.garnovex.glue.AboutMachineNotify;
import com.garnovex.register.OnlineRegisterCode;
import com.garnovex.register.RegisterCodeListener;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDeviceManage;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class SettingPageRtkAboutMachineReg extends CustomActivity implements View.OnClickListener {

	/**
	 * Code entry field shared by the text filter, the scan result and the register button.
	 */
	AutoCompleteTextView txtViewSN;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_rtk_about_machine_reg);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_about_machine_self_reg);
		
		InitData();
		
		InitUI();
		
		// Runs after InitUI so the three info rows show current values when the screen opens.
		RefurbishView();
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
	
	private void RefurbishView() {
		// TextView02, 04 and 06 hold the device type, product ID and expiry date, read fresh from
		// DeviceParManage on each call.
		TextView textViewRTKDeviceType = (TextView) findViewById(R.id.TextView02);
		TextView textViewRTKProductID = (TextView) findViewById(R.id.TextView04);
		TextView textViewRTKExpireDate = (TextView) findViewById(R.id.TextView06);
		
		textViewRTKDeviceType.setText(DeviceParManage.GetInstance().GetCurrentEquipment());
		textViewRTKProductID.setText(DeviceParManage.GetInstance().GetCurrentProductID());
		textViewRTKExpireDate.setText(DeviceParManage.GetInstance().GetRTKExpireDate());
	}
	
	private void InitUI(){
		Button button = (Button)findViewById(R.id.buttonMachineRegister);
		if(button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.layoutRegisterOnline);
		if(view != null) {
			view.setOnClickListener(this);
		}
		
		txtViewSN = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRegisterSn);
		txtViewSN.addTextChangedListener(new TextWatcher() {
			
			private CharSequence mText;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mText = s;
				// Each change runs through stringFilterReg; if the filter alters the text, it is
				// written back with the cursor at the end. setText calls this watcher again, and
				// rewriting stops once the text equals its filtered form.
				String newText = ControlDataSourceGlobalUtil.stringFilterReg(s.toString());
				if (0 != newText.compareTo(s.toString())) {
					txtViewSN.setText(newText);
					txtViewSN.setSelection(newText.length());
					mText = newText;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TextView textviewCopy = (TextView) findViewById(R.id.textviewCopy);
		textviewCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		textviewCopy.getPaint().setAntiAlias(true);//抗锯齿
		textviewCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the device type and product ID, one per line, to the system share chooser.
				String shareText = DeviceParManage.GetInstance().GetCurrentEquipment()+ "\n" +
						DeviceParManage.GetInstance().GetCurrentProductID();
				shareText(shareText);
			}
		});

		findViewById(R.id.buttonMachineScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(SettingPageRtkAboutMachineReg.this, CaptureActivity.class);
				// Request code 1000 is the case onActivityResult uses to read the scanned text.
				startActivityForResult(openCameraIntent, 1000);
			}
		});
	}

	public void shareText(String txt) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, txt);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonMachineRegister) {				
			EditText eSn = (EditText)findViewById(R.id.autoCompleteTextViewRegisterSn);
			if(null == eSn){
				return;
			}
			String snText = eSn.getText().toString();
			// An empty code returns with no loading dialog and no request.
			if(snText.length() == 0){
				return;
			}
			ShowLoadingDialog(-1, -1);
			DeviceParManage.GetInstance().RTKRegister(eSn.getText().toString());
			// Also records a register_RTK analytics event through the Umeng agent.
			MobclickAgent.onEvent(this, "register_RTK");
		}else if (id == R.id.layoutRegisterOnline) {
			OnlineRegisterCode RegisterCode = new OnlineRegisterCode();
			// The online lookup is built from the device type, product ID, app language mode, RTK
			// app version, current latitude and longitude, and expiry date; the -1 and "0000"
			// arguments are passed as they are.
			RegisterCode.SetMachineParameter(this,
					DeviceParManage.GetInstance().GetCurrentEquipment(),
					-1,
					DeviceParManage.GetInstance().GetCurrentProductID(),
					ProgramConfigWrapper.GetInstance(this).getLanguageMode());
			RegisterCode.OnlineRegister("0000", DeviceParManage.GetInstance().GetRTKAppVer(),
					TopDeviceManage.GetInstance(null, null).getCurLatitude(),
					TopDeviceManage.GetInstance(null, null).getCurLongitude(),
					"",DeviceParManage.GetInstance().GetRTKExpireDate());
			RegisterCode.RegRegisterCodeListener(new RegisterCodeListener(){

				@Override
				public void OnRegisterCodeCallBack(int ErrorID, String RegCode) {
					// Success means ErrorID 0; the code is handed to AboutMachineNotify rather
					// than written into the field here.
					AboutMachineNotify.eventGetOnlineRegister(ErrorID==0, RegCode);
				}
				
			});	
		}
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceRegisterEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		// Failure only shows a tip; success also rereads the three info rows from DeviceParManage.
		if (!event.getStatus())
			ShowTipsInfo(R.string.setting_item_register_false);
		else{
			ShowTipsInfo(R.string.setting_rtk_about_machine_self_reg_success);
			RefurbishView();
		}
	}
	
	public void onEventMainThread(AboutMachineEvent.DeviceGetOnlineRegisterEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		// Only a successful lookup writes the returned code into the field; a failure leaves the
		// current text in place.
		if (event.getStatus()){
			EditText eSn = (EditText)findViewById(R.id.autoCompleteTextViewRegisterSn);
			if(null != eSn){
				eSn.setText(event.getRegister());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data returns here, before super.onActivityResult is called.
		if(data == null) {
			return;
		}
		
		switch (requestCode) {
			case 1000:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The scanned text comes in the result_string extra; empty or missing text
						// leaves the field unchanged, otherwise it replaces the field and passes
						// through the same filter watcher.
						String result = bundle.getString("result_string");
						if (null != txtViewSN && !TextUtils.isEmpty(result)) {
							txtViewSN.setText(result);
							txtViewSN.setSelection(result.length());
						}
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void InitData(){
		
	}
}
