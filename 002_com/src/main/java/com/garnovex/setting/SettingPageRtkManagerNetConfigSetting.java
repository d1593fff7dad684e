/*
 * Lets the user set how the device reaches the network: either pick a Wi-Fi access point or enter
 * APN settings, depending on the "netwoorkType" extra. A row click opens a Wi-Fi selection or APN
 * dialog. The dialog calls back into this activity, which shows a loading dialog and sends
 * commands through the DeviceParManage singleton. Replies arrive later in the onEventMainThread
 * handlers, which hide the loading dialog and show a tip. An APN change sends three commands, and
 * mApnConfigStatus holds one slot per reply (0 APN, 1 user name, 2 password), so a result is shown
 * only after all three have answered.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectTemplateWithWifiRefreshDialog;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.devicepar.WifiApPara;
import com.garnovex.glue.NetConfigApnEvent;
import com.garnovex.glue.NetConfigWifiEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRtkManagerNetConfigSetting extends CustomActivity
        implements View.OnClickListener, SelectTemplateWithWifiRefreshDialog.onCustomDialogWithWifiRefreshListener, SettingPageNetConfigAPNDialog.onNetConfigListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_net_config_setting);
        getActionBar().setTitle(R.string.network_config_setting);
        // InitUI looks up views by id, so it must run after setContentView has inflated the
        // layout.
        InitData();
        InitUI();
    }

    @Override
    public void onClick(View v) {
        // Only the two config rows get this listener in InitUI, so any other id falls through the
        // switch and nothing happens.
        int clickId = v.getId();
        switch (clickId) {
            case R.id.layoutSettingRtkNetConfigWifiConfig: {
                // The dialog lists the access points DeviceParManage currently holds. It reports a
                // choice through onCustomDialogWithWifiSelectListener, or asks for a rescan
                // through onCustomDialogWithWifiRefreshPleaseListener.
                SelectTemplateWithWifiRefreshDialog.newInstance(getString(R.string.setting_rtk_net_config_wifi), DeviceParManage.GetInstance().getVectorApPara(), -1, giPageNetConfigWifiConfigDialogId)
                        .show(getSupportFragmentManager(), "SelectDialog");
                break;
            }
            case R.id.layoutSettingRtkNetConfigApn: {
                // The dialog is prefilled with the APN, user name and password that
                // DeviceParManage currently holds, and returns the edited values through
                // onApnConfigListener.
                SettingPageNetConfigAPNDialog.newInstance(getString(R.string.setting_rtk_net_config_apn), DeviceParManage.GetInstance().GetAPN(), DeviceParManage.GetInstance().GetAPNUserName(), DeviceParManage.GetInstance().GetAPNPassword(), giPageNetConfigApnConfigDialogId)
                        .show(getSupportFragmentManager(), "ApnDialog");
                break;
            }
        }

    }

    private void InitData() {
    }

    private void InitUI() {
        // Each row is wired only if the layout contains it, so a layout lacking either row still
        // loads.
        View layoutSettingRtkNetConfigWifiConfig = findViewById(R.id.layoutSettingRtkNetConfigWifiConfig);
        if(layoutSettingRtkNetConfigWifiConfig != null){
            layoutSettingRtkNetConfigWifiConfig.setOnClickListener(this);
        }
        View layoutSettingRtkNetConfigApn = findViewById(R.id.layoutSettingRtkNetConfigApn);
        if(layoutSettingRtkNetConfigApn != null){
            layoutSettingRtkNetConfigApn.setOnClickListener(this);
        }
        // The extra decides which rows stay visible. "WIFI" keeps only the Wi-Fi row and fills its
        // label with the current Wi-Fi name after ApplyWifiInfo. "CELLULAR_NET" keeps only the APN
        // row. Any other value hides both rows.
        String strNetwork = getIntent().getStringExtra("netwoorkType");
        switch (strNetwork){
            case "WIFI": {
                DeviceParManage.GetInstance().ApplyWifiInfo();
                if(layoutSettingRtkNetConfigApn != null){
                    layoutSettingRtkNetConfigApn.setVisibility(View.GONE);
                }
                setControlTxt(R.id.textViewSettingRtkNetConfigWifiContent, DeviceParManage.GetInstance().GetWifiName());
            }
            break;
            case "CELLULAR_NET": {
                if(layoutSettingRtkNetConfigWifiConfig != null){
                    layoutSettingRtkNetConfigWifiConfig.setVisibility(View.GONE);
                }
            }
            break;
            default: {
                if(layoutSettingRtkNetConfigApn != null){
                    layoutSettingRtkNetConfigApn.setVisibility(View.GONE);
                }
                if(layoutSettingRtkNetConfigWifiConfig != null){
                    layoutSettingRtkNetConfigWifiConfig.setVisibility(View.GONE);
                }
            }
            break;
        }
    }


    @Override
    public void onCustomDialogWithWifiSelectListener(int type, int position, ArrayList<WifiApPara> wifiApParaArrayList, String strPassWord) {
        // position must be a valid index into the list the dialog passed back. Only the SSID is
        // taken from the chosen entry and paired with the typed password.
        WifiApPara selectedAp = wifiApParaArrayList.get(position);
        // The loading dialog stays up until DeviceNetConnectWIFIEvent arrives and hides it.
        ShowLoadingDialog(-1,-1L,getString(R.string.WifiConnecting));
        DeviceParManage.GetInstance().ConnectWifi(selectedAp.strSSID,strPassWord);
    }

    @Override
    public void onCustomDialogWithWifiRefreshPleaseListener() {
        // The loading dialog gets the Wi-Fi list wait time from ControlDataSourceGlobalUtil while
        // the scan runs; DeviceNetScanWIFIEvent hides it.
        ShowLoadingDialog(-1, ControlDataSourceGlobalUtil.wifi_list_wait_time,getString(R.string.WifiListRefreshing));
        DeviceParManage.GetInstance().ScanWIFI();
    }

    @Override
    public  void onApnConfigListener(int type, String strApn, String strUserName, String strPassWord) {
        // Callbacks whose type differs from the APN dialog id are ignored.
        if(type == giPageNetConfigApnConfigDialogId) {
            // The label shows the requested APN at once; on full success it is rewritten with the
            // APN read back from DeviceParManage.
            setControlTxt(R.id.textViewSettingRtkNetConfigApnContent,strApn);
            // All three slots are reset to command_wait before the commands go out, so slot values
            // left from an earlier attempt do not count as answers to this one.
            mApnConfigStatus[0] = ControlDataSourceGlobalUtil.command_wait;
            mApnConfigStatus[1] = ControlDataSourceGlobalUtil.command_wait;
            mApnConfigStatus[2] = ControlDataSourceGlobalUtil.command_wait;
            // This dialog is hidden once all three replies have arrived.
            ShowLoadingDialog(-1, -1L);
            // The three APN handlers below each fill one slot: the APN reply goes to slot 0, the
            // user name reply to slot 1 and the password reply to slot 2.
            DeviceParManage.GetInstance().SetAPN(strApn);
            DeviceParManage.GetInstance().SetAPNUserAndPassword(strUserName, strPassWord);
        }
    }

    //Event
    public void onEventMainThread(NetConfigWifiEvent.DeviceNetScanWIFIEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        // The loading dialog closes on either outcome; only the tip differs.
        if (event.getStatus() == true) {
            ShowTipsInfo(R.string.WifiListSuccess);
        } else {
            ShowTipsInfo(R.string.WifiListFailed);
        }
    }

    //Event
    public void onEventMainThread(NetConfigWifiEvent.DeviceNetConnectWIFIEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        // The label takes the Wi-Fi name carried by the event, whether or not the connection
        // succeeded.
        setControlTxt(R.id.textViewSettingRtkNetConfigWifiContent,event.getWifiName());
        ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
    }

    //Event
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNEvent event) {
        if (event == null) {
            return;
        }
        // Each handler checks the other two slots before writing its own slot at the end, so the
        // reply that arrives last decides the outcome. Example: the APN reply succeeds first
        // (slots 1 and 2 still wait, nothing shown, slot 0 becomes success). The user name reply
        // succeeds next (slot 2 still waits, slot 1 becomes success). The password reply then
        // fails; slots 0 and 1 are no longer waiting, so the password handler closes the dialog
        // with the failure tip.
        if(event.getStatus()) {
            // The success tip shows only when this is the last of three successes: both other slots
            // already hold command_success.
            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_success && mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_success) {
                HideLoadingDialog();
                setControlTxt(R.id.textViewSettingRtkNetConfigApnContent, DeviceParManage.GetInstance().GetAPN());
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mApnConfigStatus[1] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[2] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else {
            // When both other replies have arrived, the dialog closes with the failure tip.
            if(mApnConfigStatus[1] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[2] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        // This slot is written only after the checks, so the handler never counts its own reply
        // when deciding.
        mApnConfigStatus[0] = event.getStatus()?ControlDataSourceGlobalUtil.command_success:ControlDataSourceGlobalUtil.command_failed;
    }

    //Event
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNUserNameEvent event) {
        if (event == null) {
            return;
        }
        if(event.getStatus()) {
            // Same rule as the APN handler: success shows only when the APN and password slots both
            // already succeeded.
            if(mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_success && mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_success) {
                HideLoadingDialog();
                setControlTxt(R.id.textViewSettingRtkNetConfigApnContent, DeviceParManage.GetInstance().GetAPN());
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mApnConfigStatus[0] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[2] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else {
            // When the APN and password replies have arrived, the dialog closes with the failure tip.
            if(mApnConfigStatus[0] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[2] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        // The user name reply is recorded in slot 1 only after the decision above, as in the other
        // two handlers.
        mApnConfigStatus[1] = event.getStatus()?ControlDataSourceGlobalUtil.command_success:ControlDataSourceGlobalUtil.command_failed;
    }

    //Event
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNPassWordEvent event) {
        if (event == null) {
            return;
        }
        if(event.getStatus()) {
            // Success shows only when the APN and user-name slots both already succeeded.
            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_success && mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_success) {
                HideLoadingDialog();
                setControlTxt(R.id.textViewSettingRtkNetConfigApnContent, DeviceParManage.GetInstance().GetAPN());
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mApnConfigStatus[1] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[0] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else {
            // When the APN and user-name replies have arrived, the dialog closes with the failure tip.
            if(mApnConfigStatus[1] != ControlDataSourceGlobalUtil.command_wait && mApnConfigStatus[0] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        // The password reply fills slot 2 last, after the completion checks.
        mApnConfigStatus[2] = event.getStatus()?ControlDataSourceGlobalUtil.command_success:ControlDataSourceGlobalUtil.command_failed;
    }

    /**
     * This id is passed to the Wi-Fi dialog; the Wi-Fi callbacks do not compare it against their
     * type argument.
     */
    private final int giPageNetConfigWifiConfigDialogId = 6;
    /**
     * onApnConfigListener acts only when the callback type equals this value.
     */
    private final int giPageNetConfigApnConfigDialogId = 6;

    /**
     * One reply slot per APN command: index 0 for the APN, 1 for the user name, 2 for the
     * password. onApnConfigListener resets them before each attempt.
     */
    private int[] mApnConfigStatus = new int[3];
}
