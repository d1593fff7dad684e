/*
 * Shows the status of the connected receiver: the app version and expiry date read once from the
 * DeviceParManage singleton, plus temperature, power level and disk space that arrive later.
 * InitData registers a status listener on that singleton and then calls GetDevicePowerOff. Battery
 * answers come back through that listener and are posted to the UI thread, while temperature,
 * power and disk arrive through onEventMainThread. Both paths write into the four string fields
 * and then into the text views, and onDestroy removes the listener again. The fields go into the
 * instance state bundle so the texts survive a rebuild of the activity.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.AboutMachineEvent;
import com.garnovex.southgnssserver.R;

public class SettingPageRtkAboutMachineStatus extends CustomActivity implements View.OnClickListener {

    /**
     * Last shown texts. mPowerFree carries its "%" sign, while mPowerFreeBattery2 holds the bare
     * number. Once mPowerFreeBattery2 is non-empty, the power view switches to the two-battery
     * "A:... B:...%" form.
     */
    private String mTemperature = new String();
    private String mPowerFree = "";
    private String mPowerFreeBattery2 = "";
    private String mDisk = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_rtk_about_machine_status);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_rtk_about_machine_status);
        InitData();
        InitUI();
    }

    @Override
    protected void onDestroy() {
        // Clears the singleton's listener so later status callbacks are no longer delivered to
        // this finished activity.
        DeviceParManage.GetInstance().setStatueListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so every way of closing the page, the home arrow included,
        // plays the same slide-out animation.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the page the same way as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putString("MachineStatusTmp", mTemperature);
        outState.putString("MachineStatusPower", mPowerFree);
        outState.putString("MachineStatusPower1", mPowerFreeBattery2);
        outState.putString("MachineStatusDisk", mDisk);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTemperature = savedInstanceState.getString("MachineStatusTmp");
        mPowerFree = savedInstanceState.getString("MachineStatusPower");
        mPowerFreeBattery2 = savedInstanceState.getString("MachineStatusPower1");
        mDisk = savedInstanceState.getString("MachineStatusDisk");
        // mPowerFreeBattery2 is restored before this call, so when a second battery was known the
        // single-level power text is not written over: both levels are written again instead.
        UpdateRtkStatusUI(mTemperature, mPowerFree, mDisk);
        if (!TextUtils.isEmpty(mPowerFreeBattery2)) {
            setControlTxt(R.id.textViewAboutMachinePower, "A:" + mPowerFree + "  B:" + mPowerFreeBattery2 + "%");
        }
    }

    private void InitData() {
        // The listener is set before the query, so an early answer is not lost.
        DeviceParManage.GetInstance().setStatueListener(new DeviceParManage.onStatueListener() {
            @Override
            public void onStatueCallback(String name, int code, String msg) {
                // Field writes and view updates are posted with runOnUiThread, so they happen on
                // the UI thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Names are compared in upper case, so "device.power_free" matches too;
                        // any other name is ignored.
                        switch (name.toUpperCase()) {
                            case "DEVICE.POWER_FREE":
                                // Only stored here, and the power view is not touched. The new
                                // level appears when a POWER_BATTERY2 answer builds the
                                // two-battery text.
                                mPowerFree = msg + "%";
                                break;
                            case "DEVICE.POWER_BATTERY2":
                                mPowerFreeBattery2 = msg;
                                // a second battery is reported: show both levels
                                if (!TextUtils.isEmpty(mPowerFreeBattery2)) {
                                    // Example: mPowerFree "80%" and mPowerFreeBattery2 "65" give "A:80%
                                    // B:65%".
                                    String power = "A:" + mPowerFree + "  B:" + mPowerFreeBattery2 + "%";
                                    setControlTxt(R.id.textViewAboutMachinePower, power);
                                }
                                break;

                        }
                    }
                });
            }
        });
        DeviceParManage.GetInstance().GetDevicePowerOff();
    }

    private void InitUI() {

        setControlTxt(R.id.textViewAboutMachineVersion, DeviceParManage.GetInstance().GetRTKAppVer());
        setControlTxt(R.id.textViewAboutMachineRegEndTime, DeviceParManage.GetInstance().GetRTKExpireDate());
        // Status texts start empty until the device reports.
        UpdateRtkStatusUI("", "", "");
    }

    /**
     * Stores the three values, then shows them. The power view is written only in single-battery
     * mode, so an "A:… B:…" text set by the listener is not replaced by a single level.
     */
    private void UpdateRtkStatusUI(String temperature, String powerFree, String disk) {
        this.mTemperature = temperature;
        this.mPowerFree = powerFree;
        this.mDisk = disk;

        setControlTxt(R.id.textViewAboutMachineTmp, temperature);

        if (TextUtils.isEmpty(mPowerFreeBattery2)) {
            setControlTxt(R.id.textViewAboutMachinePower, powerFree);
        }
        setControlTxt(R.id.textViewAboutMachineDisk, disk);
    }

    public void onEventMainThread(AboutMachineEvent.DeviceAboutInfoEvent event) {
        if (null == event) return;

        String strTotal = new String();
        String strDisk = new String();

        // Sizes are in MB and switch to GB with two decimals from 1024 up. For example, a used
        // size of 1536 and a total of 4096 show "1.50GB/4.00GB", while 512 and 900 show
        // "512MB/900MB".
        if (event.getDiskTotalVolume() >= 1024)
            strTotal = String.format("%.2fGB", event.getDiskTotalVolume() / 1024.0);
        else
            strTotal = event.getDiskTotalVolume() + "MB";

        if (event.getDiskVolume() >= 1024)
            strDisk = String.format("%.2fGB", event.getDiskVolume() / 1024.0);
        else
            strDisk = event.getDiskVolume() + "MB";

        mPowerFree = String.valueOf(event.getPowerFree());

        // UpdateRtkStatusUI assigns mPowerFree again, so the kept value carries the sign: power 80
        // and temperature 35 become "80%" and "35℃".
        UpdateRtkStatusUI(String.valueOf(event.getHostTemperature()) + "℃",
                String.valueOf(event.getPowerFree()) + "%",
                strDisk + "/" + strTotal);
    }
}
