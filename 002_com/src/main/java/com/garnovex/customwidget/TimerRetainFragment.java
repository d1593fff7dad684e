/*
 * Fires a one-shot timeout callback on the host activity after a given delay. setTimerOut replaces
 * any pending Timer with a new one scheduling a TimerOutTask. The task runs on the Timer's own
 * thread and posts a message to mHandler, which calls OnProgressTimerOut on the host. onDetach
 * cancels the timer, and the host must implement ProgressDialogTimerOut.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public class TimerRetainFragment extends Fragment {

    private ProgressDialogTimerOut mOnListener;
    /**
     * Created with the fragment, so OnProgressTimerOut runs on the creating thread's looper and
     * not on the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == time_out) {
                if (mOnListener != null)
                    mOnListener.OnProgressTimerOut();
            }
        }
    };

    private static final int time_out = 1;
    private Timer mTimer = new Timer();
    private TimerOutTask mTimerOutTask = new TimerOutTask();

    public TimerRetainFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling on detach drops a pending timeout.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Does nothing without a listener. Any pending timeout is cancelled first; a negative delay
     * stops there, so setTimerOut(-1) cancels without rescheduling. A new Timer is built because a
     * cancelled java.util.Timer cannot schedule again.
     */
    public void setTimerOut(long millsSecond) {
        if (mOnListener == null)
            return;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (millsSecond < 0)
            return;

        mTimer = new Timer();
        mTimerOutTask = new TimerOutTask();
        mTimer.schedule(mTimerOutTask, millsSecond);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnListener = (ProgressDialogTimerOut) activity;
        } catch (ClassCastException e) {
        }
    }

    private class TimerOutTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(time_out);
        }
    }

    public interface ProgressDialogTimerOut {
        public void OnProgressTimerOut();
    }
}
