/*
 * Lets the user view and change the device's cloud service settings and see its connection state.
 * onCreate builds the UI and asks DeviceParManage for the current configuration. The
 * CloudServiceCallBackEvent handler then fills the switch and text fields, hides the loading
 * dialog and asks for the connection status. The CloudServiceSatusEvent handler shows a tip for
 * the status code it reports. Pressing the connect button validates the fields, hashes the
 * password and sends the whole configuration with SetCloudService, showing a loading dialog that
 * either event handler later hides.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.CloudServiceEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

public class SettingPageItemCloudServiceSettingActivity extends CustomActivity implements View.OnClickListener {
    private Button mConnectButton;
    private Button mDisconnectButton;
    private EditText mIpEditText;
    private EditText mPortEditText;
    private EditText mUserEditText;
    private EditText mPasswdEditText;
    UISwitch switchIsServiceOpen;

    //是否开启云服务
    boolean             bIsServiceOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_item_cloud_service_setting);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.cloud_service_setting);
        InitData();
        InitUI();

        // Called after InitUI, because the CloudServiceCallBackEvent handler that shows the answer
        // writes into the views InitUI looks up.
        DeviceParManage.GetInstance().GetCloudService();
    }

    private void InitUI() {
        mConnectButton = (Button) findViewById(R.id.buttonConnect);
        mDisconnectButton = (Button) findViewById(R.id.buttonDisConnect);

        mIpEditText = (EditText) findViewById( R.id.editTextSettingRtkNetConfigIpContent );
        mPortEditText = (EditText) findViewById( R.id.editTextSettingRtkNetConfigPortContent );
        mUserEditText = (EditText) findViewById( R.id.editTextSettingRtkNetConfigUserContent );
        mPasswdEditText = (EditText) findViewById( R.id.editTextSettingRtkNetConfigPasswordContent );

        if (mConnectButton != null)
            mConnectButton.setOnClickListener(this);

        if (mDisconnectButton != null)
            mDisconnectButton.setOnClickListener(this);

        switchIsServiceOpen = (UISwitch) findViewById(R.id.switchIsServiceOpen);
        if( switchIsServiceOpen != null )
        {
            // Starts off, matching the initial false of bIsServiceOpen, so a connect press before
            // any toggle sends "OFF".
            switchIsServiceOpen.setChecked(false);
            switchIsServiceOpen.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    // Only this listener writes bIsServiceOpen, and setCloudServiceParam reads it
                    // to choose "ON" or "OFF".
                    bIsServiceOpen = checkState;
                }
            });
        }
    }


    // 连接状态关联的任务类型
    private enum do_type {
        /**
         * The constants are in the same order as status codes 0 to 6 in the CloudServiceSatusEvent
         * handler, so each ordinal equals its code; for example, do_connectfaile is 3 and matches
         * CONNECT_FAILD.
         */
        do_disconnect,          // 未连网
        do_connecting,          // 正在连接服务器中
        do_connected,           // 已连接服务器，还未登录
        do_connectfaile,        // 连接服务器失败
        do_loginsucceed,        // 登录成功
        do_loginfaile,          // 登录失败
        do_authsucceed          // 验证成功
    };

    /**
     * Shows exactly one of the two buttons: connect while disconnected and disconnect while
     * connected. It changes nothing if either button is missing from the layout.
     */
    private void UpdateUIConnectStatus( boolean IsServiceConnect )
    {
        if( mConnectButton != null && mDisconnectButton != null )
        {
           if (IsServiceConnect)
           {
               mConnectButton.setVisibility(View.INVISIBLE);
               mDisconnectButton.setVisibility(View.VISIBLE);
           }
           else
           {
               mConnectButton.setVisibility(View.VISIBLE);
               mDisconnectButton.setVisibility(View.INVISIBLE);
           }
        }
    }

    private void InitData() {
    }

    private void UpdateUI(Boolean isOpen ,String ip, String  port, String  userName, String  passWord)
    {
        // Unlike InitUI, this checks none of these views for null, so it relies on the layout
        // containing all of them.
        switchIsServiceOpen.setChecked(isOpen);
        mIpEditText.setText(ip);
        mPortEditText.setText(port);
        mUserEditText.setText(userName);
    }

    /**
     * IP, port and password must be non-empty and user may be empty. On a missing field a tip is
     * shown, nothing is sent, and false is returned. So too when the port text does not parse as
     * a decimal integer.
     */
    private boolean setCloudServiceParam()
    {
        String ip = mIpEditText.getText().toString();
        String portText = mPortEditText.getText().toString();
        String user = mUserEditText.getText().toString();
        String passWd = mPasswdEditText.getText().toString();
        // Checks run in the order IP, port, password and stop at the first empty field. If both IP
        // and password are blank, only the IP tip appears.
        if( ip.length() == 0 )
        {
            ShowTipsInfo(R.string.IpCanNotIsNull);
            return false;
        }
       else if( portText.length() == 0 )
       {
           ShowTipsInfo(R.string.PortCanNotIsNull);
           return  false;
       }
        else if( passWd.length() == 0 )
        {
            ShowTipsInfo(R.string.PassWdCanNotIsNull);
            return  false;
        }

        // The password goes to the device only as this lowercased hash. It is computed before the
        // port is parsed, so a bad port still costs one hash call.
        String passwordHash = ControlDataSourceGlobalUtil.getSHA(passWd);
        String lowerPasswordHash = passwordHash.toLowerCase();
        int port;
        try
        {
            // For example, "8080" gives 8080, while "80a" or a number beyond int range throws and
            // shows the format tip. "-1" parses and is sent as -1.
            port = Integer.parseInt(portText);
        }
        catch (NumberFormatException e)
        {
            ShowTipsInfo(R.string.IpOrPortFormateIsUnValid);
            return false;
        }
        // The dialog stays up until the CloudServiceCallBackEvent or CloudServiceSatusEvent
        // handler hides it.
        ShowLoadingDialog(-1,-1L,getString(R.string.NetConfigSetBasicParam));
        // Only the first argument follows the switch. The remaining flag and number arguments are
        // the same on every call.
        DeviceParManage.GetInstance().SetCloudService(bIsServiceOpen ? "ON" : "OFF","ON",
                                                                    ip,port,
                                                                    user,lowerPasswordHash,2,"ON","OFF");
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the connect button's id leads to any work here.
        if(id == R.id.buttonConnect)
        {
           setCloudServiceParam();
        }
    }

    /**
     * Hides the loading dialog and shows the success tip. It then writes the reported values into
     * the fields, with the port turned into text, and requests the connection status, which the
     * CloudServiceSatusEvent handler shows.
     */
    public void onEventMainThread(CloudServiceEvent.CloudServiceCallBackEvent event) {
        if (event == null)
            return;

        HideLoadingDialog();
        ShowTipsInfo(R.string.setting_rtk_net_setting_success);

        //回调数据重组赋值UI
        UpdateUI(event.getIsOpen(),
                 event.getIp(),
                 String.valueOf(event.getPort()),
                event.getUserName(),
                event.getPassWord());

        DeviceParManage.GetInstance().GetCloudServiceStatue();
    }

    public void onEventMainThread(CloudServiceEvent.CloudServiceSatusEvent event) {
        if (event == null)
            return;
        HideLoadingDialog();
        // Codes outside 0 to 6 show no tip, although the loading dialog has already been hidden
        // above.
        switch (event.getStatus())
        {
            case 0:
                ShowTipsInfo(R.string.DISCONNECTION);
                break;
            case 1:
                ShowTipsInfo(R.string.CONNECTING);
                break;
            case 2:
                ShowTipsInfo(R.string.cloud_service_connected);
                break;
            case 3:
                ShowTipsInfo(R.string.CONNECT_FAILD);
                break;
            case 4:
                ShowTipsInfo(R.string.LOGIN_SUCCED);
                break;
            case 5:
                ShowTipsInfo(R.string.LOGIN_FAILD);
                break;
            case 6:
                ShowTipsInfo(R.string.VALIDATE_SUCCED);
                break;
                default:
                    break;
        }
    }
}
