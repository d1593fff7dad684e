/*
 * Runs a timed survey scan on an AsyncTask in a retained fragment: a number of steps, each of
 * several swings, each collecting a set number of points at about 1 Hz. Before each step it waits
 * for 15 s of valid fix from ActivationConfig, and before each later swing it waits 3 s after the
 * last point. All waits report countdowns through publishProgress. Between steps it sets the
 * listener's status to 90 for a 3 s pause, then restores the old status. When the loop ends, the
 * collected list goes to onComplete, or to onPartial when fewer points than expected were
 * gathered.
 */
package com.garnovex.autocollect;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class SurveyScanFragment extends Fragment {
    private ScanTask task;
    private boolean running = false;

    public SurveyScanFragment() {}

    public interface ScanListener {
        int getStatus();
        void onProgress(int stepCur, int stepTotal,
                        int swingCur, int swingTotal,
                        int pointCur, int pointTotal,
                        int timerSec);
        void setStatus(int value);
        void onPartial(ArrayList<PointRecord> points);
        void onComplete(ArrayList<PointRecord> points);
    }

    public class ScanTask
            extends AsyncTask<Integer, Integer, ArrayList<PointRecord> > {
        private WeakReference<ScanListener> listenerRef;
        /**
         * Stays -1 until scan() runs, so no result can count as partial before then.
         */
        private int total = -1;
        private ArrayList<PointRecord> points = new ArrayList<>();
        /**
         * The base time for the 15 s, 3 s and 1 s waits; 0 means it is not yet set.
         */
        private long lastTime = 0; // 用于存储上次获取时间
        /**
         * Volatile because stop() writes it while scan() reads it on the background thread.
         */
        private volatile boolean running = true;
        /**
         * Holds the listener status taken when 90 is applied, and is null when nothing is saved.
         */
        private Integer savedStatus = null;

        protected ArrayList<PointRecord> scan(Integer... params) {
            // Expected point count, e.g. 2 steps × 3 swings × 5 points = 30; notifyComplete
            // compares the result size with it.
            total = params[0] * params[1] * params[2];

            int step = 0;
            while (running && step < params[0]) {
                if (lastTime == 0) lastTime = SystemClock.elapsedRealtime();
                long dur = SystemClock.elapsedRealtime() - lastTime;
                // 至少要等待15s后开始测点;
                // 不法收敛怎么办??
                if (!ActivationConfig.getInstance().isFixValid()) {
                    // Seven -1 values mean no valid fix; after the sleep, the reset of lastTime at
                    // the bottom restarts the 15 s wait once a fix returns.
                    publishProgress(-1, -1, -1, -1, -1, -1, -1);
                    if (dur < 1000) {
                        try {
                            Thread.sleep(1000 - dur);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    if (dur < 15000) {
                        // Whole seconds left, rounded down: with dur = 0 it shows 15, and with dur
                        // = 14500 it shows 0.
                        final int sec = (int)(15000-dur) / 1000;
                        publishProgress(step+1, params[0], 0, params[1],
                                        0, params[2], sec);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Skips the lastTime reset below, so the countdown keeps measuring from
                        // the start of the wait.
                        continue;
                    }

                    // Counted only after the wait, which is why the countdown above shows step +
                    // 1.
                    step++;
                    // 确保获取点够了才进行下次摇站
                    int swing = 0;
                    while (running && swing < params[1]) {
                        // 每次摇站的间隔时间至少在3s左右
                        dur = SystemClock.elapsedRealtime() - lastTime;
                        // For a step's first swing, dur is already at least 15000, so there is no
                        // wait. Later swings wait 3 s after the previous swing's last point, in
                        // fixed 1 s sleeps.
                        if (dur < 3000) {
                            final int sec = (int)(3000-dur) / 1000;
                            publishProgress(step, params[0], swing + 1, params[1],
                                            0, params[2], sec);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        swing++;
                        int cur = 0;
                        while (running && cur < params[2]) {
                            // Measured from the last collected point, so points come at least 1 s
                            // apart.
                            dur = SystemClock.elapsedRealtime() - lastTime;
                            // 获取点频率为1hz
                            if (dur < 1000) {
                                try {
                                    Thread.sleep(1000-dur);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            // 等待测量连接
                            if (!ActivationConfig.getInstance().isFixValid()) {
                                // A lost fix mid-swing leaves cur and lastTime unchanged, and the
                                // point is retried every second.
                                publishProgress(-1, -1, -1, -1, -1, -1, -1);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // Re-checked because stop() may arrive during a sleep; the point is
                            // then not added.
                            if (running) {
                                cur += 1;
                                points.add(GeoUtils.createPointFromRecord(ActivationConfig.getInstance()));
                                publishProgress(step, params[0], swing, params[1],
                                                cur, params[2], -1);
                            }
                            // Each collected point resets the base for the next 1 s gap and for
                            // the next swing's 3 s wait.
                            lastTime = SystemClock.elapsedRealtime();
                        } // points
                    } // swing

                    // Skipped after the last step, so the scan ends without the change-station
                    // pause.
                    if (running && step != params[0]) {
                        // 重采完后，保持上个状态
                        // 切换到等待换站状态
                        publishProgress(90);
                        publishProgress(-2, -2, -2, -2, -2, -2, -2);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        publishProgress(0);
                    }
                }
                // Restarts the 15 s wait for the next step.
                lastTime = SystemClock.elapsedRealtime();
            } // step

            running = false;
            return points;
        }

        public void setListener(ScanListener listener) {
            listenerRef = null;
            listenerRef = new WeakReference<ScanListener>(listener);
        }

        @Override protected void onProgressUpdate(Integer ...values) {
            notifyProgress(values);
        }

        @Override protected void onPostExecute(ArrayList<PointRecord> result) {
            // Only the current task clears the fragment flag; after stop() task is null and the
            // flag is already false.
            if (task == this) SurveyScanFragment.this.running = false;
            notifyComplete(result);
        }

        protected void notifyComplete(ArrayList<PointRecord> result) {
            if (null == listenerRef.get()) return;
            // Fewer than total means the scan was stopped early; the same list object collected
            // during scan() is passed on.
            if (result.size() < total) {
                listenerRef.get().onPartial(result);
            }
            else {
                listenerRef.get().onComplete(result);
            }
        }

        protected void notifyProgress(Integer... values) {
            ScanListener listener = listenerRef.get();
            if (listener == null) return;
            // A single value saves the status and sets 90, or restores the saved status.
            if (values.length == 1) {
                if (values[0] == 90) {
                    savedStatus = listener.getStatus();
                    listener.setStatus(90);
                } else if (savedStatus != null) {
                    listener.setStatus(savedStatus);
                    savedStatus = null;
                }
                return;
            }
            // Other progress with fewer than seven values is ignored.
            if (values.length >= 7) {
                listenerRef.get().onProgress(values[0], values[1],
                        values[2], values[3],
                        values[4], values[5],
                        values[6]);
            }
        }

        @Override protected ArrayList<PointRecord>
        doInBackground(Integer... params) {
            return scan(params);
        }
    }

    public void stop() {
        running = false;
        // Sleeps are not interrupted, so the loop may take up to about 3 s to exit. onPostExecute
        // still delivers the partial list.
        if (null != task) task.running = false;
        task = null;
    }

    public void start(int step, int swing, int points, ScanListener listener) {
        // A finished task is dropped. A running one only gets the new listener, so a recreated
        // activity reattaches instead of starting a second scan.
        if (null != task && !running) task = null;
        if (null != task && running) {
            task.setListener(listener);
            return;
        }

        // A non-positive count returns without starting anything or notifying the listener.
        if (step <= 0 || swing <= 0 || points <= 0) return;
        task = new ScanTask();
        task.setListener(listener);
        running = true;
        // The counts reach scan() as params[0], params[1] and params[2], in this order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, step, swing, points);
    }

    public void setListener(ScanListener listener) {
        if (null != task) task.setListener(listener);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment and its scan alive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
