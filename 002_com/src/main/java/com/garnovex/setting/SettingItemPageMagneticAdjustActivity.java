/*
 * Runs the device's magnetic adjustment through DeviceParManage and shows its progress. Start
 * sends the request and disables itself in favour of cancel. Progress events update the bar and
 * the status text only while isAdjusting is true. Both cancel buttons send cancelSensorAdjust, and
 * one of them also closes the screen. The parameter-set status listener lives from onCreate until
 * onDestroy and shows a success tip for status 0 and a failure tip for anything else.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.ReceiveGnssEvent;
import com.garnovex.southgnssserver.R;

public class SettingItemPageMagneticAdjustActivity extends CustomActivity implements View.OnClickListener {

    private Button btnStartAdjust;
    private Button btnCancelAdjust;
    private Button btnCancel;
    private TextView tvSensorAdjustStatus;
    private ProgressBar pbAdjust;

    /**
     * True between a start click and either completion at 100 or a cancel; progress events are
     * ignored outside that window.
     */
    private boolean isAdjusting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_item_page_magnetic_adjust);
        getActionBar().setTitle(getString(R.string.SettingItemPageMagneticAdjust));
        initUI();
        initData();

        DeviceParManage.GetInstance().setStatueListener(new DeviceParManage.onStatueListener() {
            @Override
            public void onStatueCallback(String tag, int statue, String info) {
                // The callback thread is not known, so the tip is shown through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(statue == 0){
                            ShowTipsInfo(getString(R.string.ParamSetSuccess));
                        }else{
                            ShowTipsInfo(getString(R.string.ParamSetFail));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Setting the listener to null stops status callbacks from reaching a destroyed activity.
        DeviceParManage.GetInstance().setStatueListener(null);
        super.onDestroy();
    }

    private void initData() {
    }

    private void initUI() {
        tvSensorAdjustStatus = (TextView) findViewById(R.id.tvSensorAdjustStatus);
        btnStartAdjust = (Button) findViewById(R.id.btnStartAdjust);
        btnCancelAdjust = (Button) findViewById(R.id.btnCancelAdjust);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnStartAdjust.setOnClickListener(this);
        btnCancelAdjust.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        pbAdjust = (ProgressBar) findViewById(R.id.pbAdjust);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartAdjust) {
            // The buttons switch to the adjusting state right after the request, without waiting
            // for a reply.
            DeviceParManage.GetInstance().startMagneticAdjust();
            setAdjustStatus(true);
        } else if (v.getId() == R.id.btnCancelAdjust) {
            DeviceParManage.GetInstance().cancelSensorAdjust();
            setAdjustStatus(false);
            // Clears the bar after a cancel. Events that arrive later are dropped by the
            // isAdjusting check.
            pbAdjust.setProgress(0);
            tvSensorAdjustStatus.setText(R.string.SettingItemPageAdjustCancelSuccess);
        }else if(v.getId() == R.id.btnCancel){
            // Leaving by this button always sends a cancel first, even if nothing is running.
            DeviceParManage.GetInstance().cancelSensorAdjust();
            finish();
        }
    }

    /**
     * Keeps the two buttons mutually exclusive, following the flag.
     */
    private void setAdjustStatus(boolean status) {
        isAdjusting = status;
        btnCancelAdjust.setEnabled(isAdjusting);
        btnStartAdjust.setEnabled(!isAdjusting);
    }

    public void onEventMainThread(ReceiveGnssEvent.ReceiveATTSensorAdjustProgressEvent event) {
        if (event == null) {
            return;
        }
        if (!isAdjusting) {
            return;
        }
        // Only the magnetic progress field drives this screen.
        pbAdjust.setProgress(event.mdMagAdjustProgress);
        // Completion is keyed to mdMagAdjustProgress reaching exactly 100.
        if (event.mdMagAdjustProgress == 100) {
            tvSensorAdjustStatus.setText(R.string.SettingItemPageMagAdjustSuccess);
            setAdjustStatus(false);
        } else {
            // Progress below 100, for example 30, is written into the status tip through
            // String.format.
            tvSensorAdjustStatus.setText(String.format(getString(R.string.SettingItemPageMagAdjustStatusTips),event.mdMagAdjustProgress));
        }
    }
}
