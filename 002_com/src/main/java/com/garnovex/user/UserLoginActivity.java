package com.garnovex.user;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customs.LoginRegisterManager;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.glue.SynUserStatuEvent;
import com.garnovex.southgnssserver.R;

/**
 * Cloud account login, started by the survey part's user hub (action GARNOVEX_USER_LOGIN_MANAGE,
 * for a result). A successful login stores user, password and token through LoginRegisterManager
 * and closes the screen; the hub then reads the stored account. Links to the sign-up page.
 */
public class UserLoginActivity extends CustomActivity implements View.OnClickListener {

	EditText medUserName;
	EditText medUserPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_login);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.LoginText);

		medUserName = (EditText) findViewById(R.id.editTextUser);
		medUserPassword = (EditText) findViewById(R.id.editTextPsw);
		findViewById(R.id.Login).setOnClickListener(this);

		TextView txtRegister = (TextView) findViewById(R.id.TextViewRegister);
		txtRegister.setOnClickListener(this);
		txtRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtRegister.getPaint().setAntiAlias(true);
	}

	/**
	 * Closes the screen with RESULT_OK once the login succeeded; a refusal (already shown by the
	 * manager) leaves the form as it is.
	 */
	public void onEventMainThread(SynUserStatuEvent.UserLoginStatue event) {
		if (event != null && event.getIsLoginSuccess()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Login) {
			String strUserName = medUserName.getText().toString();
			String strUserPsd = medUserPassword.getText().toString();
			if (strUserName.isEmpty() || strUserPsd.isEmpty()) {
				ShowTipsInfo(getString(R.string.UserMessageFail));
				return;
			}
			LoginRegisterManager.GetInstance(this).getHttpClientLogin(strUserName, strUserPsd);
		} else if (id == R.id.TextViewRegister) {
			startActivity(new Intent(this, UserRegisterActivity.class));
		}
	}
}
