/*
 * Fills the four radio rows from the values DeviceParManage holds, then opens a single-choice
 * dialog for the tapped row and sends the chosen value to the receiver. A which code (0 channel, 1
 * power, 2 air baud, 3 protocol) travels with the dialog and ties onClick to the selection
 * handler. The loading dialog shown on a selection stays up until one of the four reply handlers
 * passes through onReply. A row's text changes only from a reply, so a failed set leaves the old
 * value on screen.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigINRSEvent;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The receiver's internal UHF radio: channel, transmit power, air baud rate and protocol. Each
 * setting goes to the receiver through DeviceParManage; its reply comes back as a
 * NetConfigINRSEvent, which hides the loading dialog and shows the new value on success.
 */
public class SettingPageRtkManagerNetConfigINRS extends CustomActivity implements View.OnClickListener,
        SelectTemplateDialog.onCustomDialogSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_net_config_inrs);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.uhf_title);

        // All four rows share this activity as click listener, and onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.layoutUhfChannel, R.id.layoutUhfPower, R.id.layoutUhfAirBaud, R.id.layoutUhfProtocol})
            findViewById(id).setOnClickListener(this);

        DeviceParManage par = DeviceParManage.GetInstance();
        // Channel and air baud are held as numbers and shown as text. Power and protocol are
        // already strings.
        setControlTxt(R.id.textViewUhfChannelContent, String.valueOf(par.GetUhfCurChannel()));
        setControlTxt(R.id.textViewUhfPowerContent, par.GetUhfPower());
        setControlTxt(R.id.textViewUhfAirBaudContent, String.valueOf(par.GetUhfBaudrateAir()));
        setControlTxt(R.id.textViewUhfProtocolContent, par.GetUhfCurProtocol());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public void onClick(View v) {
        DeviceParManage par = DeviceParManage.GetInstance();
        ArrayList<String> list = new ArrayList<String>();
        // Every branch below sets all three values, so the dialog call after the chain always has
        // them.
        int title, current, which;
        if (v.getId() == R.id.layoutUhfChannel) {
            // channels are numbered from 1 up to the count the receiver reports
            for (int i = 1; i <= par.GetUhfChannelNum(); i++)
                list.add(String.valueOf(i));
            title = R.string.uhf_channel;
            // Channel numbers sit at 0-based positions, so channel 3 preselects index 2. The
            // selection handler adds the 1 back.
            current = par.GetUhfCurChannel() - 1;
            which = 0;
        } else if (v.getId() == R.id.layoutUhfPower) {
            list.addAll(Arrays.asList(getResources().getStringArray(R.array.uhf_power)));
            title = R.string.uhf_power;
            // indexOf gives -1 when the stored power text is not one of the array entries, and
            // that -1 goes to the dialog as the current item.
            current = list.indexOf(par.GetUhfPower());
            which = 1;
        } else if (v.getId() == R.id.layoutUhfAirBaud) {
            list.addAll(Arrays.asList(getResources().getStringArray(R.array.uhf_air_baud)));
            title = R.string.uhf_air_baud;
            // The stored baud is compared as text, so the int 9600 matches only an entry written
            // exactly "9600".
            current = list.indexOf(String.valueOf(par.GetUhfBaudrateAir()));
            which = 2;
        } else {
            // The protocol choices come from the list the receiver reports, not from a resource
            // array.
            list.addAll(par.GetUhfAviailableProtocol());
            title = R.string.uhf_protocol;
            current = list.indexOf(par.GetUhfCurProtocol());
            which = 3;
        }
        // The which code set above comes back unchanged in onCustomDialogSingleSelectedListener.
        SelectTemplateDialog.newInstance(getString(title), list, current, which)
                .show(getSupportFragmentManager(), "SingleDialg");
    }

    @Override
    public void onCustomDialogSingleSelectedListener(int which, int index, ArrayList<String> list) {
        // An index outside the list, such as -1, sends nothing and shows no loading dialog.
        if (index < 0 || index >= list.size())
            return;
        // This dialog stays until a reply handler below calls onReply, which hides it.
        ShowLoadingDialog(-1, -1);
        DeviceParManage par = DeviceParManage.GetInstance();
        // The channel is index + 1, so picking the first item (index 0) sets channel 1. The air
        // baud goes back to an int from the entry's text.
        if (which == 0)
            par.SetUhfCurChannel(index + 1);
        else if (which == 1)
            par.SetUhfPower(list.get(index));
        else if (which == 2)
            par.SetUhfBaudrateAir(Integer.parseInt(list.get(index)));
        else
            par.SetUhfCurProtocol(list.get(index));
    }

    /**
     * Shared by the four reply handlers. On failure the row keeps its previous text, but a tip is
     * still shown.
     */
    private void onReply(boolean success, int textId, String value) {
        HideLoadingDialog();
        if (success)
            setControlTxt(textId, value);
        ShowTipsInfo(success ? R.string.ParamSetSuccess : R.string.ParamSetFail);
    }

    /**
     * The four handlers are told apart by their event parameter type, and each updates only its
     * own row.
     */
    public void onEventMainThread(NetConfigINRSEvent.DeviceCurChannelsEvent event) {
        onReply(event.getStatus(), R.id.textViewUhfChannelContent, String.valueOf(event.getCurChannels()));
    }

    public void onEventMainThread(NetConfigINRSEvent.DevicePowerEvent event) {
        onReply(event.getStatus(), R.id.textViewUhfPowerContent, event.getPower());
    }

    public void onEventMainThread(NetConfigINRSEvent.DeviceAirBaudEvent event) {
        onReply(event.getStatus(), R.id.textViewUhfAirBaudContent, String.valueOf(event.getAirBaud()));
    }

    public void onEventMainThread(NetConfigINRSEvent.DeviceCurProtocolEvent event) {
        onReply(event.getStatus(), R.id.textViewUhfProtocolContent, event.getCurProtocol());
    }
}
