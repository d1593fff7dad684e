/*
 * Shows the level settings: a switch for the persisted level option, a tilt-correction switch, and
 * links to the bubble and magnetic calibration screens. onCreate binds a ServiceClient, and the
 * handler then polls its mode once a second until the mode is known, showing the tilt-correction
 * section only for mode 1. Toggling tilt correction persists the choice, sends the matching
 * command to the receiver and shows or hides the bubble-calibration row. onDestroy stops the poll
 * and unbinds.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ServiceClient;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.UISwitch;

public class SettingItemPageLevelActivity extends CustomActivity implements View.OnClickListener {
    private ServiceClient sensorController;
    private TextView levelAdjustTimeView;
    private TextView magneticAdjustTimeView;
    private View bubbleAdjustLayout;

    /**
     * The bubble-calibration row is visible only while tilt correction is on. The switch row swaps
     * its background so that it carries a dividing line when that row sits below it.
     */
    private void setBubbleLayoutVisible(boolean value){
        bubbleAdjustLayout.setVisibility( value ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutSettingAcclivitousEqualize).setBackgroundResource(value?R.drawable.ic_new_white_shape_line:R.drawable.new_white_background);
    }

    private void initAcclivitousSwitch() {
        // Starts the mode poll that decides whether the tilt section appears at all.
        handler.sendEmptyMessage(1);
        UISwitch equalizeSwitch = (UISwitch) findViewById(R.id.uISwitchIsAcclivitousEqualize);
        setBubbleLayoutVisible(BasicConfig.getInstance(null).isUseAcclivitousEqualize());
        if (equalizeSwitch != null) {
            equalizeSwitch.setChecked(BasicConfig.getInstance(null).isUseAcclivitousEqualize());

            equalizeSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checked) {
                    // Persist the choice, tell the receiver, then match the bubble row to it.
                    BasicConfig.getInstance(null).setUseAcclivitousEqualize(checked);
                    sensorController.sendCommand(buildEqualizeCommand(checked));
                    setBubbleLayoutVisible(checked);
                }
            });
        }
    }

    /**
     * Message 1 is the mode poll. It reschedules itself every 1000 ms while getMode returns -1;
     * once a mode arrives, it sets the section's visibility and clears any queued polls.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                int mode = sensorController.getMode();
                if(mode == -1) {  // 没有获取到，1秒后再尝试
                    handler.sendEmptyMessageDelayed(1, 1000);
                }else {
                    if(mode == 1) {
                        findViewById(R.id.layoutSettingAcclivitous).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.layoutSettingAcclivitous).setVisibility(View.GONE);
                    }
                    handler.removeMessages(1);
                }
            }
        }
    };
    
    private void initLevelSwitch() {
        levelAdjustTimeView = (TextView) findViewById(R.id.tvLevelAdjustTime);
        magneticAdjustTimeView = (TextView) findViewById(R.id.tvMagneticAdjustTime);
        
        UISwitch levelSwitch = (UISwitch) findViewById(R.id.UISwitchUseLevel);
        levelSwitch.setChecked(BasicConfig.getInstance(this).isUserLevel());

        levelSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                if (BasicConfig.getInstance(null) != null) {
                    BasicConfig.getInstance(null).setUserLevel(checked);
                }

            }
        });

        // The bubble and magnetic rows open their calibration screens through onClick.
        bubbleAdjustLayout = findViewById(R.id.layoutLevelBubbleAdjust);
        bubbleAdjustLayout.setOnClickListener(this);
        findViewById(R.id.layoutMagneticAdjust).setOnClickListener(this);
    }

    /**
     * 生成倾斜改正的指令
     */
    public String buildEqualizeCommand(boolean enable) {
        // Each command ends in CRLF: enabling sets SICAAT to ONCHANGED and disabling sets it to
        // OFF.
        String command = "";
        // 倾斜改正
        if (enable ) {
            command += "#SIC,,SET,GNSS.PSIC.SICAAT,ONCHANGED\r\n";
        } else {
            command += "#SIC,,SET,GNSS.PSIC.SICAAT,OFF\r\n";
        }

        return command;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the two calibration rows navigate; any other view returns without action.
        if (v.getId() == R.id.layoutLevelBubbleAdjust) {
            intent = new Intent(this, SettingItemPageLevelBubbleAdjustActivity.class);
        } else if (v.getId() == R.id.layoutMagneticAdjust) {
            intent = new Intent(this, SettingItemPageMagneticAdjustActivity.class);
        } else {
            return;
        }

        startActivity(intent);
        this.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_item_page_level);

        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.SettingShowLevel));

        sensorController = new ServiceClient();
        sensorController.bind(this);

        initLevelSwitch();
        initAcclivitousSwitch();
    }

    @Override
    protected void onDestroy() {
        // Drop any pending mode poll before unbinding so the handler stops querying the client.
        handler.removeMessages(1);
        sensorController.unbind();
        super.onDestroy();
    }
}
