/*
 * Keeps a form of mode, caster address, port, login and mount point. The form is filled from
 * DeviceParManage at start, from a stored profile chosen on the data manager page, or from the
 * receiver's reply. Both the connect button and the mount point refresh first send the form
 * through setWorkPara. mAfterWorkPara then tells the DeviceNTRIPWorkParaEvent handler which step
 * to continue with. Dialog which codes route the callbacks: 4 for mode, 5 for the base station's
 * mount point input, 6 for the save name.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.SelectTemplateWithAcceptPointRefreshDialog;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.db.NetWifiItems;
import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The receiver's own NTRIP/TCP link over its Wi-Fi data link: the Wi-Fi twin of the cellular
 * (APN) page without the APN row. The work parameters go to the receiver; its reply then refreshes
 * the mount points or opens the connect status page (type 2). Profiles are the Wi-Fi items of the
 * store (DataType 2 in the profile list).
 */
public class SettingPageRtkManagerNetConfigWifi extends CustomActivity implements View.OnClickListener,
        SelectTemplateDialog.onCustomDialogSelectedListener,
        SelectTemplateWithAcceptPointRefreshDialog.onCustomDialogWithAcceptPointRefreshListener,
        TemplateInputDialog.OnInputConfirmedListener {

    private EditText mIpEditText, mPortEditText, mUserEditText, mPasswdEditText;
    private TextView mModeTextView, mAcceptTextView;
    /**
     * Id of the profile last loaded from the store, -1 until onActivityResult loads one. It is
     * only used to prefill the save-name dialog.
     */
    private long mDbId = -1;
    /** What the work-parameter reply goes on to: 0 nothing, 1 refresh mount points, 2 connect. */
    private int mAfterWorkPara = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_net_config);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_rtk_net_config_wifi);
        // The shared layout carries an APN row, which this Wi-Fi page hides.
        findViewById(R.id.layoutSettingRtkNetConfigApn).setVisibility(View.GONE);
        for (int id : new int[]{R.id.layoutSettingRtkNetConfigMode, R.id.layoutSettingRtkNetConfigAcceptPoint, R.id.buttonConnect, R.id.buttonDisConnect})
            findViewById(id).setOnClickListener(this);
        mIpEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigIpContent);
        mPortEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigPortContent);
        mUserEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigUserContent);
        mPasswdEditText = (EditText) findViewById(R.id.editTextSettingRtkNetConfigPasswordContent);
        mModeTextView = (TextView) findViewById(R.id.textViewSettingRtkNetConfigModeContent);
        mAcceptTextView = (TextView) findViewById(R.id.textViewSettingRtkNetConfigAcceptPointContent);
        DeviceParManage par = DeviceParManage.GetInstance();
        // The port is an int in DeviceParManage, and the form holds it as text.
        showForm(par.GetWorkParaMode(), par.GetWorkParaIP(), String.valueOf(par.GetWorkParaPort()),
                par.GetWorkParaUserName(), par.GetWorkParaPassword(), par.GetWorkParaMountPoint());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from the connect status page the buttons match
        // the receiver's current connect state.
        updateConnectButtons(DeviceParManage.GetInstance().GetIsNTPIPConnectStart());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Sets all six form fields together. It is used for the initial values, a loaded profile and
     * each work-parameter reply.
     */
    private void showForm(String mode, String ip, String port, String user, String passwd, String mountPoint) {
        mModeTextView.setText(mode);
        mIpEditText.setText(ip);
        mPortEditText.setText(port);
        mUserEditText.setText(user);
        mPasswdEditText.setText(passwd);
        mAcceptTextView.setText(mountPoint);
    }

    /**
     * Exactly one of the two buttons is visible. INVISIBLE keeps the hidden button's space in the
     * layout.
     */
    private void updateConnectButtons(boolean isConnect) {
        findViewById(R.id.buttonConnect).setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.buttonDisConnect).setVisibility(isConnect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_net_config_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // DataType 2 asks for the Wi-Fi profiles. Request code 2000 is the only one
        // onActivityResult accepts.
        if (item.getItemId() == R.id.itemNetConfigManage) {
            Intent intent = new Intent(this, SettingPageRtkManagerNetDataManager.class);
            intent.putExtra("DataType", 2);
            startActivityForResult(intent, 2000);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        } else if (item.getItemId() == R.id.itemNetConfigSave) {
            // With mDbId still -1 no lookup happens. A missing row also gives null, and the dialog
            // then opens with an empty name.
            NetWifiItems loaded = mDbId != -1 ? SelfDbManager.getInstance().getWifiDao().load(mDbId) : null;
            // Which code 6 marks this input as the save name in onInputConfirmed.
            TemplateInputDialog.newInstance(getString(R.string.SaveName), loaded != null ? loaded.getSave_name() : "", 6, 1)
                    .show(getFragmentManager(), "SaveNameInputDialog");
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item, handled or not, also goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutSettingRtkNetConfigMode) {
            // The modes are a fixed list. When the shown mode is not among them, indexOf passes -1
            // as the current item.
            ArrayList<String> modes = new ArrayList<String>(Arrays.asList("NTRIP", "SOUTH", "TCPIP"));
            SelectTemplateDialog.newInstance(getString(R.string.setting_rtk_net_config_mode), modes,
                    modes.indexOf(mModeTextView.getText().toString()), 4).show(getSupportFragmentManager(), "SelectDialog");
        } else if (v.getId() == R.id.layoutSettingRtkNetConfigAcceptPoint) {
            // a base station names its own mount point; a rover picks one from the caster's list
            if (DeviceParManage.GetInstance().GetCurSysMode().equalsIgnoreCase("BASE"))
                TemplateInputDialog.newInstance(getString(R.string.setting_rtk_net_config_accept_point), 5, 1, null)
                        .show(getFragmentManager(), "AcceptDialog");
            else
                SelectTemplateWithAcceptPointRefreshDialog.newInstance(getString(R.string.setting_rtk_net_config_accept_point),
                        DeviceParManage.GetInstance().GetMountPointList(), -1, 5).show(getSupportFragmentManager(), "AcceptDialog");
        } else if (v.getId() == R.id.buttonConnect) {
            // The flag is set before sending so the reply opens the connect page. It is put back
            // to 0 when validation fails and nothing was sent, so an unrelated later reply does
            // not act on it.
            mAfterWorkPara = 2;
            if (!setWorkPara())
                mAfterWorkPara = 0;
        } else if (v.getId() == R.id.buttonDisConnect) {
            // The loading dialog is hidden by the DeviceNTRIPDisConnectEvent handler.
            ShowLoadingDialog(-1, -1L, getString(R.string.setting_rtk_net_disconnect_doing));
            DeviceParManage.GetInstance().SetNTPIPConnectStart(false);
        }
    }

    /**
     * Checks IP, port and mode for emptiness in that order, then parses the port. The first
     * failure shows its tip and returns false without sending anything. For example, port "80a"
     * passes the empty checks but fails parseInt, which gives the format tip. It returns true only
     * after the loading dialog is up and the parameters have gone to DeviceParManage.
     */
    private boolean setWorkPara() {
        String ip = mIpEditText.getText().toString(), port = mPortEditText.getText().toString();
        String mode = mModeTextView.getText().toString();
        if (ip.length() == 0) {
            ShowTipsInfo(R.string.IpCanNotIsNull);
            return false;
        }
        if (port.length() == 0) {
            ShowTipsInfo(R.string.PortCanNotIsNull);
            return false;
        }
        if (mode.length() == 0) {
            ShowTipsInfo(R.string.ModeCanNotIsNull);
            return false;
        }
        int iPort;
        try {
            iPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            ShowTipsInfo(R.string.IpOrPortFormateIsUnValid);
            return false;
        }
        // This dialog is closed or reused by the DeviceNTRIPWorkParaEvent handler, depending on
        // mAfterWorkPara.
        ShowLoadingDialog(-1, -1L, getString(R.string.NetConfigSetBasicParam));
        DeviceParManage.GetInstance().SetWorkPara(mode, ip, iPort, mUserEditText.getText().toString(),
                mPasswdEditText.getText().toString(), mAcceptTextView.getText().toString());
        return true;
    }

    @Override
    public void onCustomDialogSingleSelectedListener(int which, int index, ArrayList<String> list) {
        // Only the mode dialog (which 4) reports here, and the chosen text fills the mode row.
        if (which == 4)
            mModeTextView.setText(list.get(index));
    }

    @Override
    public void onCustomDialogWithAcceptPointSelectListener(int which, int index, ArrayList<String> list) {
        // A picked mount point only fills the form. It reaches the receiver with the next
        // setWorkPara.
        mAcceptTextView.setText(list.get(index));
    }

    @Override
    public void onCustomDialogWithAcceptPointRefreshPleaseListener() {
        // Same pattern as the connect button, but flag 1 makes the reply go on to ask the receiver
        // for a fresh mount point list.
        mAfterWorkPara = 1;
        if (!setWorkPara())
            mAfterWorkPara = 0;
    }

    @Override
    public void onCustomDIalogWithAcceptPointEditInputListener(int which, String input) {
        // An empty entry is ignored and keeps the current mount point.
        if (input.length() > 0)
            mAcceptTextView.setText(input);
    }

    @Override
    public void onInputConfirmed(int which, String input) {
        // Which 5 is the base station's own mount point name from onClick. An empty entry is
        // ignored.
        if (which == 5 && input.length() > 0) {
            mAcceptTextView.setText(input);
        } else if (which == 6) {
            if (input == null || input.length() == 0) {
                ShowTipsInfo(getString(R.string.FileNameCanNotIsNull));
                return;
            }
            NetWifiItems item = new NetWifiItems();
            // a profile of the same name (any case) is replaced in place
            Cursor cursor = SelfDbManager.getInstance().getWifiItemsCursor(true);
            while (cursor.moveToNext())
                if (cursor.getString(cursor.getColumnIndex("SAVE_NAME")).equalsIgnoreCase(input))
                    item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            cursor.close();
            item.setSave_name(input);
            item.setIp(mIpEditText.getText().toString());
            item.setPort(mPortEditText.getText().toString());
            item.setUser_name(mUserEditText.getText().toString());
            item.setUser_passwd(mPasswdEditText.getText().toString());
            item.setMode(mModeTextView.getText().toString());
            item.setAccept_point(mAcceptTextView.getText().toString());
            // An id is set only when a name matched above, so a null id means a new row is
            // inserted.
            if (item.getId() != null) {
                SelfDbManager.getInstance().getWifiDao().update(item);
                ShowTipsInfo(getString(R.string.FileNameTheSameToUpdateData));
            } else {
                SelfDbManager.getInstance().getWifiDao().insert(item);
                ShowTipsInfo(getString(R.string.SaveDataSuccessed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from the profile manager (request 2000) fills the form.
        if (data == null || resultCode != RESULT_OK || requestCode != 2000)
            return;
        // The extra falls back to -1 when absent, and the loaded item is null-checked before use.
        long id = data.getLongExtra("SelectItemId", -1);
        NetWifiItems item = SelfDbManager.getInstance().getWifiDao().load(id);
        if (item != null) {
            // mDbId changes only when the profile was found, so a failed load keeps the previous
            // id.
            mDbId = id;
            showForm(item.getMode(), item.getIp(), item.getPort(), item.getUser_name(), item.getUser_passwd(), item.getAccept_point());
        }
    }

    /**
     * The form always takes the values the receiver reports, whatever the pending action.
     */
    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPWorkParaEvent event) {
        showForm(event.getMode(), event.getIp(), String.valueOf(event.getPort()), event.getUserName(),
                event.getPassWord(), event.getAcceptPoint());
        // For a refresh, the loading dialog stays up with new text and a timer restarted to the
        // mount point wait time. The DeviceNTRIPAcceptPointEvent handler then hides it.
        if (mAfterWorkPara == 1) {
            SetLoadingMessage(getString(R.string.AcceptIsRefreshingGetData));
            ResertLoadingDialogTimer(ControlDataSourceGlobalUtil.accept_point_wait_time);
            DeviceParManage.GetInstance().SetUpdateMountPoint();
        } else if (mAfterWorkPara == 2) {
            HideLoadingDialog();
            ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
            if (event.getStatus())
                startActivity(new Intent(this, SettingPageNetApnConnectActivity.class).putExtra("type", 2));
        }
        // Reset after every reply, so a reply with no pending action only refreshes the form.
        mAfterWorkPara = 0;
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent event) {
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus() ? R.string.AcceptPointListSuccess : R.string.AcceptPointListFailed);
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPConnectEvent event) {
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus() ? R.string.setting_rtk_net_setting_success : R.string.setting_rtk_net_connect_failed);
        // The buttons follow the state DeviceParManage holds rather than this event's status.
        updateConnectButtons(DeviceParManage.GetInstance().GetIsNTPIPConnectStart());
    }

    public void onEventMainThread(NetConfigNtripEvent.DeviceNTRIPDisConnectEvent event) {
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus() ? R.string.setting_rtk_net_disconnect_success : R.string.setting_rtk_net_disconnect_failed);
        // A successful disconnect brings back the connect button, while a failed one keeps the
        // disconnect button.
        updateConnectButtons(!event.getStatus());
    }
}
