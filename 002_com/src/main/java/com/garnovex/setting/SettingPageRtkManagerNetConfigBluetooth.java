/*
 * Lets the user edit, test and store the network correction settings: server IP, port, user,
 * password, mount point, and whether to log in over NTRIP or open a plain TCP link. Values start
 * from the program config and are mirrored in a parcelable ConfigData that survives recreation.
 * They are checked and pushed to both the config and the CORS client only when connecting or
 * refreshing mount points. Results for connect, disconnect, login and mount point refresh come
 * back through the onEventMainThread handlers, which show tips and, for connection changes, swap
 * the Connect/Disconnect buttons and lock the inputs while connected. Named profiles are saved to
 * a database table through a name prompt and loaded back from a separate manager screen.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.SelectTemplateWithAcceptPointRefreshDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.db.NetBlueItems;
import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.network.CorsClientManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRtkManagerNetConfigBluetooth extends CustomActivity implements View.OnClickListener, SelectTemplateDialog.onCustomDialogSelectedListener,
        SelectTemplateWithAcceptPointRefreshDialog.onCustomDialogWithAcceptPointRefreshListener, TemplateInputDialog.OnInputConfirmedListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Mount point row, kept so setUIEnable can disable it while connected; InitUI assigns it
     * before the radio group check that first reaches setUIEnable.
     */
    View acceptView;

    /**
     * Snapshot of the five inputs, all held as strings including the port, stored in the instance
     * state bundle. Parcel stores no field names, so the five fields must be written and read in
     * the same order.
     */
    private static class ConfigData implements Parcelable
    {

        /**
         * Rebuilds a ConfigData from a parcel when the bundle is read; newArray is the standard
         * array factory Parcelable requires.
         */
        public static final Parcelable.Creator<ConfigData> CREATOR = new Parcelable.Creator<ConfigData>()
        {

            @Override
            public ConfigData createFromParcel(Parcel source)
            {

                return new ConfigData(source);
            }

            @Override
            public ConfigData[] newArray(int size)
            {
                return new ConfigData[size];
            }

        };
        public String mIpString = new String();
        public String mPortString = new String();
        public String mUserString = new String();
        public String mPasswdString = new String();
        public String mAcceptPointString = new String();

        public ConfigData()
        {

        }

        public ConfigData(Parcel in)
        {
            mIpString = in.readString();
            mPortString = in.readString();
            mUserString = in.readString();
            mPasswdString = in.readString();
            mAcceptPointString = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mIpString);
            dest.writeString(mPortString);
            dest.writeString(mUserString);
            dest.writeString(mPasswdString);
            dest.writeString(mAcceptPointString);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

    }

    /**
     * Working copy of the form, filled from the program config in InitData, from a stored profile
     * in onActivityResult, or from the saved bundle, and shown by UpdateUI. Typing does not update
     * it: only onSaveInstanceState and the save-name confirmation copy the views back into it.
     */
    private ConfigData mConfigData = new ConfigData();

    private EditText mIpEditText;
    private EditText mPortEditText;
    private EditText mUserEditText;
    private EditText mPasswdEditText;
    private TextView mAcceptTextView;
    /**
     * Link type picked on the radio group; read when Connect is pressed to choose between login
     * and TCP connect.
     */
    private int mnConnectType = 0;
    RadioGroup radioGroupType;

    private Button mConnectButton;
    private Button mDisconnectButton;

    /**
     * Row id of the profile last loaded from the manager screen; -1 means none, so OnSave offers
     * an empty default name.
     */
    private long mDbId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_net_config_bluetooth);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_rtk_net_bluetooth_title);

        // InitData must run before InitUI, because InitUI writes mConfigData into the text fields
        // it finds.
        InitData();

        InitUI();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs on every finish, including the home button, so leaving always plays the same slide
        // animation.
        this.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The views are read back here because edits are not copied into mConfigData as the user
        // types; onRestoreInstanceState reads the same key.
        mConfigData.mIpString = mIpEditText.getText().toString();
        mConfigData.mPortString = mPortEditText.getText().toString();
        mConfigData.mUserString = mUserEditText.getText().toString();
        mConfigData.mPasswdString = mPasswdEditText.getText().toString();
        mConfigData.mAcceptPointString = mAcceptTextView.getText().toString();
        outState.putParcelable("UIStatusConfigData", mConfigData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored values replace the ones InitData loaded from the
        // config before UpdateUI shows them.
        mConfigData = (ConfigData) savedInstanceState.getParcelable("UIStatusConfigData");
        UpdateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // LayoutInflater accepts a factory only once and throws if one is already set, hence the
        // check. Only the two internal menu item view classes are styled; returning null for any
        // other name, or after an inflation error, leaves creation to the default inflater.
        if (getLayoutInflater().getFactory() == null)
        {
            getLayoutInflater().setFactory(new LayoutInflater.Factory()
            {


                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs)
                {
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView"))
                    {
                        LayoutInflater inflater = getLayoutInflater();
                        try
                        {
                            View view = inflater.createView(name, null, attrs);
                            if (view instanceof TextView)
                            {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        }
                        catch (InflateException e)
                        {
                            e.printStackTrace();
                        }
                        catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

            });
        }
        getMenuInflater().inflate(R.menu.setting_net_config_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.itemNetConfigSave:
            {
                OnSave();
            }
            break;
            case R.id.itemNetConfigManage:
            {
                // Opening the profile manager is refused with a tip while a link is open, since
                // the manager's result replaces the form.
                if (!CorsClientManage.GetInstance().IsConnected())
                {
                    OnManager();
                }
                else
                {
                    ShowTipsInfo(R.string.pleaseDisconnect);
                }
            }
            break;
        }
        // Handled items still fall through to the base class, whose return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    private void InitData()
    {
        if (mConfigData == null)
        {
            mConfigData = new ConfigData();
        }
        // The config keeps the port as a number, and it is turned into text here; for example 2101
        // becomes "2101".
        mConfigData.mIpString = ProgramConfigWrapper.GetInstance(null).GetNTRIPParaIP();
        mConfigData.mPortString = String.valueOf(ProgramConfigWrapper.GetInstance(null).GetNTRIPParaPort());
        mConfigData.mUserString = ProgramConfigWrapper.GetInstance(null).GetNTRIPParaUserName();
        mConfigData.mPasswdString = ProgramConfigWrapper.GetInstance(null).GetNTRIPParaPassword();
        mConfigData.mAcceptPointString = ProgramConfigWrapper.GetInstance(null).GetNTRIPParaMountPoint();
    }

    /**
     * Pushes all five ConfigData fields into the views and overwrites whatever is typed there, so
     * a caller that changes only one field still rewrites the rest.
     */
    private void UpdateUI()
    {
        mIpEditText.setText(mConfigData.mIpString);
        mPortEditText.setText(mConfigData.mPortString);
        mUserEditText.setText(mConfigData.mUserString);
        mPasswdEditText.setText(mConfigData.mPasswdString);
        mAcceptTextView.setText(mConfigData.mAcceptPointString);
    }

    private void InitUI()
    {

        View layout = findViewById(R.id.layoutSettingRtkNetConfigMode);
        if (layout != null)
            layout.setOnClickListener(this);

        // The mount point row is both the click target for the picker and the view that
        // setUIEnable toggles.
        acceptView = layout = findViewById(R.id.layoutSettingRtkNetConfigAcceptPoint);
        if (layout != null)
            layout.setOnClickListener(this);

        mIpEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigIpContent);
        mPortEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigPortContent);
        mUserEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigUserContent);
        mPasswdEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigPasswordContent);
        mAcceptTextView = (TextView) findViewById(R.id.textViewSettingRtkNetConfigAcceptPointContent);

        mConnectButton = (Button) findViewById(R.id.buttonConnect);
        mDisconnectButton = (Button) findViewById(R.id.buttonDisConnect);

        if (mConnectButton != null)
        {
            mConnectButton.setOnClickListener(this);
        }
        if (mDisconnectButton != null)
        {
            mDisconnectButton.setOnClickListener(this);
        }

        // radioGroupType and acceptView must be assigned before the check below, because check
        // fires onCheckedChanged, which reaches setUIEnable through UpdateUIConnectStatus.
        radioGroupType = (RadioGroup) findViewById(R.id.radioGroupType);
        radioGroupType.setOnCheckedChangeListener(this);
        int tcType = ProgramConfigWrapper.GetInstance(null).getTcpConnectType();
        // The stored type is used as a child index, type 0 taking the first child and 1 the
        // second, so the child order must match the ids onCheckedChanged maps to 0 and 1. The
        // listener this fires also resets the buttons to disconnected and writes the type back to
        // the client and the config.
        radioGroupType.check(radioGroupType.getChildAt(tcType).getId());
        boolean isConnect = CorsClientManage.GetInstance().IsConnected();
        // Called after the check, so the real link state replaces the disconnected state the
        // listener has just set.
        UpdateUIConnectStatus(isConnect);

        mIpEditText.setText(mConfigData.mIpString);
        mPortEditText.setText(mConfigData.mPortString);
        mUserEditText.setText(mConfigData.mUserString);
        mPasswdEditText.setText(mConfigData.mPasswdString);
        mAcceptTextView.setText(mConfigData.mAcceptPointString);

        // Each toggle of the auto connect switch writes straight to the config, apart from the
        // Save menu.
        UISwitch uis = (UISwitch) findViewById(R.id.switchIsAutoConnect);
        boolean isAuto = ProgramConfigWrapper.GetInstance(null).IsNTRIPAutoConnect();
        if (uis != null)
        {
            uis.setChecked(isAuto);
            uis.setOnChangedListener(new UISwitch.OnChangedListener()
            {
                @Override
                public void onChanged(boolean checkState)
                {
                    ProgramConfigWrapper.GetInstance(null).SetNTRIPAutoConnect(checkState);
                }
            });

        }
    }


    /**
     * Maps the checked button to a link type and hides the user, password and mount point rows for
     * plain TCP. It then marks the buttons as disconnected and stores the type in both the client
     * and the config. Any other id leaves mnConnectType and the rows as they were but still runs
     * those last steps.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        group.check(checkedId);
        // 0: NTRIP login, 1: plain TCP connection
        if (checkedId == R.id.radio0) {
            mnConnectType = 0;
            showLoginFields(true);
        } else if (checkedId == R.id.radio1) {
            mnConnectType = 1;
            showLoginFields(false);
        }

        UpdateUIConnectStatus(false);
        CorsClientManage.GetInstance().setConnectType(mnConnectType);
        ProgramConfigWrapper.GetInstance(this).setTcpConnectType(mnConnectType);
    }

    /**
     * GONE, not INVISIBLE, so the hidden rows give up their space in the layout.
     */
    private void showLoginFields(boolean show){
        View layout = findViewById(R.id.layoutSettingRtkNetConfigUser);
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
         layout = findViewById(R.id.layoutSettingRtkNetConfigPassword);
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
         layout = findViewById(R.id.layoutSettingRtkNetConfigAcceptPoint);
        layout.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Connect and Disconnect swap visibility, and the inputs are editable only while disconnected.
     * INVISIBLE keeps both buttons' space reserved so the layout does not shift. Nothing changes
     * if either button is missing.
     */
    private void UpdateUIConnectStatus(boolean isConnected)
    {
        if (mConnectButton != null && mDisconnectButton != null)
        {
            if (isConnected)
            {
                mConnectButton.setVisibility(View.INVISIBLE);
                mDisconnectButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mConnectButton.setVisibility(View.VISIBLE);
                mDisconnectButton.setVisibility(View.INVISIBLE);
            }
            setUIEnable(!isConnected);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.layoutSettingRtkNetConfigAcceptPoint)
        {
            // No mount point picker in base mode; the comparison ignores case, so "base" matches
            // too.
            if (DeviceParManage.GetInstance().GetCurSysMode().equalsIgnoreCase("BASE"))
            {
                return;
            }
            ArrayList<String> acceptList = GetNetConfigAcceptPointList();
            SelectTemplateWithAcceptPointRefreshDialog dlg = SelectTemplateWithAcceptPointRefreshDialog.newInstance(getString(R.string.setting_rtk_net_config_accept_point), acceptList, -1, 5);
            dlg.show(getSupportFragmentManager(), "AcceptDialog");

        }
        else if (v.getId() == R.id.buttonConnect)
        {
            boolean isConnect = CorsClientManage.GetInstance().IsConnected();
            // An open link is closed first; the new settings are then applied and a new connect
            // started.
            if (isConnect)
            {
                onDisconnectCorsLogin();
            }

            // Returns false with a tip on empty IP or port, or a port that is no int. In that case
            // nothing is persisted and no connect is started.
            boolean isOK = setNetworkParam(false);
            if (isOK)
            {
                // HideLoadingDialog is called only from the connect, disconnect and mount point
                // event handlers below.
                ShowLoadingDialog(-1, -1, getString(R.string.setting_rtk_net_connect_doing));
                if (mnConnectType == 0) {
                    CorsClientManage.GetInstance().onCorsLogin();
                } else if (mnConnectType == 1) {
                    CorsClientManage.GetInstance().onTcpConnect();
                }
            }

        }
        else if (v.getId() == R.id.buttonDisConnect)
        {
            onDisconnectCorsLogin();
        }
    }

    /**
     * With no link open, only the buttons are reset. Otherwise Close is called and the buttons are
     * left alone here; the disconnect event handler sets them from its status.
     */
    private void onDisconnectCorsLogin()
    {
        boolean isConnect = CorsClientManage.GetInstance().IsConnected();
        if (!isConnect)
        {
            UpdateUIConnectStatus(false);
            return;
        }
        CorsClientManage.GetInstance().Close();
    }

    @Override
    public void onCustomDialogSingleSelectedListener(int requestCode, int which, ArrayList<String> items)
    {
        // Request 7 replaces the whole form with a new ConfigData holding one of two fixed IPs,
        // depending on whether item 0 was picked; the other fields keep the ConfigData defaults.
        // UpdateUI runs for every request code.
        if (requestCode == 7)
        {
            ConfigData configData = new ConfigData();
            if (which == 0)
            {
                configData.mIpString = "192.168.0.11";
            }
            else
            {
                configData.mIpString = "192.168.0.111";
            }
            mConfigData = configData;
        }
        UpdateUI();
    }

    private void OnManager()
    {
        // Request 2000 is matched by the 2000 case in onActivityResult, which loads the chosen row
        // into the form.
        Intent intent = new Intent(this, SettingPageRtkManagerNetDataManager.class);
        intent.putExtra("DataType", 3);
        startActivityForResult(intent, 2000);
        this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    private void OnSave()
    {
        // The prompt is pre-filled with the name of the last loaded profile if its row still
        // exists; request code 6 routes the answer to onInputConfirmed.
        String defaultName = "";
        if (mDbId != -1)
        {
            NetBlueItems fileItem = SelfDbManager.getInstance().getBlueDao().load(mDbId);
            if (fileItem != null)
            {
                defaultName = fileItem.getSave_name();
            }
        }

        TemplateInputDialog dlg = TemplateInputDialog.newInstance(getString(R.string.SaveName), defaultName, 6, 1);
        dlg.show(getFragmentManager(), "SaveNameInputDialog");
    }

    private ArrayList<String> GetNetConfigAcceptPointList()
    {
        return CorsClientManage.GetInstance().GetMountPointList();
    }

    /**
     * Reads the five views and rejects an empty IP, an empty port, or a port Integer.parseInt
     * cannot read; otherwise it stores the same values in the config and the client. User,
     * password and mount point may be empty. For example, port "2101" gives 2101, while "21a"
     * shows the format tip and changes nothing.
     */
    private boolean setNetworkParam(boolean isRefresh)
    {
        String ipStr = mIpEditText.getText().toString();
        String portStr = mPortEditText.getText().toString();
        String userStr = mUserEditText.getText().toString();
        String passwdStr = mPasswdEditText.getText().toString();
        String acceptPointStr = mAcceptTextView.getText().toString();

        if (ipStr.length() == 0)
        {
            ShowTipsInfo(R.string.IpCanNotIsNull);
            return false;
        }

        if (portStr.length() == 0)
        {
            ShowTipsInfo(R.string.PortCanNotIsNull);
            return false;
        }

        int port;
        try
        {
            port = Integer.parseInt(portStr);
        }
        catch (NumberFormatException e)
        {
            ShowTipsInfo(R.string.IpOrPortFormateIsUnValid);
            return false;
        }

        // The config and the client receive the same values.
        ProgramConfigWrapper.GetInstance(this).SetNTRIPPara(ipStr, port, userStr, passwdStr, acceptPointStr);
        CorsClientManage.GetInstance().setNetworkParameter(ipStr, port, userStr, passwdStr, acceptPointStr);
        return true;
    }

    /**
     * RadioGroup.setEnabled does not reach its children, so radio0 and radio1 are toggled
     * separately as well.
     */
    private void setUIEnable(boolean isEnable)
    {
        mIpEditText.setEnabled(isEnable);
        mPortEditText.setEnabled(isEnable);
        radioGroupType.setEnabled(isEnable);
        acceptView.setEnabled(isEnable);
        mPasswdEditText.setEnabled(isEnable);
        mUserEditText.setEnabled(isEnable);
        findViewById(R.id.radio0).setEnabled(isEnable);
        findViewById(R.id.radio1).setEnabled(isEnable);
    }

    @Override
    public void onCustomDialogWithAcceptPointSelectListener(int requestCode, int which, ArrayList<String> items)
    {
        // which indexes into the dialog's list. The mount point is stored and shown directly,
        // without UpdateUI, so the other typed fields are left alone. An open link is then closed;
        // with none, only the buttons are reset.
        mConfigData.mAcceptPointString = items.get(which);
        setControlTxt(R.id.textViewSettingRtkNetConfigAcceptPointContent, mConfigData.mAcceptPointString);

        boolean isConnect = CorsClientManage.GetInstance().IsConnected();
        if (!isConnect)
        {
            UpdateUIConnectStatus(false);
            return;
        }
        CorsClientManage.GetInstance().Close();
    }

    @Override
    public void onCustomDialogWithAcceptPointRefreshPleaseListener()
    {
        // The typed server values are checked and pushed to the client before the mount point
        // update is requested; an invalid IP or port shows a tip and sends nothing. The mount
        // point event handler hides the dialog and reports the result.
        boolean isOK = setNetworkParam(true);
        if (isOK)
        {
            ShowLoadingDialog(-1, -1, getString(R.string.AcceptPointrefreshPlease));
            CorsClientManage.GetInstance().onUpdateMountPoint();
        }
    }

    @Override
    public void onCustomDIalogWithAcceptPointEditInputListener(int requestCode, String input)
    {
        // Empty text is ignored. Otherwise UpdateUI rewrites all five views from mConfigData, not
        // only the mount point.
        if (input.length() == 0)
        {
            return;
        }

        mConfigData.mAcceptPointString = input;
        UpdateUI();
    }

    @Override
    public void onInputConfirmed(int requestCode, String input)
    {
        switch (requestCode)
        {
            case 6:
            {
                // A null or empty name saves nothing.
                if (input == null || input.length() == 0)
                {
                    return;
                }
                String strCompareName = "";
                long lID = -1;
                // Scans every saved profile for a name equal to the input, ignoring case, so
                // "Base1" matches "base1". lID takes the matching _id, parsed as an int and
                // widened to long.
                Cursor cursor = SelfDbManager.getInstance().getBlueItemsCursor(true);
                while (cursor.moveToNext())
                {//Move the cursor to the next
                    strCompareName = cursor.getString(cursor.getColumnIndex("SAVE_NAME"));
                    if (strCompareName.compareToIgnoreCase(input) == 0)
                    {
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        lID = Integer.parseInt(id);
                        break;
                    }
                }
                cursor.close();

                // The four text fields are read from the views, but the mount point comes from
                // mConfigData, as set by the picker, the edit dialog or a loaded profile.
                mConfigData.mIpString = mIpEditText.getText().toString();
                mConfigData.mPortString = mPortEditText.getText().toString();
                mConfigData.mUserString = mUserEditText.getText().toString();
                mConfigData.mPasswdString = mPasswdEditText.getText().toString();
                NetBlueItems insertFileItem = new NetBlueItems();
                insertFileItem.setSave_name(input);
                insertFileItem.setIp(mConfigData.mIpString);
                insertFileItem.setPort(mConfigData.mPortString);
                insertFileItem.setUser_name(mConfigData.mUserString);
                insertFileItem.setUser_passwd(mConfigData.mPasswdString);
                insertFileItem.setAccept_point(mConfigData.mAcceptPointString);

                // strCompareName still holds the name from the last row read. After a break it
                // equals the input, and that row is updated in place under lID. If the scan ended
                // without a match, or no rows were read, a new row is inserted.
                if (strCompareName.compareToIgnoreCase(input) == 0)
                {
                    insertFileItem.setId(lID);
                    SelfDbManager.getInstance().getBlueDao().update(insertFileItem);
                }
                else
                {
                    SelfDbManager.getInstance().getBlueDao().insert(insertFileItem);
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null Intent ends handling for every result code.
        if (data == null)
        {
            return;
        }

        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 2000:
                {
                    // The manager returns the chosen row id in SelectItemId. If that row cannot be
                    // loaded, mDbId and the form stay as they were; on success mDbId is kept for
                    // the next Save prompt.
                    long id = data.getExtras().getLong("SelectItemId");
                    NetBlueItems fileItem = SelfDbManager.getInstance().getBlueDao().load(id);
                    if (fileItem != null)
                    {
                        mDbId = id;
                        Log.i("Show", String.valueOf(mDbId));
                        mConfigData.mIpString = fileItem.getIp();
                        mConfigData.mPortString = fileItem.getPort();
                        mConfigData.mUserString = fileItem.getUser_name();
                        mConfigData.mPasswdString = fileItem.getUser_passwd();
                        mConfigData.mAcceptPointString = fileItem.getAccept_point();

                        UpdateUI();
                    }
                }
                default:
                    break;
            }
        }
    }

    /**
     * Mount point list result: hides the loading dialog started by the refresh and shows a success
     * or failure tip, leaving the buttons untouched.
     */
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent deviceNtripAcceptPointEvent)
    {
        if (deviceNtripAcceptPointEvent == null)
        {
            return;
        }

        HideLoadingDialog();

        if (deviceNtripAcceptPointEvent.getStatus())
        {
            ShowTipsInfo(R.string.AcceptPointListSuccess);

        }
        else
        {
            ShowTipsInfo(R.string.AcceptPointListFailed);
        }
    }

    /**
     * Connect result: the buttons and input locking follow the reported status, where true means
     * connected.
     */
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPConnectEvent deviceNtripConnectEvent)
    {
        if (deviceNtripConnectEvent == null)
        {
            return;
        }

        HideLoadingDialog();

        if (deviceNtripConnectEvent.getStatus())
        {
            ShowTipsInfo(R.string.setting_rtk_net_connect_success);
        }
        else
        {
            ShowTipsInfo(R.string.setting_rtk_net_connect_failed);
        }

        UpdateUIConnectStatus(deviceNtripConnectEvent.getStatus());
    }

    /**
     * Disconnect result: a true status means the link is closed, so the inverse is passed and
     * Connect shows again; on failure the link is treated as still open.
     */
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPDisConnectEvent deviceNtripDisConnectEvent)
    {
        if (deviceNtripDisConnectEvent == null)
        {
            return;
        }

        HideLoadingDialog();

        if (deviceNtripDisConnectEvent.getStatus())
        {
            ShowTipsInfo(R.string.setting_rtk_net_disconnect_success);
        }
        else
        {
            ShowTipsInfo(R.string.setting_rtk_net_disconnect_failed);
        }

        UpdateUIConnectStatus(!deviceNtripDisConnectEvent.getStatus());
    }

    /**
     * Login result: shows a tip and sets the buttons to connected on success or disconnected on
     * failure.
     */
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPLogInEvent deviceNtripLogInEvent)
    {
        if (deviceNtripLogInEvent == null)
        {
            return;
        }

        if (deviceNtripLogInEvent.getStatus())
        {
            ShowTipsInfo(R.string.setting_rtk_net_login_success);
        }
        else
        {
            ShowTipsInfo(R.string.setting_rtk_net_login_failed);
        }

        UpdateUIConnectStatus(deviceNtripLogInEvent.getStatus());
    }

}
