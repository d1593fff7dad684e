/*
 * Shows the settings manager screen it inherits without change, because onCreate only calls the
 * superclass.
 */
package com.garnovex.gistar;

import android.os.Bundle;

import com.garnovex.setting.SettingsManagerActivity;

public class GIStarSettingsManagerActivity extends SettingsManagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
