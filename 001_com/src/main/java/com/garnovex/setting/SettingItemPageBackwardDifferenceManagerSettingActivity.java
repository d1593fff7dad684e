/*
 * Lets the user set up backward-difference recording on a serial-connected receiver. The screen
 * covers a height and point name, a timing choice, an interval choice, a recording switch, and
 * connect/disconnect buttons. Choices made in SelectDialog come back through onListItemSelected,
 * keyed by request code, and are saved to BasicConfig; the interval is also sent to the receiver
 * through ServiceClient. Serial state changes arrive through a SerialManager listener and pass
 * through the Handler to swap the two buttons. The listener, queued messages and binding are
 * released in onDestroy.
 */
package com.garnovex.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.control.GpsReceiver;
import com.garnovex.control.ServiceClient;
import com.garnovex.fileimport.ByteFileWriter;
import com.garnovex.project.ProjectManager;
import com.garnovex.register.RegistrationManager;
import com.garnovex.serial.SerialManageService;
import com.garnovex.serial.SerialManager;

import java.util.ArrayList;

public class SettingItemPageBackwardDifferenceManagerSettingActivity extends CustomActivity
        implements View.OnClickListener, SelectDialog.ListDialogCallback {

    private LinearLayout timeLayout;
    private LinearLayout inverseTimeLayout;
    private EditText highEdit;
    private Button connectButton;
    private Button disconnectButton;
    /**
     * Positions of the stored values in timeOptions and inverseOptions, or -1 when a stored value
     * is not among them. SelectDialog receives them as the preselected row.
     */
    private int selectedTimeIndex = -1;
    private int selectedInverseIndex = -1;
    ArrayList<String> timeOptions = new ArrayList<String>();
    ArrayList<String> inverseOptions = new ArrayList<String>();

    /**
     * Set only once serviceConnection reports a connection.
     */
    private SerialManageService.SerialBinder serviceBinder;
    private GpsReceiver gpsReceiver;

    EditText pointNameEdit;
    UISwitch rtkSwitch;

    /**
     * Bound in onCreate and unbound in onDestroy. Every receiver command sent from this screen
     * goes through it.
     */
    private ServiceClient serialSender;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBinder = (SerialManageService.SerialBinder) iBinder;
            serviceBinder.refreshState();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Created with the activity on the UI thread, so these button changes run there whatever
     * thread the serial listener fires on. Message 1 means connected and shows the disconnect
     * button; 0 shows the connect button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    connectButton.setVisibility(View.INVISIBLE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {

        highEdit = (EditText) findViewById(R.id.EditTextHigh);

        timeLayout = (LinearLayout) findViewById(R.id.layoutTime);
        inverseTimeLayout = (LinearLayout) findViewById(R.id.layoutInversTime);

        // The interval row is shown only when characters 7 and 8 of the machine id equal one of
        // two fixed codes. substring(7, 9) needs an id of at least nine characters.
        if (RegistrationManager.getInstance(this).getMachineId().substring(7, 9).equals("34")
                || RegistrationManager.getInstance(this).getMachineId().substring(7, 9).equals("37")) {
            inverseTimeLayout.setVisibility(View.VISIBLE);
        } else {
            inverseTimeLayout.setVisibility(View.GONE);
        }

        timeLayout.setOnClickListener(this);
        inverseTimeLayout.setOnClickListener(this);

        connectButton = (Button) findViewById(R.id.buttonConnect);
        disconnectButton = (Button) findViewById(R.id.buttonDisConnect);

        if (connectButton != null) {
            connectButton.setOnClickListener(this);
        }

        if (disconnectButton != null) {
            disconnectButton.setOnClickListener(this);
        }

        // Concatenating with an empty string turns the stored float height into text for the
        // field.
        highEdit.setText(BasicConfig.getInstance(this).getBackwardDifferenceHigh() + "");
        pointNameEdit = (EditText) findViewById(R.id.EditTextPointName);
        pointNameEdit.setText(BasicConfig.getInstance(this).getStaticCollectPtName());

        // The timing label is set only when the stored value matches an option. Otherwise the
        // label keeps its layout text and the index stays -1.
        String strTimeValue = BasicConfig.getInstance(null).getBackwardDifferenceTiming() + "";
        for (int i = 0; i < timeOptions.size(); i++) {
            if (timeOptions.get(i).equals(strTimeValue) == false) {
                continue;
            }

            selectedTimeIndex = i;
            setTextViewText(R.id.tvSettingForTime, strTimeValue);
        }

        // Unlike the timing above, the interval label is set after the loop whether or not the
        // value was found.
        strTimeValue = BasicConfig.getInstance(null).getStaticCollectInverseTime() + "";
        for (int i = 0; i < inverseOptions.size(); i++) {
            if (inverseOptions.get(i).equals(strTimeValue) == false) {
                continue;
            }

            selectedInverseIndex = i;
        }
        setTextViewText(R.id.tvSettingInvers, strTimeValue);

        rtkSwitch = (UISwitch) findViewById(R.id.UISwitchRTKBackwardDifference);
        // The switch starts from the stored flag, and the listener below saves each change back to
        // BasicConfig.
        rtkSwitch.setChecked(BasicConfig.getInstance(SettingItemPageBackwardDifferenceManagerSettingActivity.this).isUseBackwardDifference());

        rtkSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                if (BasicConfig.getInstance(null) != null) {
                    BasicConfig.getInstance(null).setUseBackwardDifference(checkState);
                }

                String command = "";

                // Turning on opens a .ppk output file named after the current project in the data
                // directory. It then sends two commands in one write: enable RTK recording, then
                // start recording. Turning off sends only the stop command.
                if (checkState) {
                    String targetFileName = ProjectManager.getInstance().getDataPath() + "/"
                            + ProjectManager.getInstance().getCurrentProjectName() + ".ppk";

                    ByteFileWriter.getInstance().open(targetFileName);
                    command += String.format("#SIC,,SET,DEVICE.RECORD.RTK_RECORD,ON\r\n");
                    command += String.format("#SIC,,SET,DEVICE.RECORD.START_RECORD\r\n");
                } else {
                    command += String.format("#SIC,,SET,DEVICE.RECORD.STOP_RECORD\r\n");
                }

                serialSender.sendCommand(command);
            }
        });

        updateConnectionButtons();

        // When the serial link becomes ready, the data directory, current height, point name and
        // machine id are passed to SerialManager.saveFile. The buttons then switch to the
        // connected state.
        SerialManager.getInstance().setStateListener(new SerialManager.SerialStateListener() {
            @Override
            public void onStateChanged(boolean serialReady) {
                if (serialReady) {
                    SerialManager.getInstance().saveFile(ProjectManager.getInstance().getDataPath(),
                            String.valueOf(BasicConfig.getInstance(null).getBackwardDifferenceHigh()),
                            BasicConfig.getInstance(null).getStaticCollectPtName(),
                            RegistrationManager.getInstance(null).getMachineId());

                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, which here is the UI thread, so the two 20 ms sleeps pause it.
     * saveconfig follows both copies of the command, and onConfigSent is called last.
     */
    private void sendConfig(String command) {
        // the command is sent twice, then the configuration is saved
        serialSender.sendCommand(command);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        serialSender.sendCommand(command);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        serialSender.sendCommand("saveconfig\r\n");
        onConfigSent();
    }

    /**
     * Reads the connection state directly, for use where no listener event is expected: at start
     * and right after close.
     */
    private void updateConnectionButtons() {
        if (connectButton == null || disconnectButton == null) {
            return;
        }

        if (SerialManager.getInstance().isConnected()) {
            connectButton.setVisibility(View.INVISIBLE);
            disconnectButton.setVisibility(View.VISIBLE);
        } else {
            connectButton.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onListItemSelected(int requestCode, int index, ArrayList<String> values) {
        if (requestCode == 1) {
            selectedTimeIndex = index;
            BasicConfig.getInstance(this).setBackwardDifferenceTiming(Integer.parseInt(values.get(index)));
            setTextViewText(R.id.tvSettingForTime, values.get(index));
        } else if (requestCode == 100) {
            selectedInverseIndex = index;
            setTextViewText(R.id.tvSettingInvers, values.get(index));
            BasicConfig.getInstance(this).setStaticCollectInverseTime(Integer.parseInt(values.get(index)));
            sendConfig("log com2 rangecmpb ontime " + values.get(index) + "\r\n");
        }
    }

    /**
     * Empty hook called at the end of sendConfig.
     */
    public void onConfigSent() {
    }

    public void enableCompass() {
        // Sent each time the interval row is tapped, before its list opens.
        serialSender.sendCommand("interfacemode compass compass on\r\n");
    }

    @Override
    public void onClick(View view) {
        // The defaults match the timing row. Only the two row ids reach the dialog below, because
        // every other branch returns first.
        int requestCode = 1;
        String title = "";
        ArrayList<String> options = timeOptions;
        int selectedIndex = selectedTimeIndex;

        int id = view.getId();
        if (id == R.id.layoutTime) {
            title = getString(R.string.StaticDifferenceTime);
            options = timeOptions;
            selectedIndex = selectedTimeIndex;
        } else if (id == R.id.layoutInversTime) {
            enableCompass();
            title = getString(R.string.interval);
            options = inverseOptions;
            selectedIndex = selectedInverseIndex;
            requestCode = 100;
        } else if (id == R.id.buttonConnect) {
            // Connect and disconnect act only when the machine id starts with "SEH", compared
            // without case; otherwise a toast is shown.
            if (RegistrationManager.getInstance(null).getMachineId().substring(0, 3).equalsIgnoreCase("SEH")) {
                try {
                    BasicConfig.getInstance(null).setBackwardDifferenceHigh(Float.parseFloat(highEdit.getText().toString()));
                } catch (NumberFormatException e) {
                    // A height that does not parse as a float stops here, without saving anything
                    // or starting the service.
                    return;
                }
                BasicConfig.getInstance(null).setStaticCollectPtName(pointNameEdit.getText().toString());
                // The button swap does not happen here; it comes later through the state listener
                // once the link is ready.
                startService(new Intent(getApplicationContext(), SerialManageService.class));
            } else {
                showToast(getString(R.string.SuveyStaticDifferenceNot));
            }
            return;
        } else if (id == R.id.buttonDisConnect) {
            if (RegistrationManager.getInstance(null).getMachineId().substring(0, 3).equalsIgnoreCase("SEH")) {
                SerialManager.getInstance().close(SettingItemPageBackwardDifferenceManagerSettingActivity.this);
                updateConnectionButtons();

                // The recording switch is turned off because the link has been closed.
                if (this.rtkSwitch != null) {
                    this.rtkSwitch.setChecked(false);
                }
            } else {
                showToast(getString(R.string.SuveyStaticDifferenceNot));
            }
            return;
        } else {
            return;
        }

        SelectDialog listDialog = SelectDialog.newInstance(title,
                options, selectedIndex, requestCode);
        listDialog.show(getFragmentManager(), "SelectDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_garnovex_setting);

        getActionBar().setTitle(R.string.RTKBackwardDifference);

        gpsReceiver = GpsReceiver.getInstance(this);
        gpsReceiver.startGpsUpdates();

        // Bound before initViews, because the switch listener installed there sends its commands
        // through it.
        serialSender = new ServiceClient();
        serialSender.bind(this);

        // Both lists must be filled before initViews, which searches them for the stored values.
        timeOptions.clear();
        timeOptions.add("10");
        timeOptions.add("30");
        timeOptions.add("60");

        inverseOptions.clear();
        inverseOptions.add("1");
        inverseOptions.add("2");
        inverseOptions.add("5");
        inverseOptions.add("10");
        inverseOptions.add("15");
        inverseOptions.add("30");
        inverseOptions.add("60");

        initViews();

    }

    @Override
    public void onResume() {
        // Asks SerialManager to refresh its state each time the screen comes back to the front.
        SerialManager.getInstance().refreshState();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener and queued messages are cleared before unbinding, so a late state change
        // cannot touch this screen's buttons after it is destroyed.
        SerialManager.getInstance().setStateListener(null);
        handler.removeCallbacksAndMessages(null);
        serialSender.unbind();
        super.onDestroy();
    }
}
