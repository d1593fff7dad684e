/*
 * Sign-up form that collects a user name, the password twice, an 11-character mobile number and
 * the code sent to that number. Register and get-code clicks are checked locally and then handed
 * to the LoginRegisterManager singleton. onEventMainThread closes the screen when a
 * SynUserStatuEvent reports success. The check-code timer drives the get-code button's enabled
 * state and countdown text, and onDestroy stops it.
 */
package com.garnovex.user;

import android.app.ActionBar;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customs.LoginRegisterManager;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.glue.SynUserStatuEvent;
import com.garnovex.southgnssserver.R;
import com.garnovex.task.UserCloudRegisterCheckCodeManager;

public class UserRegisterActivity extends CustomActivity implements View.OnClickListener {

	LoginRegisterManager mLoginRegisterManager = null;
	/**
	 * Its isCanGetCheckCode state gates both the button's initial enabled state and sending a code
	 * request.
	 */
	UserCloudRegisterCheckCodeManager userCloudRegisterCheckCodeManager = null;

	Button btnGetCode;
	EditText medUserName;
	EditText medMakeSurePassword;
	EditText medUserPassword;
	EditText mMobile;
	EditText mMobileCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_register);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); // 设置返回按钮
		actionBar.setTitle(R.string.UserRegisterTitle);

		mLoginRegisterManager = LoginRegisterManager.GetInstance(this);

		userCloudRegisterCheckCodeManager = UserCloudRegisterCheckCodeManager.getInstance();

		InitUI();
	}

	/**
	 * Null events and unsuccessful results leave the screen open.
	 */
	public void onEventMainThread(SynUserStatuEvent.UserRegisterStatue event) {
		if (event == null) {
			return ;
		}

		if (event.getIsRegisterSuccess()) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Timer stopped before the activity goes away.
		userCloudRegisterCheckCodeManager.stopTiming();
		super.onDestroy();
	}

	private void InitUI() {

		findViewById(R.id.Register).setOnClickListener(this);

		TextView txtReturnLogin = (TextView) findViewById(R.id.TextViewReturnLogin);
		txtReturnLogin.setOnClickListener(this);
		txtReturnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtReturnLogin.getPaint().setAntiAlias(true);// 抗锯齿

		medUserName = (EditText) findViewById(R.id.editTextUserRgt);
		medUserPassword = (EditText) findViewById(R.id.editTextPswRgt);
		medMakeSurePassword = (EditText) findViewById(R.id.editTextPsw02Rgt);
		mMobile =  (EditText) findViewById(R.id.editTextPsw03Mobile);
		mMobileCode =  (EditText) findViewById(R.id.editTextPsw04MobileCode);
		
		btnGetCode = (Button) findViewById(R.id.btGetMobileCode);
		btnGetCode.setOnClickListener(this);
		
		// Enabled state comes from the timer rather than defaulting to on.
		btnGetCode.setEnabled(userCloudRegisterCheckCodeManager.isCanGetCheckCode());

		userCloudRegisterCheckCodeManager.registerCheckCodeTimingListener(new UserCloudRegisterCheckCodeManager.CheckCodeTimingListener() {
			@Override
			public void onTick(long millisUntilFinished) {
				// Countdown shown in whole seconds; e.g. 59500 ms displays "59".
				btnGetCode.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onStartTiming() {
				btnGetCode.setEnabled(false);
			}

			@Override
			public void onComplete() {
				// Restores the label text and re-enables the button when the timer ends.
				btnGetCode.setText(R.string.GetMobileCode);
				btnGetCode.setEnabled(true);
			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Register) {
			String strUserName = medUserName.getText().toString();
			String strUserPsd = medUserPassword.getText().toString();
			String strMakeSurePsd = medMakeSurePassword.getText().toString();
			String strMobile = mMobile.getText().toString();

			// The mobile number is checked first and must be exactly 11 characters; the check code
			// is sent as typed, even if empty.
			if (strMobile.isEmpty() || strMobile.length() != 11) {
				ShowTipsInfo(getString(R.string.erroMobile));
				return;
			}

			if (strUserName.isEmpty() || strUserPsd.isEmpty() || strMakeSurePsd.isEmpty()) {
				ShowTipsInfo(getString(R.string.UserMessageFail)); // 用户名和密码不能为空
																	// 必须重新输入
			} else {
				// Passwords must match exactly, case included, before the request is sent.
				if (strUserPsd.equals(strMakeSurePsd)) {

					String strCode = mMobileCode.getText().toString();

					mLoginRegisterManager.getHttpClientRegister(strUserName, strUserPsd, strMobile, strCode);
				} else {
					ShowTipsInfo(getString(R.string.PasswordNotSame)); // 密码不一致
				}
			}
		} else if (id == R.id.TextViewReturnLogin) {

			finish();

		} else if (id == R.id.btGetMobileCode) {

			String strMobile = mMobile.getText().toString();
			if (strMobile.isEmpty() || strMobile.length() != 11) {
				ShowTipsInfo(getString(R.string.erroMobile));
				return;
			}

			// The request is sent only while the timer allows it; otherwise the click does nothing
			// and shows no message.
			if (userCloudRegisterCheckCodeManager.isCanGetCheckCode()) {
				mLoginRegisterManager.getMobileCode(strMobile);
			}

		}
	}

}
