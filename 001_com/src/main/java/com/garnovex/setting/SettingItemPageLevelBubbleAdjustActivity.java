/*
 * Runs the bubble calibration on the receiver. Start sends the start command and begins a 100 ms
 * poll of the client's status string; while adjusting, the reported progress moves the bar and
 * status text, and 100 reports success and ends adjusting. Cancel-calibration sends the exit
 * command and resets the bar, and the cancel button sends the exit command and closes the screen.
 * The poll keeps rescheduling itself until finish removes it.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ServiceClient;
import com.garnovex.customwidget.CustomActivity;

public class SettingItemPageLevelBubbleAdjustActivity extends CustomActivity implements View.OnClickListener {
    private TextView statusText;
    private Button startButton;
    private Button cancelAdjustButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    private ServiceClient sensorController;

    /**
     * True from start until success or cancel; while false the poll ignores the status.
     */
    boolean adjusting = false;
    private String lastStatus = null;

    /**
     * Keeps the start and cancel-calibration buttons opposite to each other, following the
     * adjusting state.
     */
    private void setAdjusting(boolean value) {
        adjusting = value;
        cancelAdjustButton.setEnabled(value);
        startButton.setEnabled(! value);
    }

    private void initState() {
    }

    private void findViews() {
        statusText = (TextView)findViewById(R.id.tvSensorAdjustStatus);
        startButton = (Button)findViewById(R.id.btnStartAdjust);
        cancelAdjustButton = (Button)findViewById(R.id.btnCancelAdjust);
        cancelButton = (Button)findViewById(R.id.btnCancel);

        startButton.setOnClickListener(this);
        cancelAdjustButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pbAdjust);
    }

	// 校准过程中每100毫秒轮询一次进度，格式为 "level,进度"
	Handler handler = new Handler() {
        // The status comes from getVersion. "level,45" sets the bar to 45 and formats the tips
        // with 45, while "level,100" shows success and stops adjusting. Status whose first field
        // is not level is ignored. The reschedule at the end runs even when not adjusting, so the
        // loop keeps ticking idle until it is removed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if (! adjusting)
                    return;

                lastStatus = sensorController.getVersion();

                if ( lastStatus != null && ! lastStatus.isEmpty() ) {
                    String[] pieces = lastStatus.split(",");
                    if (pieces[0].equalsIgnoreCase("level")) {
                        progressBar.setProgress(Integer.valueOf(pieces[1]));
                        if (Integer.valueOf(pieces[1]) == 100) {
                            statusText.setText(R.string.SettingItemPageLevelBubbleAdjustSuccess);
                            setAdjusting(false);
                        }
                        else {
                            String tips = getString(R.string.SettingItemPageLevelBubbleAdjustStatusTips);
                            statusText.setText(String.format(tips, Integer.valueOf(pieces[1])));
                        }
                    }
                }
            }

            handler.sendEmptyMessageDelayed(1, 100);
        }
    };

    public String getStartAdjustCommand() {
        String command = "#SIC,,SET,SENSOR.ACC\r\n";
        return command;
    }

    public String getStopAdjustCommand() {
        String command = "#SIC,,SET,SENSOR.EXITCAL\r\n";
        return command;
    }

    @Override
    public void finish() {
        // Pending polls are removed so the handler stops once the screen closes.
        super.finish();
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartAdjust) {
            sensorController.sendCommand(getStartAdjustCommand());
            setAdjusting(true);
            // Clear any queued poll before sending a new one, so only one loop runs.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        } else if (v.getId() == R.id.btnCancelAdjust) {
            sensorController.sendCommand(getStopAdjustCommand());
            setAdjusting(false);
            // Cancelling resets the bar to 0 and reports the cancel.
            progressBar.setProgress(0);
            statusText.setText(R.string.SettingItemPageAdjustCancelSuccess);
        } else if (v.getId() == R.id.btnCancel) {
            // The exit command is sent before closing, so a running calibration is told to stop.
            sensorController.sendCommand(getStopAdjustCommand());
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_item_page_level_bubble_adjust);
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.SettingItemPageLevelBubbleAdjust));

        sensorController = new ServiceClient();
        sensorController.bind(this);

        findViews();
        initState();

    }

    @Override
    protected void onDestroy() {
        // Release the service client bound in onCreate.
        sensorController.unbind();
        super.onDestroy();
    }
}
