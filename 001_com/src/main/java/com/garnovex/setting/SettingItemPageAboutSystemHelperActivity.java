package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

/** The help page of the user page: how to use the program, as text. */
public class SettingItemPageAboutSystemHelperActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_about_system_helper);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleAboutSystemHelper);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }
}
