package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

/**
 * The function introduction page of the user page. Its caller sets layoutId to the introduction
 * of the running edition before starting it.
 */
public class SettingItemPageAboutSystemFunctionIntroActivity extends CustomActivity {

    public static int layoutId = R.layout.layout_setting_about_system_function_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleAboutSystemFunctionIntro);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }
}
