/*
 * Gives the host activity a restartable timeout callback built on XJTimer. setRetainInstance keeps
 * the fragment and its timer across activity recreation, while the listener is cleared on detach
 * and rebound on attach. setTimerOut creates the timer lazily, cancels it if running and starts it
 * again with the new delay. XJTimer's finish callback posts a message to mHandler, which calls
 * OnProgressTimerOut. cancelTimer and timerIsRunning let the host stop or query the countdown.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.zallerel.util.XJTimer;

public class TimerRetainFragment2 extends Fragment implements XJTimer.OnXJTimerListener {

    private ProgressDialogTimerOut mOnListener;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == timeout_message) {
                if (mOnListener != null)
                    mOnListener.OnProgressTimerOut();
            }
        }
    };

    private static final int timeout_message = 1;

    private XJTimer mTimer;

    public TimerRetainFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its XJTimer when the activity is recreated; onAttach
        // then binds the listener to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnListener = (ProgressDialogTimerOut) activity;
        } catch (ClassCastException e) {
            mOnListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A timeout that finishes between detach and the next attach is dropped by the null check
        // in mHandler.
        mOnListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With a retained instance this runs only when the fragment is finally removed, not on
        // each recreation.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void setTimerOut(long millsSecond) {
        if (mTimer == null) {
            // These starting values are replaced by setTimerParam before the first start.
            mTimer = new XJTimer(ControlDataSourceGlobalUtil.once_wait_time, ControlDataSourceGlobalUtil.once_wait_time);
            mTimer.setTimerListener(this);
        }

        // A running timer is cancelled first, so a repeated call restarts it with the new value.
        if (mTimer.isRunning()) {
            mTimer.cancel();
        }

        mTimer.setTimerParam(millsSecond, millsSecond);
        mTimer.start();
    }

    public void cancelTimer() {
        if (mTimer == null)
            return;

        if (mTimer.isRunning())
            mTimer.cancel();
    }

    public boolean timerIsRunning() {
        if (mTimer == null)
            return false;

        return mTimer.isRunning();
    }

    /**
     * Tick events are ignored; only the finish matters here.
     */
    @Override
    public void onTick() {

    }

    @Override
    public void onFinish() {
        // Posting through mHandler makes OnProgressTimerOut run on the thread that created the
        // fragment, whatever thread XJTimer calls back on.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(timeout_message);
        }
    }


    public interface ProgressDialogTimerOut {
        public void OnProgressTimerOut();
    }
}
