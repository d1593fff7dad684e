/*
 * Edits the network work parameters (IP, port, user, password, mode, accept point) and the APN
 * settings of a device. Values are seeded from the DeviceParManage singleton and changes are sent
 * back through it. The mConfigData snapshot is the shared state: dialogs write into it, InitUI and
 * UpdateUI copy it into the views, and the text fields are copied back into it only when state is
 * saved or a record is stored. Device replies arrive in the onEventMainThread handlers.
 * mActionAfterWorkParam is set before setWorkParam runs and decides whether a work-parameter reply
 * refreshes the accept point list or opens the connect screen. Named parameter sets are stored
 * through SelfDbManager and reloaded from the manager activity started with request code 2000.
 */
package com.garnovex.setting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.SelectTemplateWithAcceptPointRefreshDialog;
import com.garnovex.db.NetMobileItems;
import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigApnEvent;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRtkManagerNetConfigApn extends CustomActivity implements View.OnClickListener,
        SelectTemplateDialog.onCustomDialogSelectedListener,
        SettingPageNetConfigAPNDialog.onNetConfigListener,
        SelectTemplateWithAcceptPointRefreshDialog.onCustomDialogWithAcceptPointRefreshListener,
        TemplateInputDialog.OnInputConfirmedListener{

    private EditText mIpEditText;
    private EditText mPortEditText;
    private EditText mUserEditText;
    private EditText mPasswdEditText;
    private TextView mModeTextView;
    private TextView mAcceptTextView;
    private TextView mApnTextView;

    private Button mConnectButton;
    private Button mDisconnectButton;

    /**
     * Database id of the record last loaded from the manager screen, or -1 when none has been
     * loaded; OnSave uses it only to prefill the save name.
     */
    private long mDbId = -1;

    /**
     * Follow-up for the next work-parameter reply: nothing, ask the device for a fresh accept
     * point list, or report the connect result.
     */
    private enum do_type { do_none, do_refresh_accept_point, do_connect_device }
    private do_type      mActionAfterWorkParam       = do_type.do_none;

    // status of the APN server, user name and password commands
    private int[]         mApnConfigStatus = new int[3];

    /**
     * Snapshot of every field the page edits, carried across recreation through the Bundle. APN
     * user and password have no view of their own but are still saved and restored with it.
     */
    private static class ConfigData implements Parcelable {
        public String mIpString              = new String();
        public String mPortString            = new String();
        public String mUserString            = new String();
        public String mPasswdString          = new String();
        public String mModeString            = new String();
        public String mAcceptPointString     = new String();

        public String mApnServer             = new String();
        public String mApnUser               = new String();
        public String mApnPasswd             = new String();

        public ConfigData() {}

        /**
         * Reads the strings in exactly the order writeToParcel writes them, so adding or moving a
         * field means changing both methods the same way.
         */
        public ConfigData(Parcel in) {
            mIpString = in.readString();
            mPortString = in.readString();
            mUserString = in.readString();
            mPasswdString = in.readString();

            mModeString = in.readString();
            mAcceptPointString = in.readString();

            mApnServer = in.readString();
            mApnUser = in.readString();
            mApnPasswd = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mIpString);
            dest.writeString(mPortString);
            dest.writeString(mUserString);
            dest.writeString(mPasswdString);

            dest.writeString(mModeString);
            dest.writeString(mAcceptPointString);

            dest.writeString(mApnServer);
            dest.writeString(mApnUser);
            dest.writeString(mApnPasswd);
        }

        /**
         * Needed so getParcelable in onRestoreInstanceState can rebuild the snapshot from the
         * saved Bundle.
         */
        public static final Parcelable.Creator<ConfigData> CREATOR = new Parcelable.Creator<ConfigData>() {
            public ConfigData createFromParcel(Parcel in) {
                return new ConfigData(in);
            }

            public ConfigData[] newArray(int size) {
                return new ConfigData[size];
            }
        };
    }

    private ConfigData                 mConfigData      = new ConfigData();
    /**
     * Set when the user asks for a list refresh, so that the accept point reply shows its success
     * tip only for that request; it is cleared on the next successful reply.
     */
    private boolean mbRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setting_net_config);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_rtk_net_apn_title);

        // InitData must run first, because InitUI fills the views from mConfigData.
        InitData();
        InitUI();

    }

    @Override
    public void finish(){
        // The slide animation is applied on every finish, including the home button path in
        // onOptionsItemSelected.
        super.finish();
        overridePendingTransition( R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // The edit fields are not mirrored into mConfigData while the user types, so they are
        // copied here. Mode, accept point and APN are already kept current by the dialog
        // callbacks.
        mConfigData.mIpString            = mIpEditText.getText().toString();
        mConfigData.mPortString          = mPortEditText.getText().toString();
        mConfigData.mUserString          = mUserEditText.getText().toString();
        mConfigData.mPasswdString        = mPasswdEditText.getText().toString();

        outState.putParcelable("UIStatusConfigData", mConfigData);

        // The enum is stored by ordinal, and onRestoreInstanceState indexes do_type.values() with
        // it, so both sides rely on the same enum order.
        outState.putInt("SetWorkParamAfterDoThinkType", mActionAfterWorkParam.ordinal());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so InitUI has already bound the views that UpdateUI writes to.
        // The restored snapshot replaces the one InitData read from the device.
        mActionAfterWorkParam     = do_type.values()[savedInstanceState.getInt("SetWorkParamAfterDoThinkType")];

        mConfigData       = (ConfigData)savedInstanceState.getParcelable("UIStatusConfigData");

        UpdateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A LayoutInflater accepts setFactory only once and a second call throws, hence the null
        // check. The factory restyles the action bar menu item views.
        if(getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(new LayoutInflater.Factory(){
                @Override
                public View onCreateView(String name, Context context,
                                         AttributeSet attrs) {
                    // Only the two internal menu item view classes are handled. For any other name
                    // the factory returns null, so normal inflation takes over.
                    if(name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        LayoutInflater li = getLayoutInflater();
                        try {
                            View view = li.createView(name, null, attrs);

                            // Text color, pixel size and the default typeface come from resources,
                            // so each text menu item matches the action bar style.
                            if(view instanceof TextView) {
                                ((TextView)view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView)view).setTypeface(Typeface.DEFAULT);
                            }

                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Also reached when createView throws, so a failed custom inflation falls back
                    // to the default view.
                    return null;
                }
            });
        }

        getMenuInflater().inflate(R.menu.setting_net_config_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch falls through to the superclass call, and its result is what this method
        // returns.
        switch (item.getItemId()) {
            case R.id.itemNetConfigManage: {
                OnManager();
            }
            break;
            case R.id.itemNetConfigSave: {
                OnSave();
            }
            break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads every field from the device layer. The port is held as an int there and is turned into
     * text here for the edit field.
     */
    private void InitData(){
        if(mConfigData == null) {
            mConfigData = new ConfigData();
        }

        mConfigData.mIpString          = DeviceParManage.GetInstance().GetWorkParaIP();
        mConfigData.mPortString        = String.valueOf(DeviceParManage.GetInstance().GetWorkParaPort());
        mConfigData.mUserString        = DeviceParManage.GetInstance().GetWorkParaUserName();
        mConfigData.mPasswdString      = DeviceParManage.GetInstance().GetWorkParaPassword();
        mConfigData.mModeString        = DeviceParManage.GetInstance().GetWorkParaMode();
        mConfigData.mAcceptPointString = DeviceParManage.GetInstance().GetWorkParaMountPoint();

        mConfigData.mApnServer         = DeviceParManage.GetInstance().GetAPN();
        mConfigData.mApnUser           = DeviceParManage.GetInstance().GetAPNUserName();
        mConfigData.mApnPasswd         = DeviceParManage.GetInstance().GetAPNPassword();
    }

    /**
     * Copies the snapshot into the views as stored, without the wiselink mapping InitUI applies.
     * The APN user and password are not displayed.
     */
    private void UpdateUI(){
        mIpEditText.setText(mConfigData.mIpString);
        mPortEditText.setText(mConfigData.mPortString);
        mUserEditText.setText(mConfigData.mUserString);
        mPasswdEditText.setText(mConfigData.mPasswdString);

        mModeTextView.setText(mConfigData.mModeString);
        mAcceptTextView.setText(mConfigData.mAcceptPointString);

        mApnTextView.setText(mConfigData.mApnServer);
    }

    private void InitUI(){
        // Each clickable row is looked up with a null check, so a layout without a row simply gets
        // no handler for it.
        View layoutMode = findViewById(R.id.layoutSettingRtkNetConfigMode);
        if(layoutMode != null){
            layoutMode.setOnClickListener(this);
        }

        View layoutAcceptPoint = findViewById(R.id.layoutSettingRtkNetConfigAcceptPoint);
        if(layoutAcceptPoint != null){
            layoutAcceptPoint.setOnClickListener(this);
        }

        View layoutApn = findViewById(R.id.layoutSettingRtkNetConfigApn);
        if(layoutApn != null){
            layoutApn.setOnClickListener(this);
        }

        mIpEditText        = (EditText)findViewById  (R.id.editTextSettingRtkNetConfigIpContent);
        mPortEditText      = (EditText)findViewById  (R.id.editTextSettingRtkNetConfigPortContent);
        mUserEditText      = (EditText)findViewById  (R.id.editTextSettingRtkNetConfigUserContent);
        mPasswdEditText    = (EditText)findViewById  (R.id.editTextSettingRtkNetConfigPasswordContent);
        mModeTextView      = (TextView)findViewById  (R.id.textViewSettingRtkNetConfigModeContent);
        mAcceptTextView    = (TextView)findViewById  (R.id.textViewSettingRtkNetConfigAcceptPointContent);
        mApnTextView       = (TextView)findViewById  (R.id.textViewSettingRtkNetConfigApnContent);

        mConnectButton     = (Button)findViewById(R.id.buttonConnect);
        mDisconnectButton  = (Button)findViewById(R.id.buttonDisConnect);

        if (mConnectButton != null) {
            mConnectButton.setOnClickListener(this);
        }

        if (mDisconnectButton != null) {
            mDisconnectButton.setOnClickListener(this);
        }

        // Reads the current connection flag so that the correct button is visible on first
        // display.
        boolean isConnect = DeviceParManage.GetInstance().GetIsNTPIPConnectStart();
        UpdateUIConnectStatus(isConnect);

        mIpEditText.setText(mConfigData.mIpString);
        mPortEditText.setText(mConfigData.mPortString);
        mUserEditText.setText(mConfigData.mUserString);
        mPasswdEditText.setText(mConfigData.mPasswdString);

        // A "wiselink" mode is shown as empty. setWorkParam rejects an empty mode, so the user
        // has to pick one of the listed modes before connecting. Only InitUI maps this value;
        // UpdateUI shows the mode as stored.
        mModeTextView.setText(mConfigData.mModeString.equalsIgnoreCase("wiselink") ? "" : mConfigData.mModeString);
        mAcceptTextView.setText(mConfigData.mAcceptPointString);

        mApnTextView.setText(mConfigData.mApnServer);
    }

    /**
     * Shows exactly one of the connect and disconnect buttons. INVISIBLE keeps the hidden button's
     * space in the layout. Nothing happens if either button is missing.
     */
    private void UpdateUIConnectStatus(boolean isConnect){
        if(mConnectButton != null && mDisconnectButton != null){
            if(isConnect){
                mConnectButton   .setVisibility(View.INVISIBLE);
                mDisconnectButton.setVisibility(View.VISIBLE);
            }
            else{
                mConnectButton   .setVisibility(View.VISIBLE);
                mDisconnectButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    //onClickListener接口
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layoutSettingRtkNetConfigMode){
            // indexOf gives -1 when the stored mode is not one of the three listed, for example an
            // empty or "wiselink" mode, and the dialog receives that as its preselected index.
            // Request code 4 routes the choice to onCustomDialogSingleSelectedListener.
            ArrayList<String> modeStringList = GetNetConfigModeList();

            SelectTemplateDialog modeSelDialog = SelectTemplateDialog.newInstance(getString(R.string.setting_rtk_net_config_mode), modeStringList, modeStringList.indexOf(mConfigData.mModeString), 4);

            modeSelDialog.show(getSupportFragmentManager(), "SelectDialog");
        }
        else if(v.getId() == R.id.layoutSettingRtkNetConfigAcceptPoint){
            // In BASE system mode the accept point is typed freely, with request code 5 handled in
            // onInputConfirmed. Otherwise it is picked from the device's mount point list with
            // nothing preselected, and the pick arrives in
            // onCustomDialogWithAcceptPointSelectListener.
            if(DeviceParManage.GetInstance().GetCurSysMode().equalsIgnoreCase("BASE")) {
                TemplateInputDialog acceptInputDialog = TemplateInputDialog.newInstance(getString(R.string.setting_rtk_net_config_accept_point), 5, 1, null);
                acceptInputDialog.show(getFragmentManager(), "AcceptDialog");
            }
            else {
                ArrayList<String> acceptPointStringList = GetNetConfigAcceptPointList();
                SelectTemplateWithAcceptPointRefreshDialog acceptSelectDialog = SelectTemplateWithAcceptPointRefreshDialog.newInstance(getString(R.string.setting_rtk_net_config_accept_point), acceptPointStringList, -1, 5);
                acceptSelectDialog.show(getSupportFragmentManager(), "AcceptDialog");
            }
        }
        else if(v.getId() == R.id.layoutSettingRtkNetConfigApn){
            // APN user and password are reread from the device before the dialog opens. The server
            // name comes from mConfigData, which may hold a value not yet sent or one loaded from
            // a record.
            mConfigData.mApnUser   = DeviceParManage.GetInstance().GetAPNUserName();
            mConfigData.mApnPasswd = DeviceParManage.GetInstance().GetAPNPassword();
            SettingPageNetConfigAPNDialog netConfigApnDialog = SettingPageNetConfigAPNDialog.newInstance(getString(R.string.setting_rtk_net_config_apn), mConfigData.mApnServer, mConfigData.mApnUser, mConfigData.mApnPasswd, 6);
            netConfigApnDialog.show(getSupportFragmentManager(), "ApnDialog");
        }
        else if(v.getId() == R.id.buttonConnect){
            // The action is set before sending because the work-parameter reply handler reads it.
            // It is reset on validation failure so that a later reply does not open the connect
            // screen.
            mActionAfterWorkParam = do_type.do_connect_device;

            if(!setWorkParam()) {
                mActionAfterWorkParam = do_type.do_none;
            }
        }
        else if(v.getId() == R.id.buttonDisConnect){
            // This loading dialog is closed by the DeviceNTRIPDisConnectEvent handler.
            ShowLoadingDialog(-1, -1L, getString(R.string.setting_rtk_net_disconnect_doing));

            DeviceParManage.GetInstance().SetNTPIPConnectStart(false);
        }
    }

    //实现接口 SelectTemplateDialog.onCustomDialogSelectedListener
    @Override
    public void onCustomDialogSingleSelectedListener(int iSeletedRequestCode, int iSelectItemIndex, ArrayList<String> selectItemList) {
        if(iSeletedRequestCode == 4) {
            String strSelItem = selectItemList.get(iSelectItemIndex);

            if(mModeTextView != null){
                mModeTextView.setText(strSelItem);
            }

            // Only the snapshot and the mode label change. Nothing is sent to the device until
            // Connect or a list refresh.
            mConfigData.mModeString = strSelItem;
        }
        else if(iSeletedRequestCode == 7) {
            // A new ConfigData holds empty strings in every field, so this replaces the whole
            // snapshot and UpdateUI clears every view except the IP. Index 0 selects the first
            // address and any other index selects the second.
            ConfigData item = new ConfigData();

            if(iSelectItemIndex == 0) {
                item.mIpString = "192.168.0.11";
            }
            else {
                item.mIpString = "192.168.0.111";
            }

            mConfigData = item;
            UpdateUI();
        }
    }

    //实现接口 SettingPageNetConfigAPNDialog.onNetConfigListener
    @Override
    public void onApnConfigListener(int identifier, String strApn, String strUser, String strPasswd) {
        // Identifier 6 is the request code passed when the APN dialog was opened in onClick.
        if(identifier == 6) {
            if (mApnTextView != null) {
                mApnTextView.setText(strApn);
            }
            mConfigData.mApnServer = strApn;
            mConfigData.mApnUser = strUser;
            mConfigData.mApnPasswd = strPasswd;

            // All three slots start as waiting, so checkApnConfigFailed stays silent until the
            // server, user name and password replies have each arrived. Slot 0 is the server, 1
            // the user name and 2 the password, matching the three reply handlers.
            mApnConfigStatus[2] = mApnConfigStatus[1] = mApnConfigStatus[0] = ControlDataSourceGlobalUtil.command_wait;
            ShowLoadingDialog(-1, -1L);

            // User name and password go out in one call, yet the page waits for a separate reply
            // for each slot.
            DeviceParManage.GetInstance().SetAPN(strApn);
            DeviceParManage.GetInstance().SetAPNUserAndPassword(strUser, strPasswd);
        }
    }

    private void OnManager(){
        // Request code 2000 is matched in onActivityResult, and DataType 1 is passed on to the
        // manager screen.
        Intent intent = new Intent(this, SettingPageRtkManagerNetDataManager.class);
        intent.putExtra("DataType", 1);
        startActivityForResult(intent, 2000);

        overridePendingTransition( R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    private void OnSave(){
        String oldSaveFileName = "";

        // Only a record previously loaded from the manager prefills the name; otherwise the dialog
        // starts empty.
        if(mDbId != -1) {
            SelfDbManager selfDbManager = SelfDbManager.getInstance();
            NetMobileItems netMobileItems = selfDbManager.getMobileDao().load(mDbId);
            if(netMobileItems != null) {
                oldSaveFileName = netMobileItems.getSave_name();
            }
        }

        // Request code 6 routes the confirmed name to the save branch of onInputConfirmed.
        TemplateInputDialog saveNameInputDialog = TemplateInputDialog.newInstance(getString(R.string.SaveName), oldSaveFileName, 6, 1);
        saveNameInputDialog.show(getFragmentManager(), "SaveNameInputDialog");

     }

    @Override
    protected void onResume() {
        super.onResume();

        // The connection may have changed while another screen was on top, so the buttons are
        // resynced on every resume.
        boolean isConnect = DeviceParManage.GetInstance().GetIsNTPIPConnectStart();
        UpdateUIConnectStatus(isConnect);
    }

    // 设备配置
    private ArrayList<String> GetNetConfigModeList(){
        // The list is fixed, and its order defines the indices the mode dialog reports. It does
        // not contain "wiselink".
        ArrayList<String> modeStringList = new ArrayList<String>();
        modeStringList.add("NTRIP");
        modeStringList.add("SOUTH");
        modeStringList.add("TCPIP");

        return modeStringList;
    }

    private ArrayList<String> GetNetConfigAcceptPointList(){
        // Returns the list the device layer currently holds, which is renewed after
        // SetUpdateMountPoint completes a refresh.
        return DeviceParManage.GetInstance().GetMountPointList();
    }

    /**
     * Returns false after a tip, sending nothing, when the IP, port or mode is empty or the port
     * is not an integer. When it returns true a loading dialog is showing and the reply comes in
     * as DeviceNTRIPWorkParaEvent. Values are read from the views, not from mConfigData.
     */
    private boolean setWorkParam(){
        // 获取参数
        String strIp       = mIpEditText.getText().toString();
        String strPort     = mPortEditText.getText().toString();
        String strUserName = mUserEditText.getText().toString();
        String strPassword = mPasswdEditText.getText().toString();
        String strMode     = mModeTextView.getText().toString();
        String strAcceptPoint = mAcceptTextView.getText().toString();

        // 验证数据的完整性
        if(strIp.length() == 0) {
            ShowTipsInfo(R.string.IpCanNotIsNull);
            return false;
        }
        if(strPort.length() == 0) {
            ShowTipsInfo(R.string.PortCanNotIsNull);
            return false;
        }
        // User name, password and accept point are not checked and may be sent empty.
        if(strMode.length() == 0) {
            ShowTipsInfo(R.string.ModeCanNotIsNull);
            return false;
        }
        // Only the integer format is checked here: "2101" passes, while "21a" shows the format tip
        // and returns false.
        int iPort;
        try {
            iPort = Integer.parseInt(strPort);
        } catch (NumberFormatException e) {
            ShowTipsInfo(R.string.IpOrPortFormateIsUnValid);
            return false;
        }
        // 提交保存
        ShowLoadingDialog(-1, -1L, getString(R.string.NetConfigSetBasicParam));

        // The port text has already been parsed as an int above, before the loading dialog.
        DeviceParManage.GetInstance().SetWorkPara(strMode, strIp, iPort, strUserName, strPassword, strAcceptPoint);

        return true;
    }

    //实现SelectTemplateWithAcceptPointRefreshDialog.onCustomDialogWithAcceptPointRefreshListener
    @Override
    public void onCustomDialogWithAcceptPointSelectListener(int iSeletedRequestCode, int iSelectItemIndex, ArrayList<String> selectItemList) {
            // The request code is not checked. The picked entry replaces the accept point in both
            // the snapshot and the label.
            mConfigData.mAcceptPointString = selectItemList.get(iSelectItemIndex);

            mAcceptTextView.setText(mConfigData.mAcceptPointString);
    }

    //实现SelectTemplateWithAcceptPointRefreshDialog.onCustomDialogWithAcceptPointRefreshListener
    @Override
    public void onCustomDialogWithAcceptPointRefreshPleaseListener() {
        // A list refresh first pushes the current work parameters. Because of this action value,
        // the work-parameter reply then calls SetUpdateMountPoint.
        mActionAfterWorkParam = do_type.do_refresh_accept_point;

        if(!setWorkParam()) {
            mActionAfterWorkParam = do_type.do_none;
            return;
        }

        // Set only after the parameters were actually sent, so a failed validation never leaves a
        // pending success tip.
        mbRefresh = true;
    }

    @Override
    public void onCustomDIalogWithAcceptPointEditInputListener( int iSeletedRequestCode, String strInput){
        // Empty input leaves the previous accept point unchanged.
        if(strInput.length() == 0) {
            return ;
        }

        mConfigData.mAcceptPointString = strInput;

        // Updates the same view as mAcceptTextView, looked up by its id.
        setControlTxt(R.id.textViewSettingRtkNetConfigAcceptPointContent, mConfigData.mAcceptPointString);
    }

    @Override
    public void onInputConfirmed(int iSeletedRequestCode, String strInput) {
        // Code 5 is the free-text accept point dialog opened in BASE mode; code 6 is the save name
        // dialog opened from OnSave.
        if(iSeletedRequestCode == 5) {
            if(strInput.length() == 0) {
                return ;
            }

            mConfigData.mAcceptPointString = strInput;

            mAcceptTextView.setText(mConfigData.mAcceptPointString);
        }
        else if(iSeletedRequestCode == 6) {
            if((strInput == null) || (strInput.length() == 0)) {
                ShowTipsInfo(getString(R.string.FileNameCanNotIsNull));
                return;
            }

            String strSaveName = strInput;

            long iDbId = -1;
            String oldSaveFileName = "";
            SelfDbManager selfDbManager = SelfDbManager.getInstance();
            Cursor selfDbRead = selfDbManager.getMobileItemsCursor(true);
            // Scans the saved rows and stops at the first whose name matches ignoring case,
            // keeping that row's id and stored name.
            while(selfDbRead.moveToNext()) {
                String saveName = selfDbRead.getString(selfDbRead.getColumnIndex("SAVE_NAME"));
                if(saveName.compareToIgnoreCase(strSaveName) == 0) {
                     // The id column is read as text and parsed as an int before being widened to
                     // long.
                     iDbId = Integer.parseInt(selfDbRead.getString(selfDbRead.getColumnIndex("_id")));
                     oldSaveFileName = saveName;
                     break;
                }
            }
            selfDbRead.close();

            // The text fields are copied in now because they are only mirrored into mConfigData at
            // save time. Mode, accept point and APN values come straight from the snapshot.
            mConfigData.mIpString          = mIpEditText.getText().toString();
            mConfigData.mPortString        = mPortEditText.getText().toString();
            mConfigData.mUserString        = mUserEditText.getText().toString();
            mConfigData.mPasswdString      = mPasswdEditText.getText().toString();

            NetMobileItems item = new NetMobileItems();
            item.setSave_name(strSaveName);
            item.setIp(mConfigData.mIpString);
            item.setPort(mConfigData.mPortString);
            item.setUser_name(mConfigData.mUserString);
            item.setUser_passwd(mConfigData.mPasswdString);
            item.setMode(mConfigData.mModeString);
            item.setAccept_point(mConfigData.mAcceptPointString);
            item.setApp_server(mConfigData.mApnServer);
            item.setApn_user_name(mConfigData.mApnUser);
            item.setApn_user_passwd(mConfigData.mApnPasswd);

            // A case-insensitive match updates that row in place: saving as "base1" when "Base1"
            // exists overwrites it and stores the new spelling. With no match, oldSaveFileName is
            // still empty while the name is not, so a new row is inserted. Neither path changes
            // mDbId.
            if(oldSaveFileName.compareToIgnoreCase(strSaveName) == 0) {
                item.setId(iDbId);
                selfDbManager.getMobileDao().update(item);

                ShowTipsInfo(getString(R.string.FileNameTheSameToUpdateData));
            }
            else {
                selfDbManager.getMobileDao().insert(item);

                ShowTipsInfo(getString(R.string.SaveDataSuccessed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled results and results without data leave the page unchanged.
        if((data== null) || ( resultCode != RESULT_OK)) {return;}

        switch(requestCode){
            case 2000:{
                Bundle resultBundle = data.getExtras();
                long selectedId = resultBundle.getLong("SelectItemId");

                SelfDbManager selfDbManager = SelfDbManager.getInstance();
                // If the selected row no longer exists, nothing changes, including mDbId.
                NetMobileItems netMobileItems = selfDbManager.getMobileDao().load(selectedId);
                if(netMobileItems != null) {
                    // Remembered so that a later Save prefills this record's name.
                    mDbId                    = selectedId;

                    mConfigData.mIpString          = netMobileItems.getIp();
                    mConfigData.mPortString        = netMobileItems.getPort();
                    mConfigData.mUserString        = netMobileItems.getUser_name();
                    mConfigData.mPasswdString      = netMobileItems.getUser_passwd();
                    mConfigData.mModeString        = netMobileItems.getMode();
                    mConfigData.mAcceptPointString = netMobileItems.getAccept_point();
                    mConfigData.mApnServer         = netMobileItems.getApp_server();
                    mConfigData.mApnUser           = netMobileItems.getApn_user_name();
                    mConfigData.mApnPasswd         = netMobileItems.getApn_user_passwd();

                    UpdateUI();
                }
            }
            break;

            default:
                break;
        }
    }

    //EventBus 事件响应入口
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPWorkParaEvent event){
        if(event == null) { return; }

        // The device's reported parameters overwrite the snapshot and the views on every reply,
        // whatever action is pending. APN fields are left as they were.
        mConfigData.mIpString          = event.getIp();
        mConfigData.mPortString        = String.valueOf(event.getPort());
        mConfigData.mUserString        = event.getUserName();
        mConfigData.mPasswdString      = event.getPassWord();
        mConfigData.mModeString        = event.getMode();
        mConfigData.mAcceptPointString = event.getAcceptPoint();
        UpdateUI();
        // For a refresh, the loading dialog stays up with a new message and a reset timer, and the
        // accept point reply closes it.
        if(mActionAfterWorkParam == do_type.do_refresh_accept_point) {
            SetLoadingMessage(getString(R.string.AcceptIsRefreshingGetData));
            ResertLoadingDialogTimer(ControlDataSourceGlobalUtil.accept_point_wait_time);

            DeviceParManage.GetInstance().SetUpdateMountPoint();
        }
        else if(mActionAfterWorkParam == do_type.do_connect_device){
            // Connect flow: the dialog closes here, and a successful parameter set opens the
            // connect screen with type 1 instead of connecting from this page.
            HideLoadingDialog();

            if(event.getStatus()){
                ShowTipsInfo(R.string.ParamSetSuccess);

                Intent intent = new Intent(this, SettingPageNetApnConnectActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);

            }
            else{
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }

        // Reset after every reply, so only the first reply after a request acts on the pending
        // action.
        mActionAfterWorkParam     = do_type.do_none;
    }

    /**
     * Handles the reply to the APN server command. The success tip fires only when this reply
     * succeeds and slots 1 and 2 already hold success, so whichever of three succeeding replies
     * arrives last shows it. For example, with server, user name and password replies all
     * succeeding in that order, the tip shows in the password handler.
     */
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNEvent event){
        if(event == null) { return; }

        if(event.getStatus()) {
            if((mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_success) && (mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_success)) {
                HideLoadingDialog();

                mApnTextView.setText(DeviceParManage.GetInstance().GetAPN());

                ShowTipsInfo(R.string.ParamSetSuccess);
            }

            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else if(mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_failed){

            }

        }
        else{
            // On failure, the tip is shown by checkApnConfigFailed once all three replies have
            // arrived.
            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else {
                if(mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_failed){
                    // Handled in checkApnConfigFailed.
                }
            }
        }

        // The slot is written after the success check, which looks only at the other two slots.
        // checkApnConfigFailed then decides whether all three replies are in and whether any
        // failed.
        mApnConfigStatus[0] = (event.getStatus() ? ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed);
        checkApnConfigFailed();
    }

    /**
     * Same pattern for the user name reply: it writes slot 1 and checks slots 0 and 2.
     */
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNUserNameEvent event){
        if(event == null) { return; }

        if(event.getStatus()) {
            if((mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_success) && (mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_success)) {
                HideLoadingDialog();

                mApnTextView.setText(DeviceParManage.GetInstance().GetAPN());

                ShowTipsInfo(R.string.ParamSetSuccess);
            }

            if(mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else if(mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_failed){

            }

        }
        else{
            if(mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else {
                if(mApnConfigStatus[2] == ControlDataSourceGlobalUtil.command_failed){
                    // Handled in checkApnConfigFailed.
                }
            }
        }

        mApnConfigStatus[1] = (event.getStatus() ? ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed);
        checkApnConfigFailed();
    }

    /**
     * Same pattern for the password reply: it writes slot 2 and checks slots 0 and 1.
     */
    public void onEventMainThread(NetConfigApnEvent.DeviceNetAPNPassWordEvent event){
        if(event == null) { return; }

        if(event.getStatus()) {
            if((mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_success) && (mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_success)) {
                HideLoadingDialog();

                mApnTextView.setText(DeviceParManage.GetInstance().GetAPN());

                ShowTipsInfo(R.string.ParamSetSuccess);
            }

            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else if(mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_failed){

            }

        }
        else{
            if(mApnConfigStatus[1] == ControlDataSourceGlobalUtil.command_failed) {

            }
            else {
                if(mApnConfigStatus[0] == ControlDataSourceGlobalUtil.command_failed){
                    // Handled in checkApnConfigFailed.
                }
            }
        }

        mApnConfigStatus[2] = (event.getStatus() ? ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed);
        checkApnConfigFailed();
    }

    /**
     * Returns at once while any slot is still waiting. Once none is waiting, a single failed slot
     * is enough to close the dialog and show the failure tip. Example: the server and password
     * succeed and the user name fails; whichever reply comes last finds no waiting slot and one
     * failure. All-success is reported by the reply handlers instead.
     */
    private void checkApnConfigFailed(){
        boolean bFailed = false;
        for(int status : mApnConfigStatus) {
            if(status == ControlDataSourceGlobalUtil.command_wait) { return; }
            if(status == ControlDataSourceGlobalUtil.command_failed) { bFailed = true; }
        }
        if(bFailed) {
            HideLoadingDialog();
            ShowTipsInfo(R.string.ParamSetFail);
        }
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent event){
        if(event == null) { return; }

        // The loading dialog is closed on every reply, success or failure.
        HideLoadingDialog();
        if(event.getStatus()){
            // The success tip shows only for refreshes requested from this page. mbRefresh is not
            // cleared by a failed reply.
            if(mbRefresh) {
                ShowTipsInfo(R.string.AcceptPointListSuccess);
                mbRefresh = false;
            }
        }
        if(!event.getStatus()){
            ShowTipsInfo(R.string.AcceptPointListFailed);
        }
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPConnectEvent event){
        if(event == null) { return; }

        // Closes the loading dialog shown by setWorkParam or a later connect step, then reports
        // the outcome.
        HideLoadingDialog();
        if(event.getStatus()){
            ShowTipsInfo(R.string.setting_rtk_net_setting_success);
        }
        else {
            ShowTipsInfo(R.string.setting_rtk_net_connect_failed);
        }

        // The button state comes from the device flag rather than from the event status.
        UpdateUIConnectStatus(DeviceParManage.GetInstance().GetIsNTPIPConnectStart());
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPDisConnectEvent event){
        if(event == null) { return; }

        HideLoadingDialog();
        if(event.getStatus()){
            ShowTipsInfo(R.string.setting_rtk_net_disconnect_success);
        }
        else {
            ShowTipsInfo(R.string.setting_rtk_net_disconnect_failed);
        }

        // A successful disconnect shows the Connect button; a failed one keeps Disconnect visible.
        UpdateUIConnectStatus(!event.getStatus());
    }
}
