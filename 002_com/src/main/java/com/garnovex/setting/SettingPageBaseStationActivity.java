/*
 * Shows an RTK base-station settings screen and sends each edited value to the device through the
 * DeviceParManage singleton. Tapping a row opens a typed dialog, and the dialog hands its result
 * back through one of the listener callbacks. Each setter first shows the loading dialog, and a
 * matching BaseStationEvent reply, delivered on the main thread, hides it and shows a success or
 * failure tip. The start-coordinate and antenna settings each produce two separate replies, so
 * two-slot status arrays let whichever reply arrives second report the combined result. Picking an
 * external point either posts the current position on EventBus or launches another app's point
 * picker, whose result comes back through onActivityResult.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.devicepar.CommonFunction;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.BaseStationEvent;
import com.garnovex.glue.ExternalObtainEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDeviceManage;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog type codes tie each dialog to its callback: 0 difference format, 1 send interval, 2 start
 * coordinate, 3 antenna height, 4 closing angle, and 5 PDOP input. The single-choice callback also
 * uses 5, for the external-point picker; the two uses of 5 go to different listener methods and so
 * do not collide.
 */
public class SettingPageBaseStationActivity extends CustomActivity implements View.OnClickListener,
        SelectTemplateDialog.onCustomDialogSelectedListener,
        TemplateInputDialog.OnInputConfirmedListener,
        SettingPagAntennaHighDialog.onAntennaHighListener,
        SettingPagCoordinateStartDialog.onCoordinateStartListener {

    /**
     * Slot 0 holds the start-mode reply status and slot 1 the start-position reply status, using
     * the ControlDataSourceGlobalUtil command_* codes. Each reply handler reads the other slot to
     * decide whether it is the last reply.
     */
    private int[] mStartMethodPositionStatus = new int[2];
    /**
     * Slot 0 holds the antenna-method reply status and slot 1 the antenna-height reply status.
     * onAntennaHighListener sets both to command_wait before sending.
     */
    private int[] mAntennaMethodHighStatus = new int[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_base_station);

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setting_rtk_base_station_title);

        // InitUI wires the click listeners and the start/stop buttons, and InitData then fills
        // every value label from the current device parameters.
        InitUI();
        InitData();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the automatic close after a successful connect, so every
        // exit plays the same slide animation.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen the same way the back path does.
        if( item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both arrays keeps a reply pair that is still pending across activity recreation,
        // so a reply arriving after a rotation still sees the other slot's state.
        outState.putIntArray("StartMethodPositionStatus",mStartMethodPositionStatus);
        outState.putIntArray("AntennaMethodHighStatus",mAntennaMethodHighStatus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored arrays replace the fresh zeroed ones created by the field initialisers.
        mStartMethodPositionStatus = savedInstanceState.getIntArray("StartMethodPositionStatus");
        mAntennaMethodHighStatus = savedInstanceState.getIntArray("AntennaMethodHighStatus");
    }

    private void InitData() {
        UpdateUI();
    }

    /**
     * Rebuilds all six value labels from DeviceParManage getters. A view missing from the layout
     * is skipped rather than touched.
     */
    private void UpdateUI() {
        TextView textView = (TextView) findViewById(R.id.textViewBaseStationDifferenceFormateContent);
        if(textView != null)
            textView.setText(DeviceParManage.GetInstance().GetBaseDiffFormat());

        textView = (TextView) findViewById(R.id.textViewBaseStationSendIntervalContent);
        if(textView != null)
            textView.setText(String.valueOf(DeviceParManage.GetInstance().GetBaseSendInterval()));

        textView = (TextView) findViewById(R.id.textViewBaseStationCoordinateContent);
        if(textView != null)
            textView.setText(GetBaseStationCoordinateStartInfoString());

        textView = (TextView) findViewById(R.id.textViewBaseStationAntennaHighContent);
        if(textView != null)
            textView.setText(GetBaseStationAntennaHighInfoString());

        textView = (TextView) findViewById(R.id.textViewBaseStationClosingAngleContent);
        if(textView != null)
            textView.setText(String.valueOf(DeviceParManage.GetInstance().GetMaskAngle()));

        textView = (TextView) findViewById(R.id.textViewBaseStationPdopContent);
        if(textView != null)
            textView.setText(String.valueOf(DeviceParManage.GetInstance().GetBaseStationPDOP()));
    }

    private void InitUI() {
        View view = findViewById(R.id.layoutBaseStationDifferenceFormate);
        if(view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.layoutBaseStationSendInterval);
        if(view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.layoutBaseStationCoordinate);
        if(view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.layoutBaseStationAntennaHigh);
        if(view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.layoutBaseStationClosingAngle);
        if(view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.layoutBaseStationPdop);
        if(view != null)
            view.setOnClickListener(this);

        // The initial button state follows the start flag that DeviceParManage holds for the base
        // station.
        UpdateUIDeviceConnectStatus(DeviceParManage.GetInstance().GetBaseStationStart());
    }

    private void UpdateUIDeviceConnectStatus(boolean start) {
        Button buttonStart = (Button) findViewById(R.id.buttonBasicStationConnect);
        Button buttonStop = (Button) findViewById(R.id.buttonBasicStationDisConnect);
        if(buttonStart != null)
            buttonStart.setOnClickListener(this);

        if(buttonStop != null)
            buttonStop.setOnClickListener(this);

        // Exactly one of the two buttons is visible: Stop while started, Start otherwise. Hiding
        // uses INVISIBLE, so the layout keeps its space.
        buttonStart.setVisibility(start ? View.INVISIBLE : View.VISIBLE);
        buttonStop.setVisibility(start ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the strings "1" and "2" are offered. onClick formats the current interval to match one
     * of them, and the selection callback parses the chosen string back to an int.
     */
    private ArrayList<String> GetBaseStationSendIntervalSelectData() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("1");
        arrayList.add("2");
        return arrayList;
    }

    private void SetBaseStationDifferenceFormate(int position, String strValue) {
        ArrayList<String> diffFormats = DeviceParManage.GetInstance().GetAvailableleDiffType();
        // The position is checked against a freshly fetched format list, so a stale or negative
        // index sends nothing and leaves no loading dialog open.
        if(position < 0 || position >= diffFormats.size())
            return;

        // Every setter follows this order: show the loading dialog, then send the value. The
        // matching onEventMainThread handler is what hides it again.
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseDiffFormat(diffFormats.get(position));
    }

    /**
     * This receives the interval value parsed from the chosen entry, not the list index.
     */
    private void SetBaseStationSendInterval(int sendInterval) {

        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseSendInterval(sendInterval);
    }

    private String GetBaseStationCoordinateStartInfoString() {
        // In repeat mode the label shows a fixed string instead of coordinates.
        boolean isRepeat = DeviceParManage.GetInstance().GetBaseStartInfoRepeat();
        if(isRepeat) {
            // An analytics event is logged on every call, and this method runs on each screen
            // refresh and each start reply, not only when the user changes the mode.
            MobclickAgent.onEvent(this, "station_base_repetition");
           return getResources().getString(R.string.setting_rtk_base_station_coordinate_repeat);
        }
        MobclickAgent.onEvent(this, "station_base_hand");
        // Produces "lat,lon,alt": each angle is converted from decimal degrees by CommonFunction,
        // and the altitude has four decimals in English locale, e.g. 12.5 becomes "12.5000".
        return CommonFunction.getStrDegreeFromDecimalDegree(DeviceParManage.GetInstance().GetBaseStartInfoLatitude(), 1, 8) + ","
                + CommonFunction.getStrDegreeFromDecimalDegree(DeviceParManage.GetInstance().GetBaseStartInfoLongtitude(), 1, 8) + ","
                + String.format(Locale.ENGLISH, "%.4f", DeviceParManage.GetInstance().GetBaseStartInfoAltitude());
    }

    private void SetBaseStationCoordinateStartInfo(boolean isGetFromDevice, double latitude, double longitude, double altitude) {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseStartInfo(isGetFromDevice, latitude, longitude, altitude);
    }

    private String GetBaseStationAntennaHighInfoString() {
        int method = DeviceParManage.GetInstance().GetAntennaMethod();
        String[] antennaHighMethod = getResources().getStringArray(R.array.setting_antenna_high);
        // A method index outside the string array yields an empty label instead of an exception.
        if (method < 0 || method >= antennaHighMethod.length)
            return "";

        // Formats the method name and the height with three decimals, e.g. height 1.5 gives
        // "<method>, 1.500". No Locale is passed, so the decimal separator follows the device's
        // default locale.
        return String.format("%s, %.3f", antennaHighMethod[method],
                DeviceParManage.GetInstance().GetAntennaHeight());
    }

    private void SetBaseStationAntennaHighInfo(int method, Double height) {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetAntennaMethodAndHeight(method, height);
    }

    private void SetBaseStationClosingAngle(int closingAngle) {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetMaskAngle(closingAngle);
    }

    private void SetBaseStationPDOP(double pdop) {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseStationPDOP(pdop);
    }

    private void StartBaseStation() {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseStationStart(true);
    }

    private void StopBaseStation() {
        ShowLoadingDialog(-1, -1);
        DeviceParManage.GetInstance().SetBaseStationStart(false);
    }

    @Override
    public void onClick(View v) {

        // Each branch opens the dialog for the tapped row, tagged with the type code its callback
        // checks. The Start and Stop buttons send immediately.
        if( v.getId() == R.id.layoutBaseStationDifferenceFormate) {
            ArrayList<String> diffFormats = DeviceParManage.GetInstance().GetAvailableleDiffType();

            // The pre-selected index is the current format's position in the list, or -1 when the
            // current format is not among the available ones.
            SelectTemplateDialog dialog = SelectTemplateDialog.newInstance(
                    this.getString(R.string.setting_rtk_base_station_difference_formate),
                    diffFormats,
                    diffFormats.indexOf(DeviceParManage.GetInstance().GetBaseDiffFormat()),
                    0);
            dialog.show(getSupportFragmentManager(), "SingleDialg");
        } else if( v.getId() == R.id.layoutBaseStationSendInterval) {
            //s>=1则显示%.0f,s>=0.1时显示%.1f,否则显示%.2f
            double s = DeviceParManage.GetInstance().GetBaseSendInterval();
            String stringValue =  String.format(Locale.ENGLISH,"%.2f", s);
            if(s >= 1.0){
                stringValue =  String.format(Locale.ENGLISH,"%.0f", s);
            }else if(s>=0.1){
                stringValue =  String.format(Locale.ENGLISH,"%.1f", s);
            }
            // Example: an interval of 2.0 formats as "2" and selects index 1. An interval of 0.5
            // formats as "0.5", is not in the list, and so opens with index -1 and nothing
            // pre-selected.
            ArrayList<String> selectDatas = GetBaseStationSendIntervalSelectData();
            SelectTemplateDialog dialog = SelectTemplateDialog.newInstance(
                    this.getString(R.string.setting_rtk_base_station_send_interval),
                    selectDatas,
                    selectDatas.indexOf(stringValue),
                    1);
            dialog.show(getSupportFragmentManager(), "SingleDialg");
        } else if( v.getId() == R.id.layoutBaseStationCoordinate) {
            // The coordinate dialog is seeded with the current start latitude, longitude and
            // altitude, and returns through onCoordinateStartListener with type 2.
            SettingPagCoordinateStartDialog dialog = SettingPagCoordinateStartDialog.newInstance(this.getString(R.string.setting_rtk_base_station_coordinate),
                    2,
                    DeviceParManage.GetInstance().GetBaseStartInfoLatitude(), DeviceParManage.GetInstance().GetBaseStartInfoLongtitude(),
                    DeviceParManage.GetInstance().GetBaseStartInfoAltitude());
            dialog.show(getSupportFragmentManager(), "CoordinateStartDialog");
        } else if( v.getId() == R.id.layoutBaseStationAntennaHigh) {

            // The antenna dialog returns the height text and the selected radio index through
            // onAntennaHighListener with type 3.
            SettingPagAntennaHighDialog dialog = SettingPagAntennaHighDialog.newInstance(this.getString(R.string.setting_rtk_static_collect_antenna_high),
                    3);
            dialog.show(getSupportFragmentManager(), "AntennaHighDialog");
        } else if( v.getId() == R.id.layoutBaseStationClosingAngle) {

            // The closing angle uses a plain numeric keyboard, and the callback parses the text as
            // an int.
            TemplateInputDialog dialog = TemplateInputDialog.newInstance(
                    this.getString(R.string.setting_rtk_static_collect_closing_angle),
                    4,
                    InputType.TYPE_CLASS_NUMBER, null);
            dialog.show(getFragmentManager(), "InputDialog");
        } else if( v.getId() == R.id.layoutBaseStationPdop) {
            // PDOP allows decimal input, and onInputConfirmed checks its range before sending.
            TemplateInputDialog dialog = TemplateInputDialog.newInstance(
                    this.getString(R.string.setting_rtk_static_collect_pdop),
                    5,
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null);
            dialog.show(getFragmentManager(), "InputDialog");
        } else if( v.getId() == R.id.buttonBasicStationConnect) {
            StartBaseStation();
        } else if( v.getId() == R.id.buttonBasicStationDisConnect) {
            StopBaseStation();
        }
    }

    @Override
    public void onCustomDialogSingleSelectedListener(int dialogType, int position, ArrayList<String> dialogCustomControlInfoArray) {
        // Dispatches on the dialog type. Type 0 passes the list index, and type 1 passes the
        // parsed value of the chosen entry.
        if( dialogType == 0) {
            SetBaseStationDifferenceFormate(position, dialogCustomControlInfoArray.get(position));
        } else if(dialogType == 1){
            int  intPeriod = 0;
            try
            {
                // Example: choosing "2" sends interval 2. Text that does not parse is ignored
                // without showing a tip.
                intPeriod = Integer.parseInt(dialogCustomControlInfoArray.get(position));
            }
            catch (NumberFormatException ex)
            {
                return;
            }
            SetBaseStationSendInterval(intPeriod);
        }
        else if(dialogType == 5)
        {
            // Position 0 posts the receiver's current latitude, longitude and altitude from
            // TopDeviceManage as an external-point event.
            if(position == 0)
            {
                EventBus.getDefault().post(new ExternalObtainEvent(true,
                        TopDeviceManage.GetInstance(null, null).getCurLatitude(),
                        TopDeviceManage.GetInstance(null, null).getCurLongitude(),
                        TopDeviceManage.GetInstance(null, null).getCurAltitude()));
            }
            else if(position == 1)
            {
                // Position 1 opens the point-input activity of another survey app, but only if a
                // process of that app is listed as running.
                ComponentName componentName = new ComponentName("com.garnovex.egstar","com.garnovex.basic.project.SurveyPointManagerPageInputActivity");
                ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                if(procInfos == null)
                    return;

                // The first matching process launches the activity and ends the loop. If the last
                // process is reached without a match, a not-found tip appears, and an empty
                // process list shows nothing.
                for(int i = 0; i < procInfos.size(); i++)
                {
                    if("com.garnovex.egstar".matches(procInfos.get(i).processName))
                    {
                        try {
                            Log.e("Show", componentName.getClassName());
                            Intent intent = new Intent("com.garnovex.basic.project");
                            intent.setComponent(componentName);
                            // Request code 11 is what onActivityResult checks to read the picked
                            // point.
                            startActivityForResult(intent, 11);
                        }catch (Exception e)
                        {
                            // If starting the activity throws, for example because it does not
                            // exist, a tip is shown instead.
                            ShowTipsInfo(getString(R.string.NoFindApplication));
                        }
                        break;
                    }
                    else if(i == (procInfos.size()-1))
                    {
                        ShowTipsInfo(getString(R.string.EgistarFindApplication));
                    }
                }
            }
        }
    }

    @Override
    public void onInputConfirmed(int dialogType, String inputInfo) {

        // Type 4 is the closing angle. Non-integer text is dropped silently, and no range check is
        // applied before sending.
        if( dialogType == 4) {
            int intAngle = 0;
            try
            {
                intAngle = Integer.parseInt(inputInfo);
            }
            catch (NumberFormatException ex)
            {
                return;
            }
            SetBaseStationClosingAngle(intAngle);
        } else if( dialogType == 5) {
            double pdop = 0.0;
            try
            {
                pdop = Double.parseDouble(inputInfo);
            }
            catch (NumberFormatException ex)
            {
                return;
            }
            // Accepts 0 < pdop <= 99: for example 0 and 99.5 are rejected with a range tip, and 99
            // is sent. NaN also fails both comparisons and is rejected.
            if(!(pdop <= 99 && pdop > 0)){
                ShowTipsInfo(getString(R.string.ValueOverrange));
                return;
            }
            SetBaseStationPDOP(pdop);
        }
    }

    @Override
    public void onAntennaHighListener(int dialogType, String stringHigh, int nRadioSelect) {

        // Only the antenna dialog's type 3 is handled. Other types are ignored.
        if( dialogType != 3)
            return;

        // Empty text shows the input hint and sends nothing, unlike unparsable text, which is
        // dropped without a tip.
        if(stringHigh.isEmpty()) {
            ShowTipsInfo(getString(R.string.setting_rtk_static_collect_antenna_high_hint));
            return;
        }
        double doubleHight = 0.0;
        try
        {
            doubleHight = Double.parseDouble(stringHigh);
        }
        catch (NumberFormatException ex)
        {
            return;
        }

        // Both slots are set to waiting before the send, so whichever of the method and height
        // replies comes first stays silent, and the second one reports.
        mAntennaMethodHighStatus[0] = ControlDataSourceGlobalUtil.command_wait;
        mAntennaMethodHighStatus[1] = ControlDataSourceGlobalUtil.command_wait;
        SetBaseStationAntennaHighInfo(nRadioSelect, doubleHight);
    }

    /**
     * Single-reply handlers hide the loading dialog right away, update their label only on
     * success, and then show the success or failure tip.
     */
    public void onEventMainThread(BaseStationEvent.DeviceDiffFormatEvent event) {
        if( event == null )
            return;
        HideLoadingDialog();
        if(event.getStatus()) {
            setControlTxt(R.id.textViewBaseStationDifferenceFormateContent, event.getDiffFormat());
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }

    public void onEventMainThread(BaseStationEvent.DeviceSendIntervalEvent event) {
        if( event == null )
            return;
        HideLoadingDialog();
        if(event.getStatus()) {
            // The label shows the reply's value as given, not the dialog's string, so it reflects
            // what the device reported.
            setControlTxt(R.id.textViewBaseStationSendIntervalContent, String.valueOf( event.getSendInterval()));
        }

        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }

    public void onEventMainThread(BaseStationEvent.DeviceStartModeEvent event)
    {
        if( event == null )
            return;

        // In repeat mode no position reply is expected (slot 1 was set to command_none), so this
        // reply alone ends the wait and reports.
        if(event.getIsRepeat())
        {
            HideLoadingDialog();
            ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
            // This value is overwritten a few lines below by the success or failed code, so slot 0
            // still ends up holding this reply's result.
            mStartMethodPositionStatus[0] = ControlDataSourceGlobalUtil.command_none;
        }
        else
        {
        // Manual mode: on success this reply reports only if the position reply already succeeded
        // or is not expected. If the position reply already failed, it reports failure. While slot
        // 1 is still waiting, it does nothing.
        if(event.getStatus())
        {
            if(mStartMethodPositionStatus[1] == ControlDataSourceGlobalUtil.command_success ||
                    mStartMethodPositionStatus[1] == ControlDataSourceGlobalUtil.command_none)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mStartMethodPositionStatus[1] == ControlDataSourceGlobalUtil.command_failed)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else
        {
            // On failure it reports unless the position reply is still pending, in which case the
            // position reply reports instead.
            if(mStartMethodPositionStatus[1] != ControlDataSourceGlobalUtil.command_wait)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        }

        // This reply's own result is recorded only after the decision, so a later position reply
        // can combine it. Example: a mode success leaves slot 0 at success, and a position success
        // then hides the dialog and shows success.
        mStartMethodPositionStatus[0] = event.getStatus() ?
                ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        // The label is re-read from DeviceParManage rather than taken from the event.
        setControlTxt(R.id.textViewBaseStationCoordinateContent, GetBaseStationCoordinateStartInfoString());
    }

    /**
     * Mirrors the start-mode handler with the slots swapped: it reads slot 0 and writes slot 1.
     */
    public void onEventMainThread(BaseStationEvent.DeviceStartPositionEvent event)
    {
        if( event == null )
            return;
        if(event.getStatus())
        {
            // Success is reported when the mode reply succeeded, or when slot 0 is command_none,
            // and failure is reported when the mode reply failed.
            if(mStartMethodPositionStatus[0] == ControlDataSourceGlobalUtil.command_success ||
                    mStartMethodPositionStatus[0] == ControlDataSourceGlobalUtil.command_none)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mStartMethodPositionStatus[0] == ControlDataSourceGlobalUtil.command_failed)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else
        {
            // This failure path hides the loading dialog and shows the tip.
            if(mStartMethodPositionStatus[0] != ControlDataSourceGlobalUtil.command_wait)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }

        mStartMethodPositionStatus[1] = event.getStatus() ?
                ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        setControlTxt(R.id.textViewBaseStationCoordinateContent, GetBaseStationCoordinateStartInfoString());
    }

    /**
     * Antenna-method reply. It decides from the height slot (1) and then records its own result in
     * slot 0, like the coordinate pair.
     */
    public void onEventMainThread(BaseStationEvent.DeviceAntennaMethodEvent event) {
        if( event == null )
            return;
        if(event.getStatus())
        {
            if(mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_success ||
                    mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_none)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mAntennaMethodHighStatus[1] == ControlDataSourceGlobalUtil.command_failed)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else
        {
            if(mAntennaMethodHighStatus[1] != ControlDataSourceGlobalUtil.command_wait)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        // Recording after the check means that if the height reply comes first and succeeds, this
        // method reply then sees success in slot 1 and closes the loading dialog.
        mAntennaMethodHighStatus[0] = event.getStatus() ?
                ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        // The antenna label is rebuilt from the stored method and height.
        setControlTxt(R.id.textViewBaseStationAntennaHighContent, GetBaseStationAntennaHighInfoString());
    }

    /**
     * Antenna-height reply. It reads slot 0 and records its own result in slot 1. Its failure path
     * hides the loading dialog and shows the tip.
     */
    public void onEventMainThread(BaseStationEvent.DeviceAntennaHeightEvent event) {
        if( event == null )
            return;
        if(event.getStatus())
        {
            if(mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_success ||
                    mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_none)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetSuccess);
            }
            else if(mAntennaMethodHighStatus[0] == ControlDataSourceGlobalUtil.command_failed)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        else
        {
            if(mAntennaMethodHighStatus[0] != ControlDataSourceGlobalUtil.command_wait)
            {
                HideLoadingDialog();
                ShowTipsInfo(R.string.ParamSetFail);
            }
        }
        mAntennaMethodHighStatus[1] = event.getStatus() ?
                ControlDataSourceGlobalUtil.command_success : ControlDataSourceGlobalUtil.command_failed;
        setControlTxt(R.id.textViewBaseStationAntennaHighContent, GetBaseStationAntennaHighInfoString());
    }

    /**
     * Mask-angle reply, handled like the other single-reply setters.
     */
    public void onEventMainThread(BaseStationEvent.DeviceMaskAngleEvent event) {
        if( event == null )
            return;
        HideLoadingDialog();
        if(event.getStatus()) {
            setControlTxt(R.id.textViewBaseStationClosingAngleContent, String.valueOf( event.getMaskAngle()));
        }
        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }

    /**
     * PDOP reply. On success the label shows the device-reported PDOP as a plain double string.
     */
    public void onEventMainThread(BaseStationEvent.DevicePDOPEvent event) {
        if( event == null )
            return;
        HideLoadingDialog();
        if(event.getStatus()) {
            setControlTxt(R.id.textViewBaseStationPdopContent, String.valueOf( event.getPDOP()));
        }

        ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }

    public void onEventMainThread(BaseStationEvent.DeviceConnectEvent event) {

        if( event == null )
            return;
        HideLoadingDialog();
        // Connect and disconnect use their own tip strings instead of the generic parameter-set
        // ones.
        ShowTipsInfo(event.getStatus()
                ? R.string.setting_rtk_base_station_connect_success : R.string.setting_rtk_base_station_connect_failed);

        // The button swap happens before the possible finish, so the state is correct even if the
        // screen stays open on failure.
        UpdateUIDeviceConnectStatus(event.getStatus());

        // A successful start closes the settings screen.
        if(event.getStatus())
            finish();
    }

    public void onEventMainThread(BaseStationEvent.DeviceDisconnectEvent event) {
        if( event == null )
            return;
        HideLoadingDialog();
        ShowTipsInfo(event.getStatus()
                ? R.string.setting_rtk_base_station_disconnect_success : R.string.setting_rtk_base_station_disconnect_failed);

        // On failure the buttons stay as they were, and the Stop button remains showing.
        if(event.getStatus())
            UpdateUIDeviceConnectStatus(false);
    }

    @Override
    public void onCoordinateStartListener(int coordinateDialogType, boolean isRepeat, double latitude, double longitude, double altitude) {
        // Coordinates default to zero, so repeat mode, or any type other than 2, sends zeros along
        // with the mode flag.
        double latitudeTmp = 0.0;
        double longitudeTmp = 0.0;
        double altitudeTmp = 0.0;

        if( coordinateDialogType == 2 && !isRepeat) {
            latitudeTmp = latitude;
            longitudeTmp = longitude;
            altitudeTmp = altitude;
        }
        // Slot 1 is command_none in repeat mode because no position reply is awaited, and
        // command_wait otherwise. That lets the handlers tell the two flows apart.
        mStartMethodPositionStatus[0] = ControlDataSourceGlobalUtil.command_wait;
        mStartMethodPositionStatus[1] = isRepeat ? ControlDataSourceGlobalUtil.command_none:
                ControlDataSourceGlobalUtil.command_wait;
        // isRepeat is passed as the first argument of SetBaseStartInfo.
        SetBaseStationCoordinateStartInfo(isRepeat, latitudeTmp, longitudeTmp, altitudeTmp);
    }

    @Override
    public void onExternalCoordinatePointListener(int dialogType,boolean isSelect) {

        // Only a true selection opens the picker. Otherwise the callback does nothing.
        if(isSelect)
        {
            // The list has exactly one entry, so position 0, which posts the current position, is
            // the only index this picker can return.
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.clear();
            arrayList.add(getString(R.string.ExternalLocatal));

            // Opens with no pre-selection (-1) and type 5, which
            // onCustomDialogSingleSelectedListener routes to the external-point branch.
            SelectTemplateDialog dialog = SelectTemplateDialog.newInstance(
                    this.getString(R.string.ExternalTitle),
                    arrayList,
                    -1,
                    5);
                dialog.show(getSupportFragmentManager(), "SingleDialg");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A cancelled or empty result returns here before super.onActivityResult is called.
        if(data == null)
        {
            return;
        }

        Bundle resultExtras = data.getExtras();

        if(requestCode == 11)
        {
            // The other app returns the coordinates as strings. Double.valueOf parses them, e.g.
            // "30.5" becomes 30.5, and the event is then posted on the default EventBus like the
            // current-position branch.
            ExternalObtainEvent externalObtainEvent = new ExternalObtainEvent(true,
                    Double.valueOf( resultExtras.getString("ItemLatitude")),
                    Double.valueOf( resultExtras.getString("ItemLongitude")),
                    Double.valueOf( resultExtras.getString("ItemAltitude")));
            EventBus.getDefault().post(externalObtainEvent);
        }

        // super is called for every non-null result, including request codes other than 11.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
