/*
 * Registration screen that shows the machine ID, product ID and registration status, and gets a
 * register code in one of four ways. Typed, file-loaded and scanned codes land in the text box and
 * are registered with the Register button. Online activation sends the box's contents to the
 * server and registers the code that comes back. RegisterManage holds the state, and RefurbishView
 * re-reads it after each attempt. Every route builds the machine ID the same way: the machine ID
 * followed by the function number padded to two digits. finish always returns RESULT_OK.
 */
package com.garnovex.user;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.register.OnlineRegisterCode;
import com.garnovex.register.RegisterCodeListener;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDeviceManage;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserPageManageRegisterActivity extends CustomActivity {

	/**
	 * Shared by every route: typing, the .reg lookup, the scan result and online activation all
	 * read or write this box.
	 */
	EditText txtViewSN;
	Context mcontext;

	/**
	 * Created in onCreate; its listener forwards results to codeProcress on the UI thread.
	 */
	OnlineRegisterCode temRegisterCode = null;
	private String reCode = "";

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.layout_setting_register);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); // 设置返回按钮
		actionBar.setTitle(R.string.setting_item_system_register);

		mcontext = this;
		txtViewSN = (EditText) findViewById(R.id.editTextRegisterSn);

		Button regesterBtn = (Button) findViewById(R.id.buttonRegister);
		regesterBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Spaces are stripped and letters uppercased, so "ab 12" is tried as "AB12".
				String strTemSN = txtViewSN.getText().toString().replaceAll(" ",
						"").toUpperCase();
				if (strTemSN.length() < 1) {
					ShowTipsInfo(R.string.setting_item_register_length_error);
					return;
				}

				String strInfo = "";
				// On failure, error codes 1 and 4 map to their own string resources; any other
				// code is shown as "ErrorCode:n".
				if (RegisterManage.GetInstance(null).Register(strTemSN) == true) {
					strInfo = getResources().getString(
							R.string.setting_item_register_true);
					MobclickAgent.onEvent(UserPageManageRegisterActivity.this,"register_soft");
				} else {
					int errorCode = RegisterManage.GetInstance(null)
							.getLastErrorCode();
					String strFormat = "";
					if (errorCode == 1) {
						strFormat = getResources().getString(
								R.string.setting_item_register_length_error);
					} else if (errorCode == 4) {
						strFormat = getResources().getString(
								R.string.setting_item_register_error);
					} else {
						strFormat = String.format("ErrorCode:%d",
								RegisterManage.GetInstance(null)
										.getLastErrorCode());
					}

					strInfo = String.format("%s", strFormat);
				}

				ShowTipsInfo(strInfo);
				// Refreshed after both success and failure so the status line matches
				// RegisterManage.
				RefurbishView();

			}
		});

		RefurbishView();

		TextView txtCaculate = (TextView) findViewById(R.id.TextViewCaculate);
		txtCaculate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtCaculate.getPaint().setAntiAlias(true);
		txtCaculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strSdcardPath = Environment
						.getExternalStorageDirectory().getPath();
				strSdcardPath += "/com_garnovex_southgnssserver";

				final String sqlFileSuffixName = "reg";

				// Only the first matching file is read, in whatever order listFiles returns the
				// files.
				File[] filereg = getChildFiles(strSdcardPath, sqlFileSuffixName);
				if (filereg != null && filereg.length > 0) {
					// Lookup key in the same format as the displayed machine ID; e.g. machine ID
					// "A1B2" with function 5 gives "A1B205".
					String strTemMachineID = String.format("%s%02d",
							RegisterManage.GetInstance(null).getMachineID(),
							RegisterManage.GetInstance(null).getFunction());

					InputStreamReader isr = null;
					FileInputStream is = null;
					BufferedReader bl = null;
					try {

						is = new FileInputStream(filereg[0]);
						// Read as GB2312 text, one comma-separated entry per line. The first line
						// whose first field exactly equals the key (case-sensitive) fills the box
						// with its second field; lines with fewer than two fields are skipped.
						isr = new InputStreamReader(is, "GB2312");
						bl = new BufferedReader(isr);
						String strLine = bl.readLine();
						while (strLine != null) {
							String[] csvMessage = strLine.split(",");
							if (csvMessage != null && csvMessage.length >= 2) {
								if (csvMessage[0].compareTo(strTemMachineID) == 0) {
									txtViewSN.setText(csvMessage[1]);
									break;
								}
							}
							strLine = bl.readLine();
						}
						bl.close();
						isr.close();
						is.close();
					}

					catch (Exception e) {

					}
				} else {
					// Shown when the folder can't be listed or holds no file ending in reg, since
					// getChildFiles returns an empty array in both cases.
					ShowTipsInfo(R.string.no_found_reg_file);
				}
			}
		});

		TextView textviewCopy = (TextView) findViewById(R.id.textviewCopy);
		textviewCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textviewCopy.getPaint().setAntiAlias(true);
		textviewCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Shares the machine ID key and the product ID on two lines through the system
				// share chooser.
				String strTemMachineID = String.format("%s%02d",
						RegisterManage.GetInstance(null).getMachineID(),
						RegisterManage.GetInstance(null).getFunction());
				String strInfo = strTemMachineID
						+ '\n'
						+ RegisterManage.GetInstance(null)
								.getProductID();
				shareText(strInfo);
			}
		});
		
		findViewById(R.id.buttonMachineScan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	// Request code 1000 ties the scanner's result to onActivityResult.
            	Intent intent = new Intent(UserPageManageRegisterActivity.this, CaptureActivity.class);
                /**
                 * 第二个参数是需要跳转到的Activity
                 */
                startActivityForResult(intent, 1000);
			}
		});
		
		
		temRegisterCode = new OnlineRegisterCode();
		temRegisterCode.SetMachineParameter(this, RegisterManage.GetInstance(null).getMachineID(),
				22, RegisterManage.GetInstance(null).getProductID(), ProgramConfigWrapper.GetInstance(this).getLanguageMode());
		// Results are posted with runOnUiThread so codeProcress can update views from the UI
		// thread.
		temRegisterCode.RegRegisterCodeListener(new RegisterCodeListener() {
			
			@Override
			public void OnRegisterCodeCallBack(final int code, final String sign) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						codeProcress(code, sign);
					}
				});
			}
		});
		
		findViewById(R.id.buttonOnlineActivation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strmachCode = txtViewSN.getText().toString().replaceAll(" ", "").toUpperCase();
				// After spaces are removed, the text must have at least two characters and start
				// with 22 or 99; e.g. "22AB" passes, while "2" and "33AB" show the error tip.
				if (TextUtils.isEmpty(strmachCode) || strmachCode.length() < 2 ||  
						(!strmachCode.substring(0,2).equalsIgnoreCase("22") && 
						!strmachCode.substring(0,2).equalsIgnoreCase("99"))) {
					ShowTipsInfo(getString(R.string.OnlineActivationError));
					return;
				}
				// The device manager's current latitude and longitude go with the request; the
				// result arrives later through the listener registered above.
				temRegisterCode.OnlineRegister("0098", ControlDataSourceGlobalUtil.getAppVersionName(getApplicationContext()),
						TopDeviceManage.GetInstance(null, null).getCurLatitude(),
						TopDeviceManage.GetInstance(null, null).getCurLongitude(), 
						"", strmachCode);
			}
		});
	}
	
	public void shareText(String msg) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, "分享到"));
	}

	/**
	 * Collects regular files in path whose names end with type, ignoring case; e.g. "reg" matches
	 * "a.REG" and also "xreg". Returns an empty array, never null, when the folder can't be listed
	 * or type is empty.
	 */
	private File[] getChildFiles(String path, String type) {
		List<File> ret = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		int n = type.length();
		if (files == null || n == 0) {

		} else {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String fileName = files[i].getName();
					if (fileName.length() >= n && fileName.substring(fileName.length() - n,
							fileName.length()).compareToIgnoreCase(type) == 0) {
						ret.add(files[i]);
					}
				}
			}
		}
		File[] stockArr = new File[ret.size()];
		for (int j = 0; j < ret.size(); j++) {
			stockArr[j] = ret.get(j);
		}

		return stockArr;
	}

	/**
	 * Re-reads machine ID, product ID and registration state from RegisterManage on every call.
	 */
	private void RefurbishView() {
		TextView txtviewMachineID = (TextView) findViewById(R.id.TextView02);
		TextView txtviewProductID = (TextView) findViewById(R.id.TextView04);
		TextView txtviewRegister = (TextView) findViewById(R.id.TextView06);

		String strTemMachineID = String.format("%s%02d",
				RegisterManage.GetInstance(this).getMachineID(),
				RegisterManage.GetInstance(this).getFunction());
		txtviewMachineID.setText(strTemMachineID);
		txtviewProductID.setText(RegisterManage.GetInstance(null)
				.getProductID());

		// Registered: past the date shows the overtime text, a year of 2222 shows the perpetual
		// text, and any other date is shown as yyyy-MM-dd.
		if (RegisterManage.GetInstance(null).IsRegister()) {
			if (RegisterManage.GetInstance(null).IsOverRegisterDate()) {
				txtviewRegister
						.setText(String.format("%s", getResources().getString(
								R.string.RegisterDialogOverTime)));
			} else {
				if (2222 == RegisterManage.GetInstance(null).GetRegisterYear())
					txtviewRegister
							.setText(String.format(
									"%s",
									getResources()
											.getString(
													R.string.setting_item_register_perpetual)));
				else
					txtviewRegister
							.setText(String
									.format("%04d-%02d-%02d",
											RegisterManage.GetInstance(null)
													.GetRegisterYear(),
											RegisterManage.GetInstance(null)
													.GetRegisterMonth(),
											RegisterManage.GetInstance(null)
													.GetRegisterDay()));
			}
		} else {
			// Not registered: past the date shows the not-registered text; otherwise the date is
			// shown with the time note in brackets.
			if (RegisterManage.GetInstance(null).IsOverRegisterDate()) {
				txtviewRegister
						.setText(String.format("%s", getResources().getString(
								R.string.RegisterDialogNoRegister)));
			} else {
				txtviewRegister.setText(String.format("%04d-%02d-%02d (%s)",
						RegisterManage.GetInstance(null).GetRegisterYear(),
						RegisterManage.GetInstance(null).GetRegisterMonth(),
						RegisterManage.GetInstance(null).GetRegisterDay(),
						getResources().getString(
								R.string.setting_item_register_text_time)));
			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs each time the screen resumes, including on return from the scanner or the share
		// chooser.
		TopDeviceManage.GetInstance(null, null).StartOnlineRegister();
	}

	@Override
	public void finish() {
		// Always RESULT_OK with RegisterChanged set to 0, whatever happened on this screen.
		Intent intent = new Intent();
		intent.putExtra("RegisterChanged", 0);
		setResult(Activity.RESULT_OK, intent);

		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0,
				R.anim.push_left_0_100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When data is null, the method returns before super.onActivityResult is called.
        if (null == data) {
            return;
        }      
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();    
            if (bundle != null) {
            	// The scanner's text is read from the result_string extra; the cursor is then
            	// moved to the end of the filled text.
            	String content = bundle.getString("result_string");
            	if (txtViewSN != null && !TextUtils.isEmpty(content)) {
            		txtViewSN.setText(content);
            		txtViewSN.setSelection(content.length());
            	}
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Codes other than 3 and 0 are ignored, as are empty texts; a code-0 text shorter than 15
	 * characters is dropped without a message, and the view refreshes only if Register succeeds.
	 */
	private void codeProcress(int code, String sign) {
		TextView regLablView = (TextView)findViewById(R.id.textViewTip);
		if (code == 3) {
			// show the returned text as a tip
			if (sign.isEmpty()) {
				return;
			}
			if (regLablView != null) {
				regLablView.setText(sign);
			}
		} else if (code == 0) {
			// the returned text is a register code
			if (sign.isEmpty() || sign.length() < 15) {
				return;
			}
			if (RegisterManage.GetInstance(null).Register(sign)) {
				RefurbishView();
			}
		}
	}
}
