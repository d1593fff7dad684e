/*
 * Cloud options screen with two switches and one action row. The first switch stores the sync
 * preference in BasicConfig, the second starts or stops SouthUploaLocationService, and the row
 * asks CloudService to send a message. onCreate calls CloudService.getInstance with this activity
 * before setupSwitches, whose later lookups pass null or the application context.
 */
package com.garnovex.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.could.CloudService;
import com.garnovex.could.SouthUploaLocationService;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.UISwitch;

public class UserItemPageSettingCloudSetting extends CustomActivity implements ServiceConnection {
    private void initPlaceholder() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_manage_cloud_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.SynchronizationDatasSetting);

        CloudService.getInstance(this);
        initPlaceholder();
        setupSwitches();
    }

    private void setupSwitches() {
        UISwitch useSynSwitch = (UISwitch) findViewById(R.id.UISwitchUseSyn);
        // Shows the stored preference and writes each change straight back, skipping the write if
        // no BasicConfig instance is returned.
        useSynSwitch.setChecked(BasicConfig.getInstance(null).isUseSyn());
        useSynSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                if (BasicConfig.getInstance(null) != null) {
                    BasicConfig.getInstance(null).setUseSyn(checked);
                }
            }
        });


        UISwitch switchIsUploadLocation = (UISwitch) findViewById(R.id.switchIsUploadLocation);
        // The starting position comes from CloudService's syncing flag, while toggling acts
        // directly on the location service.
        switchIsUploadLocation.setChecked(CloudService.getInstance(null).isSyncing());
        switchIsUploadLocation.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                if (checked) {
                    // Both branches use an explicit intent built from the application context, so
                    // start and stop target the same service class.
                    Intent serviceIntent = new Intent(getApplicationContext(),
                            SouthUploaLocationService.class);
                    startService(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(getApplicationContext(),
                            SouthUploaLocationService.class);
                    stopService(serviceIntent);
                }
            }
        });


        findViewById(R.id.layoutGetMoblieHelper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the row sends one message through the CloudService instance.
                CloudService.getInstance(getApplicationContext()).sendMessage();
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
