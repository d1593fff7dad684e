/*
 * Drives a magnetic-sensor calibration screen: the start button sends a start command through a
 * bound ServiceClient and begins a 300 ms polling loop on messageHandler, which reads the client's
 * comma-separated status string and moves the progress bar. The `adjusting` flag is shared by the
 * buttons and the handler, and it keeps the loop alive only while calibration runs. Cancelling or
 * finishing sends the exit command or removes pending poll messages, and onDestroy unbinds the
 * client.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ServiceClient;
import com.garnovex.customwidget.CustomActivity;

public class SettingItemPageMagneticAdjustActivity extends CustomActivity implements View.OnClickListener{
    private ServiceClient sensor;
    private TextView statusText;
    private Button startButton;
    private Button cancelAdjustButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    /**
     * True between a start click and either a cancel or a reported progress of 100; while false
     * the poll handler stops rescheduling itself.
     */
    private boolean adjusting;

    /**
     * Keeps the button states in step with the flag, so start and cancel-adjust are never both
     * enabled.
     */
    private void setAdjusting(boolean adjusting)
    {
        this.adjusting = adjusting;
        cancelAdjustButton.setEnabled(adjusting);
        startButton.setEnabled(!adjusting);
    }

    // Polls the calibration progress every 300 ms while adjusting.
    Handler messageHandler = new Handler() {
        // Expects a status such as "level,x,45": field 0 must be "level" and field 2 is an integer
        // percentage, so that example sets the bar to 45.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                if(!adjusting) {
                    return;
                }
                if(sensor.getVersion() != null && !sensor.getVersion().isEmpty())
                {
                    String[] data = sensor.getVersion().split(",");
                    Log.e("data",sensor.getVersion());
                    if(data[0].equalsIgnoreCase("level")) {
                        progressBar.setProgress(Integer.valueOf(data[2]));
                        // At 100 the flag is cleared, so the one extra poll queued below returns
                        // early and the loop ends.
                        if (Integer.valueOf(data[2]) == 100) {
                            statusText.setText(R.string.SettingItemPageMagAdjustSuccess);
                            setAdjusting(false);
                        } else {
                            statusText.setText(String.format(getString(R.string.SettingItemPageMagAdjustStatusTips), Integer.valueOf(data[2])));
                        }
                    }
                }
            }
            // Reached only while adjusting, because the early return above skips it, so each tick
            // schedules exactly one next tick.
            messageHandler.sendEmptyMessageDelayed(1,300);
        }
    };

    private void initData2()
    {
    }

    private void initViews()
    {
        statusText = (TextView)findViewById(R.id.tvSensorAdjustStatus);
        startButton = (Button)findViewById(R.id.btnStartAdjust);
        cancelAdjustButton = (Button)findViewById(R.id.btnCancelAdjust);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        startButton.setOnClickListener(this);
        cancelAdjustButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.pbAdjust);
    }

    public String getStartCommand()
    {
        return "#SIC,,SET,SENSOR.MAG\r\n";
    }

    public String getExitCommand()
    {
        return "#SIC,,SET,SENSOR.EXITCAL\r\n";
    }

    @Override
    public void finish() {
        super.finish();
        // Drops any queued poll so the handler does not touch views after the activity is gone.
        messageHandler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartAdjust)
        {
            sensor.sendCommand(getStartCommand());
            setAdjusting(true);
            // Clearing pending polls before posting a new one stops repeated start clicks from
            // running two polling chains at once.
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessage(1);
        } else if (v.getId() == R.id.btnCancelAdjust)
        {
            sensor.sendCommand(getExitCommand());
            // No message is removed here; the next queued poll sees the cleared flag and stops
            // itself.
            setAdjusting(false);
            statusText.setText(R.string.SettingItemPageAdjustCancelSuccess);
        } else if (v.getId() == R.id.btnCancel)
        {
            sensor.sendCommand(getExitCommand());
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_item_page_magnetic_adjust);
        getActionBar().setTitle(getString(R.string.SettingItemPageMagneticAdjust));
        sensor = new ServiceClient();
        // The client is bound before any click can call sendCommand or getVersion on it.
        sensor.bind(this);
        initViews();
        initData2();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind in onCreate.
        sensor.unbind();
        super.onDestroy();
    }
}
