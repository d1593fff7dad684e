/*
 * Counts down the configured backward-difference time once per Chronometer tick, showing it as
 * minutes and seconds, and closes the screen when it runs out. initTimer reads the seconds from
 * BasicConfig and installs the tick listener, then onCreate starts the Chronometer. The back key
 * and home button also close the screen, with the same slide animation.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Chronometer;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SettingItemPageBackwardDifferenceTimeActivity extends FragmentActivity {

    private Chronometer timerView;

    private static final int ACTION_BUTTON_HOME = android.R.id.home;

    /**
     * Time of the last accepted back press. It starts at 0, so the first press always passes the
     * check.
     */
    private long lastBackPressTime;

    private int remainingSeconds;

    private void initTimer() {
        timerView = (Chronometer) findViewById(R.id.backward_difference_timer);

        remainingSeconds = BasicConfig.getInstance(this).getBackwardDifferenceTiming();
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting in UTC treats the seconds as a duration from the epoch; for example, 30 shows
        // as "00:30".
        timerView.setText(format.format(new Date(remainingSeconds * 1000L)));

        // counts down once per tick and closes the screen when the time is up
        timerView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Trace from 2: the first tick shows 00:01 and the second 00:00. The third tick
                // finds 0, so it stops the Chronometer and finishes. A negative start is clamped
                // to 0 on the first tick and finishes on the next.
                if (remainingSeconds <= 0) {
                    if (remainingSeconds == 0) {
                        chronometer.stop();
                        finish();

                    }
                    remainingSeconds = 0;
                    timerView.setText(format.format(new Date(remainingSeconds * 1000L)));
                } else {
                    remainingSeconds--;
                    timerView.setText(format.format(new Date(
                            remainingSeconds * 1000L)));
                }
            }
        });

    }

    @Override

    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_backward_difference_chronomer);

        initTimer();

        if (timerView != null) {
            timerView.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here. It closes the screen only if more than 2000 ms have passed
        // since the last accepted press, so repeats within that window are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (ACTION_BUTTON_HOME == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
