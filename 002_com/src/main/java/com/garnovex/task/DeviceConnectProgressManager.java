/*
 * Runs one shared horizontal progress dialog that tracks a device initialisation sequence. A
 * caller first calls setTimes with the number of expected steps, then showDialog, which opens the
 * dialog, starts a 10-second auto-dismiss and creates the handler. Each later setStatus call posts
 * a command string to that handler. The handler maps the string to a localised step label,
 * advances the bar by one step, and at 100 either notifies the listener or hides the dialog.
 * hideDialog drops the handler, so status updates sent afterwards are ignored.
 */
package com.garnovex.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garnovex.southgnssserver.R;

public class DeviceConnectProgressManager {

    /**
     * Lazily created single instance, guarded by double-checked locking in GetInstance.
     */
    private static DeviceConnectProgressManager mProgressManager = null;
    private ProgressDialog mDialog;
    private Handler mHandler = null;
    private Handler mCountdownHandler = null;
    private Runnable mCountdownRunnable;
    /**
     * Set by setTimes and consumed by showDialog, so each dialog needs a fresh setTimes call
     * first.
     */
    private boolean mTimesSet = false;
    private Context mContext = null;
    private onStatueListener statueListener = null;

    /**
     * Progress added per status message, as computed by setTimes.
     */
    private int mIncrement;

    private DeviceConnectProgressManager() {
    }

    public static DeviceConnectProgressManager GetInstance() {
        if (mProgressManager == null) {
            synchronized (DeviceConnectProgressManager.class) {
                if (mProgressManager == null)
                    mProgressManager = new DeviceConnectProgressManager();
            }
        }
        return mProgressManager;
    }

    public void setStatueListener(onStatueListener listener) {
        statueListener = listener;
    }

    public void setStatus(String status) {
        // Copies the field to a local so that a concurrent hideDialog nulling it cannot cause a
        // null dereference between the check and the send. With no dialog handler, the status is
        // dropped.
        Handler handler = mHandler;
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putCharSequence("Progress", status);
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    public void showDialog(final Context context) {
        // Without a preceding setTimes the increment is unknown, so the call does nothing.
        if (!mTimesSet)
            return;
        if (mDialog != null && mDialog.isShowing()) {
            // Replaces a dialog that is already showing and cancels its pending auto-dismiss
            // before a new countdown is armed.
            mDialog.dismiss();
            mCountdownHandler.removeCallbacks(mCountdownRunnable);
        }
        mContext = context;
        // Resets the flag so that a second showDialog needs another setTimes.
        mTimesSet = false;
        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setIndeterminate(false);
        mDialog.setMessage(context.getString(R.string.InitialDevice));
        mDialog.show();
        countDown(10);
        // The Handler binds to the looper of the calling thread, so showDialog must run on a
        // thread with a looper, normally the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String msgString = msg.getData().getString("Progress");
                // The status may hold several CRLF-separated commands. Each one overwrites the
                // message, so the last line is what is shown, yet the bar advances only once per
                // status.
                String[] msgStrings = msgString.split("\\r\\n");
                for (String string : msgStrings) {
                    mDialog.setMessage(getConnectProgress(string));
                }
                mDialog.incrementProgressBy(mIncrement);
                // An exact equality check means the callback fires only when the progress lands on
                // 100.
                if (mDialog.getProgress() == 100) {
                    if (statueListener != null)
                        statueListener.onStatueCallback(true);
                    else
                        hideDialog();
                }
            }

        };
    }

    public void hideDialog() {
        // Clearing the handler makes later setStatus calls no-ops.
        if (mHandler != null) {
            mHandler = null;
        }
        try {
            if (mDialog != null && mDialog.isShowing()) {
                // Dismisses only if the owning activity is still alive. The pending countdown is
                // cancelled either way once the dialog was showing.
                if (isUseable((Activity) mContext)) {
                    mDialog.dismiss();
                }
                if (mCountdownHandler != null && mCountdownRunnable != null)
                    mCountdownHandler.removeCallbacks(mCountdownRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates a device command into its label from the sic_commands array by fixed index. The
     * array must hold at least 15 entries, and unknown commands fall back to the generic
     * initialising text.
     */
    private String getConnectProgress(String message) {
        if (mContext == null)
            return "";
        String info = "";
        String[] sicCommandGet = mContext.getResources().getStringArray(
                R.array.sic_commands);
        switch (message) {
            case "#SIC,,GET,DEVICE.INFO.SN":
                info = sicCommandGet[2];
                break;
            case "#SIC,,GET,ANTENNA.INFO.HL2":
                info = sicCommandGet[3];
                break;
            case "#SIC,,GET,DEVICE.CUR_SYSMODE":
                info = sicCommandGet[4];
                break;
            case "#SIC,,GET,DEVICE.CUR_DATALINK":
                info = sicCommandGet[5];
                break;
            case "#SIC,,GET,ANTENNA.MEASUREMENT.METHOD":
                info = sicCommandGet[6];
                break;
            case "#SIC,,GET,DEVICE.RECORD.BASE_RECORD":
                info = sicCommandGet[7];
                break;
            case "#SIC,,GET,GNSS.SATELLITE.ENABLE.GPS":
                info = sicCommandGet[10];
                break;
            case "#SIC,,GET,GNSS.SATELLITE.ENABLE.QZSS":
                info = sicCommandGet[11];
                break;
            case "#SIC,,GET,GNSS.AVAILABLE_DIFFTYPE":
                info = sicCommandGet[12];
                break;
            case "#SIC,,SET,DEVICE.SIC_VERSION,SIC_1.2":
                info = sicCommandGet[1];
                break;
            case "#SIC,,SET,GNSS.NMEA.ALL,OFF":
                info = sicCommandGet[8];
                break;
            case "#SIC,,SET,GNSS.PSIC.SICDEV,ONCHANGED":
                info = sicCommandGet[9];
                break;
            case "#SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0":
                info = sicCommandGet[0];
                break;
            case "#SIC,,GET,UHF.INFO.MODEL":
                info = sicCommandGet[14];
                break;
            case "#SIC,,GET,UHF.CHANNEL_NUM":
                info = sicCommandGet[13];
                break;
            default:
                info = mContext.getString(R.string.InitialDevice);
                break;
        }
        return info;
    }

    public void setTimes(int times) {
        // Rounds up, so that `times` increments add up to at least 100. For example, 4 gives 25
        // per step (exactly 100), and 3 gives 100/3=33 plus 1, so 34 per step. times must be
        // positive, because zero throws ArithmeticException on the modulo.
        mIncrement = (100 % times) == 0 ? 100 / times : ((100 / times) + 1);
        mTimesSet = true;
    }

    public int getProgress() {
        // Assumes showDialog has already created mDialog.
        return mDialog.getProgress();
    }

    private void countDown(int times) {
        mCountdownHandler = new Handler();
        mCountdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        };
        // Dismisses the dialog after `times` seconds unless hideDialog or a new showDialog removes
        // the runnable first.
        mCountdownHandler.postDelayed(mCountdownRunnable, times * 1000);
    }

    public static boolean isUseable(Context context) {
        // Returns false for anything that is not an Activity, and also for an activity that is
        // finishing, restricted, or (on API 17 and later) destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isRestricted()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    if (activity.isDestroyed()) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public interface onStatueListener {
        void onStatueCallback(boolean mConnectStatue);
    }

}
