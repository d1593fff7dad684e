/*
 * Shows a step-by-step progress screen while the device brings up its network link over APN or
 * WiFi, chosen by the "type" intent extra. Opening the screen sends a command through
 * TopDeviceManage and, for types 1 and 2, starts the connection through DeviceParManage. Leaving
 * through finish() sends the same command with 10 in place of 1. Each
 * DeviceNetAPNConnectStatusEvent carries a status array, which refreshApnUI or refreshWifiUI turns
 * into success, wait or error icons and a tip. The shared error flag stops all later updates after
 * the first failure, so that failure stays on screen.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigApnEvent;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDeviceManage;

public class SettingPageNetApnConnectActivity extends CustomActivity implements  View.OnClickListener {


    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;

    private TextView textViewTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page_net_apn_connect);
        TopDeviceManage.GetInstance(null,null).SendCommand("#SIC,,SET,GNSS.PSIC.SICDAL,1\r\n");

        // Read before initUI, because initUI checks type to relabel the WiFi view. A missing extra
        // counts as 1, the APN case.
        type = getIntent().getIntExtra("type",1);

        initUI();

        // Any other type value, such as 0, starts no connection here, and its later events still
        // go to refreshWifiUI.
        if(type == 1 || type == 2){
            DeviceParManage.GetInstance().SetNTPIPConnectStart(true);
        }
    }
    /**
     * The field initializer runs at construction, before onCreate, so it does not overwrite the
     * value read from the intent.
     */
    private int type = 0 ; // 1 apn , 2i3 wifi

    private void initUI(){
        imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView2 = (ImageView)findViewById(R.id.imageView2);
        imageView3 = (ImageView)findViewById(R.id.imageView3);
        imageView4 = (ImageView)findViewById(R.id.imageView4);
        imageView5 = (ImageView)findViewById(R.id.imageView5);

        textViewTips = (TextView)findViewById(R.id.textViewTips);

        findViewById(R.id.buttonSure).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);

        // For WiFi, the second step is relabelled as the WiFi IP step and the LinearLayout3 row is
        // hidden.
        if(type == 2){
            textView2 = (TextView)findViewById(R.id.textView2);
            textView3 = (TextView)findViewById(R.id.textView3);
            textView2.setText(getString(R.string.setting_rtk_net_WiFi_ip));

            findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both buttons only close the screen, so the command in finish() is sent either way.
        finish();
    }

    @Override
    public void finish() {
        // Sent on every path that goes through finish(), which replaces the value that onCreate
        // set.
        TopDeviceManage.GetInstance(null,null).SendCommand("#SIC,,SET,GNSS.PSIC.SICDAL,10\r\n");
        super.finish();
    }

    /**
     * Once set, this stays true for the life of the activity, and the event handler then ignores
     * every later status.
     */
    private boolean error = false;
    /**
     * status must hold at least three non-null entries: a shorter array throws
     * ArrayIndexOutOfBoundsException, and a null entry throws NullPointerException in the string
     * switch. Index 0 drives the second icon, index 1 the third, and index 2 the fourth and fifth.
     * The switches run in order, so the tip comes from the last one that matched; for
     * {"1","1","2"} it ends as CONNECT_SUCCED.
     */
    private void refreshApnUI(final String[] status){
        switch(status[0]){
            case "1":
                imageView2.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.APN_connect_tips2);
                break;
            case "2":
                imageView2.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.APN_connect_tips1);
                error = true;
                break;
            default:
                break;
        }
        switch (status[1]){
            case "1":
                imageView3.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.setting_item_register_true);
                break;
            case "2":
                imageView3.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.setting_item_register_false);
                error = true;
                break;
            default:
                break;
        }
        switch (status[2]){
            // Code 1 leaves the icons and the tip unchanged.
            case "1":
                break;
            case "2":
                imageView4.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.CONNECT_SUCCED);
                break;
            case "3":
                imageView4.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.CONNECT_FAILD);
                error = true;
                break;
            // Code 4 marks both the connect step and the login step as done at once.
            case "4":
                imageView4.setBackgroundResource(R.drawable.connect_status_success);
                imageView5.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.LOGIN_SUCCED);
                break;
            case "5":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.LOGIN_FAILD);
                error = true;
                break;
            case "6":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.VALIDATE_FAILD);
                error = true;
                break;
            case "7":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.MOUNTPOINT_INEXISTENT);
                error = true;
                break;
            case "8":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.MOUNTPOINT_EXIST);
                error = true;
                break;
            default:
                break;
        }
    }

    /**
     * event needs at least two entries. Index 1, the connect and login stage, is applied first.
     * Index 0, the WiFi stage, is applied only while that stage is below 3.
     */
    private void refreshWifiUI(final String[] event){
        switch (event[1]){
            case "2":
                imageView4.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.CONNECT_SUCCED);
                break;
            case "3":
                imageView4.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.CONNECT_FAILD);
                error = true;
                break;
            case "4":
                imageView4.setBackgroundResource(R.drawable.connect_status_success);
                imageView5.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.LOGIN_SUCCED);
                break;
            case "5":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.LOGIN_FAILD);
                error = true;
                break;
            case "6":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.VALIDATE_FAILD);
                error = true;
                break;
            case "7":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.MOUNTPOINT_INEXISTENT);
                error = true;
                break;
            case "8":
                imageView5.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.MOUNTPOINT_EXIST);
                error = true;
                break;
            default:
                break;
        }

        // An empty stage counts as -1 and lets the WiFi step update, while a non-numeric one
        // throws NumberFormatException. For example, {"2","4"} sets both later icons and returns
        // here, leaving the WiFi icon as it was. {"1","2"} passes on, and the wait tip replaces
        // CONNECT_SUCCED.
        int state = TextUtils.isEmpty(event[1])?-1:Integer.parseInt(event[1]);
        if(state >= 3)return;
        switch (event[0]) {
            case "0":
                imageView2.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.setting_rtk_net_WiFi_no);
                break;
            case "1":
                imageView2.setBackgroundResource(R.drawable.connect_status_wait);
                textViewTips.setText(R.string.setting_rtk_net_connect_doing);
                break;
            case "2":
                imageView2.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.setting_rtk_net_connect_success);
                break;
            case "3":
                imageView2.setBackgroundResource(R.drawable.connect_status_success);
                textViewTips.setText(R.string.setting_rtk_net_WiFi_getWiFi);
                break;
            case "4":
                imageView2.setBackgroundResource(R.drawable.connect_status_error);
                textViewTips.setText(R.string.setting_rtk_net_WiFi_getWiFi_faile);
                error = true;
                break;
            default:
                break;
        }
    }

   public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNConnectStatusEvent event) {
        if(event == null)return;
        if(error)return;
        // Type 1 is APN, and every other type, 2 included, is handled as WiFi.
        if(type == 1){
            refreshApnUI(event.status);
        }
        else{
            refreshWifiUI(event.status);
        }
    }
}
