/*
 * Shows and edits the settings for static data collection: interval, antenna method and height,
 * mask angle, PDOP limit, point name, auto-record, and start or stop of collection. Each edit
 * opens a dialog, whose callback validates the value, shows a loading dialog and writes the value
 * through the DeviceParManage singleton. The result comes back later as a StaticCollectEvent; the
 * matching onEventMainThread handler hides the loading dialog, refreshes the affected row and
 * shows a success or failure tip. Antenna method and height are written together and answered by
 * two separate events, so mAntennaMethodHighStatus pairs the two results before the outcome is
 * reported.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.StaticCollectEvent;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles row clicks and the results of three kinds of dialog in one place; the request code given
 * to each dialog tells the shared callbacks which setting the result belongs to: 0 interval, 1
 * antenna, 2 mask angle, 3 PDOP, 4 point name.
 */
public class SettingPageStaticCollectActivity  extends CustomActivity
        implements
        View.OnClickListener,
        SelectTemplateDialog.onCustomDialogSelectedListener,
        TemplateInputDialog.OnInputConfirmedListener,
        SettingPagAntennaHighDialog.onAntennaHighListener {

    /**
     * Kept as a field so the auto-record event handler can set the switch once the device confirms
     * the change.
     */
    private UISwitch mAutoRecordSwitch;
    private TextView textViewPointName;

    /**
     * Index 0 holds the result of the antenna method write and index 1 the result of the height
     * write, each one of the ControlDataSourceGlobalUtil command_* codes.
     */
    private int[] mAntennaMethodHighStatus = new int[2];

    /**
     * InitData runs before InitUI, so a collection started automatically is already requested when
     * the connect buttons are first shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_static_collect);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_rtk_static_collect_title);

        InitData();
        InitUI();
    }

    /**
     * The transition is set after super.finish() so that it applies to this activity's exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Saves the pending antenna results so that events arriving after a recreation can still be
     * paired.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putIntArray("AntennaMethodHighStatus", mAntennaMethodHighStatus);
    }

    /**
     * Replaces the whole array with the saved copy written by onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mAntennaMethodHighStatus = savedInstanceState.getIntArray("AntennaMethodHighStatus");
    }

    /**
     * Treats the action bar's up arrow like back; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts collection on opening only when it is not running and auto-record is on; in every
     * other case nothing is sent.
     */
    private void InitData() {
        if(!DeviceParManage.GetInstance().GetStaticCollectStart()) {
            if(DeviceParManage.GetInstance().GetStaticCollectAutoRec()) {
                this.StartStaticCollect();
            }
        }
    }

    /**
     * Fills each row from the values stored in DeviceParManage; rows missing from the layout are
     * skipped, except the point name view, which InitUI must set first.
     */
    private void UpdateUI() {
        TextView textViewInterval = (TextView) findViewById(R.id.textViewStaticCollectIntervalContent);
        if (textViewInterval != null) {
            textViewInterval.setText(GetStaticCollectIntervalString());
        }

        TextView textViewAntennaHigh = (TextView) findViewById(R.id.textViewStaticCollectAntennaHighContent);
        if (textViewAntennaHigh != null) {
            textViewAntennaHigh.setText(GetStaticCollectAntennaHighInfo());
        }

        TextView textViewClosingAngle = (TextView) findViewById(R.id.textViewStaticCollectClosingAngleContent);
        if (textViewClosingAngle != null) {
            textViewClosingAngle.setText(String.valueOf(DeviceParManage.GetInstance().GetMaskAngle()));
        }

        TextView textViewPdop = (TextView) findViewById(R.id.textViewStaticCollectPdopContent);
        if (textViewPdop != null) {
            textViewPdop.setText(String.valueOf(DeviceParManage.GetInstance().GetStaticCollectPDOP()));
        }

        UISwitch uis = (UISwitch) findViewById(R.id.uISwitchAutoRecord);
        if (uis != null) {
            uis.setChecked(DeviceParManage.GetInstance().GetStaticCollectAutoRec(), false);
        }

        textViewPointName.setText(DeviceParManage.GetInstance().getStaticCollectPointName());
    }

    /**
     * Shows exactly one of the two buttons: Disconnect when isConnect is true and Connect
     * otherwise, both INVISIBLE rather than GONE so the layout keeps its place. The click
     * listeners are set again on each call.
     */
    private void UpdateUIDeviceConnectStatus(boolean isConnect) {
        Button buttonConnect = (Button) findViewById(R.id.buttonStaticCollectConnect);
        Button buttonDisConnect = (Button) findViewById(R.id.buttonStaticCollectDisConnect);
        if (buttonConnect != null) {
            buttonConnect.setOnClickListener(this);
        }
        if (buttonDisConnect != null) {
            buttonDisConnect.setOnClickListener(this);
        }

        buttonConnect.setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
        buttonDisConnect.setVisibility(isConnect ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Wires the clickable rows and buttons, fills the rows through UpdateUI, then picks the button
     * state.
     */
    private void InitUI() {
        View viewInterval = findViewById(R.id.layoutStaticCollectInterval);
        if (viewInterval != null) {
            viewInterval.setOnClickListener(this);
        }

        View viewAntennaHigh = findViewById(R.id.layoutStaticCollectAntennaHigh);
        if (viewAntennaHigh != null) {
            viewAntennaHigh.setOnClickListener(this);
        }

        View viewClosingAngle = findViewById(R.id.layoutStaticCollectClosingAngle);
        if (viewClosingAngle != null) {
            viewClosingAngle.setOnClickListener(this);
        }

        View viewPdop = findViewById(R.id.layoutStaticCollectPdop);
        if (viewPdop != null) {
            viewPdop.setOnClickListener(this);
        }

        Button buttonConnect = (Button) findViewById(R.id.buttonStaticCollectConnect);
        Button buttonDisConnect = (Button) findViewById(R.id.buttonStaticCollectDisConnect);
        if (buttonConnect != null) {
            buttonConnect.setOnClickListener(this);
        }
        if (buttonDisConnect != null) {
            buttonDisConnect.setOnClickListener(this);
        }

        View view = findViewById(R.id.layoutPointName);
        view.setOnClickListener(this);
        // Must be assigned before UpdateUI runs, which sets its text.
        textViewPointName = (TextView) findViewById(R.id.textViewPointName);

        mAutoRecordSwitch = (UISwitch) findViewById(R.id.uISwitchAutoRecord);
        if (mAutoRecordSwitch != null) {
            mAutoRecordSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checked) {
                    // Puts the switch back to its previous position at once; it shows the new
                    // state only when DeviceStaticCollectAutoRecEvent reports success.
                    mAutoRecordSwitch.setChecked(!checked, false);
                    ShowLoadingDialog(-1, -1);
                    DeviceParManage.GetInstance().SetStaticCollectAutoRec(checked);
                }
            });
        }
        UpdateUI();

        // The connected state is shown when collection is running or when auto-record is on, since
        // InitData has then already asked to start it.
        if (DeviceParManage.GetInstance().GetStaticCollectStart()) {
            UpdateUIDeviceConnectStatus(true);
        } else {
            if (DeviceParManage.GetInstance().GetStaticCollectAutoRec()) {
                UpdateUIDeviceConnectStatus(true);
            } else {
                UpdateUIDeviceConnectStatus(false);
            }
        }
    }

    /**
     * Gives the interval choices as strings; onClick looks up the current interval in this list by
     * its text.
     */
    private ArrayList<String> GetStaticCollectIntervalSelectData() {
        return DeviceParManage.GetInstance().GetRecordAviailableInterval();
    }

    private void SetStaticCollectIntervalData(double intervaldata) {
        DeviceParManage.GetInstance().SetStaticCollectInterval(intervaldata);
    }

    /**
     * Builds the text by string concatenation, so 1.0 shows as "1.0" and 0.5 as "0.5".
     */
    private String GetStaticCollectIntervalString() {
        double intervaldata = DeviceParManage.GetInstance().GetStaticCollectInterval();
        return "" + intervaldata;
    }

    /**
     * Joins the method label from the setting_antenna_high array with the height to three
     * decimals, for example method 1 and height 1.5 give "<label 1>, 1.500". A method outside the
     * array's range gives an empty string.
     */
    private String GetStaticCollectAntennaHighInfo() {
        String strAntennaHighInfo = "";

        int nMethod = DeviceParManage.GetInstance().GetAntennaMethod();

        String [] listAntennaHigh = getResources().getStringArray(R.array.setting_antenna_high);
        if (nMethod >= 0 && nMethod < listAntennaHigh.length) {
            strAntennaHighInfo = String.format("%s, %.3f",
                    listAntennaHigh[nMethod],
                    DeviceParManage.GetInstance().GetAntennaHeight());
        }
        return strAntennaHighInfo;
    }

    private void SetStaticCollectAntennaHighInfo(int nMethod, Double dAntennaHigh) {
        DeviceParManage.GetInstance().SetAntennaMethodAndHeight(nMethod, dAntennaHigh);
    }

    private void SetStaticCollectClosingAngle(int iClosingAngle) {
        DeviceParManage.GetInstance().SetMaskAngle(iClosingAngle);
    }

    private void SetStaticCollectStaticPointName(String strStaticPointName) {
        DeviceParManage.GetInstance().SetStaticCollectStaticPointName(strStaticPointName);
    }

    private void SetStaticCollectPDOP(double dPDOP) {
        DeviceParManage.GetInstance().SetStaticCollectPDOP(dPDOP);
    }

    /**
     * Only asks DeviceParManage to start; the result arrives as DeviceStaticCollectConnectEvent.
     */
    private void StartStaticCollect() {
        DeviceParManage.GetInstance().SetStaticCollectStart(true);
    }

    /**
     * Only asks to stop; the result arrives as DeviceStaticCollectDisconnectEvent.
     */
    private void StopStaticCollect() {
        DeviceParManage.GetInstance().SetStaticCollectStart(false);
    }

    /**
     * Opens the dialog for the tapped row, or starts or stops collection for the two buttons.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutStaticCollectInterval) {
            double intervalData = DeviceParManage.GetInstance().GetStaticCollectInterval();
            String intervalStr = String.format(Locale.ENGLISH, "%.2f", intervalData);
            // Formats the interval the same way as the choice strings so indexOf can match it: 5.0
            // gives "5", 0.5 gives "0.5", 0.05 gives "0.05".
            if (intervalData >= 1)
                intervalStr = String.format(Locale.ENGLISH, "%.0f", intervalData);
            else if (intervalData >= 0.1)
                intervalStr = String.format(Locale.ENGLISH, "%.1f", intervalData);

            ArrayList<String> selectData = GetStaticCollectIntervalSelectData();
            // indexOf returns -1 when the current interval is not in the list, and that value is
            // passed on as the selected item.
            int  nSelectItem = selectData.indexOf(intervalStr);
            // The last argument, 0, is the request code checked in
            // onCustomDialogSingleSelectedListener.
            SelectTemplateDialog intervalSelectDialg = SelectTemplateDialog.newInstance(getString(R.string.setting_rtk_static_collect_interval), selectData, nSelectItem, 0);
            intervalSelectDialg.show(getSupportFragmentManager(), "SingleDialg");
        }
        else if (v.getId() == R.id.layoutStaticCollectAntennaHigh) {
            // identifier 1 is matched in onAntennaHighListener.
            SettingPagAntennaHighDialog antennaHighInputDialg = SettingPagAntennaHighDialog.newInstance(getString(R.string.setting_rtk_static_collect_antenna_high), 1);
            antennaHighInputDialg.show(getSupportFragmentManager(), "AntennaHighDialog");
        }
        else if (v.getId() == R.id.layoutStaticCollectClosingAngle) {
            // Request code 2; digits-only input, parsed as an int in onInputConfirmed.
            TemplateInputDialog closingAngleInputDialg = TemplateInputDialog.newInstance(getString(R.string.setting_rtk_static_collect_closing_angle), 2, InputType.TYPE_CLASS_NUMBER, null);
            closingAngleInputDialg.show(getFragmentManager(), "InputDialog");
        }
        else if (v.getId() == R.id.layoutStaticCollectPdop) {
            // Request code 3; the decimal flag allows values such as 2.5.
            TemplateInputDialog pdopInputDialg = TemplateInputDialog.newInstance(getString(R.string.setting_rtk_static_collect_pdop), 3, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null);
            pdopInputDialg.show(getFragmentManager(), "InputDialog");
        }
        else if (v.getId() == R.id.buttonStaticCollectConnect) {
            // When collection is already running, only the buttons are refreshed; otherwise a
            // start is requested and the loading dialog waits for the connect event.
            if(!DeviceParManage.GetInstance().GetStaticCollectStart()) {
                ShowLoadingDialog(-1, -1);
                StartStaticCollect();
            }
            else {
                UpdateUIDeviceConnectStatus(true);
            }
        }
        else if (v.getId() == R.id.buttonStaticCollectDisConnect) {
            // Mirrors the connect case: a stop is sent only while collection is running.
            if(DeviceParManage.GetInstance().GetStaticCollectStart()) {
                ShowLoadingDialog(-1, -1);
                StopStaticCollect();
            }
            else {
                UpdateUIDeviceConnectStatus(false);
            }
        }else if (v.getId()==R.id.layoutPointName){
            // Request code 4; free text, stored as the point name.
            TemplateInputDialog pointNameInputDialg = TemplateInputDialog.newInstance(getString(R.string.setting_rtk_static_collect_point_name), 4, InputType.TYPE_CLASS_TEXT, null);
            pointNameInputDialg.show(getFragmentManager(), "InputDialog");

        }
    }

    /**
     * Only request code 0, the interval list, is handled here.
     */
    @Override
    public void onCustomDialogSingleSelectedListener(int requestCode, int which, ArrayList<String> items) {

        if (requestCode == 0) {
            double selectedInterval = 0.0;

            try {
                // A choice that does not parse as a number is ignored, with no dialog and no
                // write.
                selectedInterval = Double.valueOf(items.get(which));
            } catch(NumberFormatException nfe) {
                return;
            }

            // The loading dialog is closed by the DeviceCollectIntervalEvent handler.
            ShowLoadingDialog(-1, -1);
            SetStaticCollectIntervalData(selectedInterval);
        }
    }

    /**
     * Handles the text dialogs by request code; input that fails to parse makes the method return
     * without showing a message.
     */
    @Override
    public void onInputConfirmed(int requestCode, String input)
    {
        if (requestCode == 2) {
            int iClosingAngle = 0;
            try {
                iClosingAngle = Integer.parseInt(input);
            } catch(NumberFormatException nfe) {
                return;
            }

            // The loading dialog is closed by the DeviceMaskAngleEvent handler.
            ShowLoadingDialog(-1, -1);
            SetStaticCollectClosingAngle(iClosingAngle);
        }

        if (requestCode == 3) {
            double dPDOP = 0.0;
            try {
                dPDOP = Double.parseDouble(input);
            } catch(NumberFormatException nfe) {
                return;
            }

            // Only values greater than 0 and at most 99 are accepted: 0 and 100 show the
            // out-of-range tip, 99 is sent.
            if (dPDOP <= 99 && dPDOP > 0.0) {
                ShowLoadingDialog(-1, -1);
                SetStaticCollectPDOP(dPDOP);
            }
            else {
                ShowTipsInfo(getString(R.string.ValueOverrange));
            }
        }
        if (requestCode==4){
            // The typed name is shown at once, before the device confirms it.
            if (textViewPointName != null) {
                textViewPointName.setText(input);
            }
            // With no input the machine ID from RegisterManage is shown and stored as the point
            // name instead; any non-null text, even an empty one, is stored as given.
            if (input==null){
                String machineId = RegisterManage.GetInstance(null).getMachineID();
                textViewPointName.setText(machineId);
                input=machineId;
            }
            // The loading dialog is not shown here, though DevicePointNameEvent later hides it and
            // shows the tip.
            SetStaticCollectStaticPointName(input);
        }
    }

    /**
     * Called by SettingPagAntennaHighDialog with the chosen method index and the height text;
     * identifier 1 marks the dialog opened from this screen.
     */
    @Override
    public void onAntennaHighListener(int identifier, String strHigh, int method) {

        String strHigthDec = new String();
        if (identifier == 1) {

            if (method == 0) {
                strHigthDec = getString(R.string.setting_rtk_static_collect_antenna_high_0);
            }
            else if (method == 1) {
                strHigthDec =  getString(R.string.setting_rtk_static_collect_antenna_high_1);
            }
            else if (method == 2) {
                strHigthDec =  getString(R.string.setting_rtk_static_collect_antenna_high_2);
            }


        }

        // A height that does not parse ends the method with nothing sent and both statuses left as
        // they were.
        double dAntennaHigh = 0.0;
        try {
            dAntennaHigh = Double.parseDouble(strHigh);
        } catch(NumberFormatException nfe) {
            return ;
        }

        // Both results are marked as pending before the write, so that whichever event comes first
        // keeps the loading dialog open until the other arrives.
        mAntennaMethodHighStatus[0] = ControlDataSourceGlobalUtil.command_wait;
        mAntennaMethodHighStatus[1] = ControlDataSourceGlobalUtil.command_wait;
        ShowLoadingDialog(-1, -1);
        // One call writes both values; the device answers with a DeviceAntennaMethodEvent and a
        // DeviceAntennaHeightEvent.
        SetStaticCollectAntennaHighInfo(method, dAntennaHigh);
    }

    //Eventbus
    public void onEventMainThread(StaticCollectEvent.DeviceCollectIntervalEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        if (event.getStatus()) {
            setControlTxt(R.id.textViewStaticCollectIntervalContent, GetStaticCollectIntervalString());
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }
    /**
     * Result of the method write. On success the outcome is reported only if the height result is
     * already known: success or none gives success, failed gives failure, and wait leaves the
     * dialog open. On failure it reports failure only once the height result is not pending.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceAntennaMethodEvent event) {
        if (event == null) {
            return;
        }
        if (event.getStatus()) {
            if (mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_success
                    || mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_none) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            } else if (mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_failed) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        } else {
            if (mAntennaMethodHighStatus[1] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        // Records this result after the check, so the height handler can use it when its event
        // comes second.
        mAntennaMethodHighStatus[0] = event.getStatus()
                ? ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        // The row is refreshed on either outcome from the values DeviceParManage holds.
        setControlTxt(R.id.textViewStaticCollectAntennaHighContent, GetStaticCollectAntennaHighInfo());
    }
    /**
     * Result of the height write; it works like the method handler with the two indexes swapped,
     * checking index 0 and recording into index 1.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceAntennaHeightEvent event) {
        if (event == null) {
            return;
        }
        if (event.getStatus()) {
            if (mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_success
                    || mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_none) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            } else if(mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_failed){
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        } else {
            if (mAntennaMethodHighStatus[0] != ControlDataSourceGlobalUtil.command_wait) {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        mAntennaMethodHighStatus[1] = event.getStatus()
                ? ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        setControlTxt(R.id.textViewStaticCollectAntennaHighContent, GetStaticCollectAntennaHighInfo());
    }
    /**
     * Updates the mask angle row only on success; the tip reports either outcome.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceMaskAngleEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        if (event.getStatus()) {
            setControlTxt(R.id.textViewStaticCollectClosingAngleContent, String.valueOf(DeviceParManage.GetInstance().GetMaskAngle()));
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }
    /**
     * Updates the PDOP row only on success; the tip reports either outcome.
     */
    public void onEventMainThread(StaticCollectEvent.DevicePDOPEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        if (event.getStatus()) {
            setControlTxt(R.id.textViewStaticCollectPdopContent, String.valueOf(DeviceParManage.GetInstance().GetStaticCollectPDOP()));
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }
    /**
     * Shows the point name carried by the event whatever the status, so the typed text is replaced
     * by the name in the event.
     */
    public void onEventMainThread(StaticCollectEvent.DevicePointNameEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        if (textViewPointName != null) {
            textViewPointName.setText(event.getPointName());
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }
    /**
     * Sets the switch to the value in the event only on success; on failure it stays where
     * onChanged put it back.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceStaticCollectAutoRecEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        if (event.getStatus()) {
            if (mAutoRecordSwitch != null) {
                mAutoRecordSwitch.setChecked(event.getAutoRec(), false);
            }
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }
    /**
     * The buttons follow the status, so a failed start leaves Connect visible.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceStaticCollectConnectEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus() ? R.string.setting_rtk_static_station_connect_success : R.string.setting_rtk_static_station_connect_failed);
        UpdateUIDeviceConnectStatus(event.getStatus());
    }
    /**
     * The buttons change only when the stop succeeds; after a failure Disconnect stays visible.
     */
    public void onEventMainThread(StaticCollectEvent.DeviceStaticCollectDisconnectEvent event) {
        if (event == null) {
            return;
        }
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus() ? R.string.setting_rtk_static_station_disconnect_success : R.string.setting_rtk_static_station_disconnect_failed);
        if (event.getStatus()) {
            UpdateUIDeviceConnectStatus(false);
        }
    }
}
