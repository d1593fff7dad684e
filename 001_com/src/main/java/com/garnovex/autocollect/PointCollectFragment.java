/*
 * Collects points automatically about once per second on an AsyncTask running in the thread pool,
 * inside a fragment retained across activity recreation. Each tick first asks the listener for a
 * warning code and skips collection when it is nonzero. Otherwise it builds a point from
 * ActivationConfig and offers it to the listener against the last accepted point. Results reach
 * the listener on the UI thread through publishProgress. stop() clears both task and running, and
 * the loop exits on its next check because it requires running and task == this.
 */
package com.garnovex.autocollect;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class PointCollectFragment extends Fragment {
    /**
     * Volatile because the background loop reads both fields while start() and stop() write them.
     */
    private volatile CollectTask task;
    private volatile boolean running = false;

    public PointCollectFragment() {;}

    /**
     * Carries either a collected point (mode unused) or, with point null, the nonzero warning code
     * in mode.
     */
    public class CollectProgress {
        PointRecord point = null;
        int mode = 0;
    }

    public interface CollectListener {
        /**
         * Returning true counts the point and makes it the previous point for the next call; the
         * first call gets null as previous.
         */
        boolean acceptPoint(PointRecord previous, PointRecord current);
        void onPointCollected(PointRecord point, int number);
        int getWarningCode(); // 检查采点前提条件
        void onCollectProgress(int state, int number);
        void onFinished();
    }

    private class CollectTask extends AsyncTask<Void, CollectProgress, Void> {
        /**
         * Weak so the task does not keep the listener alive; every use checks get() for null and
         * skips the callback.
         */
        private WeakReference<CollectListener> listenerRef;
        private long startTime = 0;
        private int pointCount = 0;
        private PointRecord lastPoint;

        protected Void collectLoop(Void... params) {
            // Tick n is due at startTime + 990 * n ms, measured from the start rather than the
            // previous tick, so a late tick does not push later ones back. Example: tick 2 entered
            // at 1700 ms sleeps 1980 - 1700 = 280 ms; tick 0 never sleeps.
            long onceTime = 1000 - 10;
            int index = 0;
            int timeout = 0; // 超时计数

            while (running && task == this) {
                if (startTime == 0) startTime = SystemClock.elapsedRealtime();
                long nowTime = SystemClock.elapsedRealtime() - startTime;
                if (nowTime < onceTime * index) {
                    try {
                        Thread.sleep(onceTime * index - nowTime);
                    } catch (InterruptedException e) {
                        // An interrupted sleep only logs, and the tick then runs early.
                        e.printStackTrace();
                    }
                }

                // Advanced before the listener check, so ticks without a listener still use up
                // their time slot.
                index++;
                Log.e("AutoCollect",
                        String.valueOf(SystemClock.elapsedRealtime()));
                if (listenerRef.get() == null) continue; // 安全保障
                int warningCode = listenerRef.get().getWarningCode();
                // A nonzero warning code skips collection. Progress is published on the 1st, 5th,
                // 9th and later blocked ticks in a row, about every 4 s, with the code passed on
                // as mode.
                if (warningCode != 0) {
                    timeout++;
                    if (timeout % 4 == 1) {
                        CollectProgress p = new CollectProgress();
                        p.mode = warningCode;
                        publishProgress(p);
                    }
                    continue;
                }

                // Re-checked because stop() or a new start() may have happened during the sleep or
                // getWarningCode().
                if (running && task == this) {
                    PointRecord point = GeoUtils.createPointFromRecord(
                            ActivationConfig.getInstance());

                    // Every point is given code 3 before the listener sees it.
                    point.setCode((short) 3);
                    if (true == listenerRef.get().acceptPoint(lastPoint, point)) {
                        pointCount++;
                        CollectProgress p = new CollectProgress();
                        p.point = point;
                        publishProgress(p);
                        lastPoint = point;
                    }
                    // Any tick that reaches collection resets the blocked-tick count, so the next
                    // warning is published at once.
                    timeout = 0;
                }
                else break; // 避免死循环
            }

            // Only the current task clears the flag, so a replaced task finishing late cannot
            // switch off its successor.
            if (task == this) running = false;
            return null;
        }

        public void setListener(CollectListener listener) {
            listenerRef = null;
            listenerRef = new WeakReference<CollectListener>(listener);
        }

        /**
         * Runs on the UI thread via onPostExecute, including after stop(), so the listener still
         * gets onFinished.
         */
        protected void notifyFinished(Void result) {
            if (listenerRef.get() != null)
                listenerRef.get().onFinished();
        }

        protected void notifyProgress(CollectProgress... values) {
            // A progress item carrying a point means a point was collected. Otherwise mode holds
            // the nonzero warning code.
            if (values[0].point != null) {
                PointRecord p = values[0].point;
                if (listenerRef.get() != null) {
                    listenerRef.get().onPointCollected(p, pointCount);
                }
            }
            else {
                if (listenerRef.get() != null) {
                    listenerRef.get().onCollectProgress(values[0].mode, pointCount);
                }
            }
        }

        @Override protected void onProgressUpdate(CollectProgress... values) {
            notifyProgress(values);
        }

        @Override protected void onPostExecute(Void result) {
            notifyFinished(result);
        }

        @Override protected Void doInBackground(Void... params) {
            return collectLoop(params);
        }
    }

    /**
     * Does not interrupt the loop; it ends within about one tick, when the condition or the
     * re-check sees the cleared state.
     */
    public void stop() {
        running = false;
        task = null;
    }

    public void start(CollectListener listener) {
        // A task that has already finished is discarded. A running one is kept and only given the
        // new listener, so calling start again after recreation reattaches rather than starting a
        // second loop.
        if (null != task && !running) task = null;
        if (null != task && running) {
            task.setListener(listener);
            return;
        }

        task = new CollectTask();
        task.setListener(listener);
        running = true;
        // The thread-pool executor lets this loop run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing when no task exists.
     */
    public void setListener(CollectListener listener) {
        if (null != task) task.setListener(listener);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment and its running task when the activity is recreated; the new
        // activity reattaches through start() or setListener().
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
