/*
 * Runs a repeating background timer that calls a listener on the UI thread with true on every
 * tick. runTask starts one LoopAsynTaskUpdate, or, while one is already running, only swaps its
 * listener. stopTask clears both the running flag and the task reference, and the loop checks both
 * on every pass. The fragment keeps its instance when the activity is recreated, so a new screen
 * can reattach through updateListener while the same task keeps ticking.
 */
package com.garnovex.adapter;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CusomAsyncTaskFragment extends Fragment {
    public interface onAsynTaskUpdateListener {
        void asynTaskUpdateCallBack(Boolean isLinkBleDevice);
    }

    private volatile LoopAsynTaskUpdate mLoopAsynTaskUpdate;
    private volatile boolean mAsynBackSmoothRunning = false;

    public CusomAsyncTaskFragment() {
    }

    public void runTask(onAsynTaskUpdateListener listener, Long loopMillTime) {
        // A task that ended on its own leaves the reference set but the flag cleared; dropping it
        // here makes the code below start a fresh task.
        if ((mLoopAsynTaskUpdate != null) && (!mAsynBackSmoothRunning))
            mLoopAsynTaskUpdate = null;
        if ((mLoopAsynTaskUpdate != null) && mAsynBackSmoothRunning) {
            mLoopAsynTaskUpdate.setAsynTaskUpdateListener(listener);
            return;
        }

        mLoopAsynTaskUpdate = new LoopAsynTaskUpdate();
        mLoopAsynTaskUpdate.setAsynTaskUpdateListener(listener);
        mAsynBackSmoothRunning = true;

        // Each call makes its own three-thread pool. Calling shutdown right after submitting still
        // lets the queued task run to its end.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        mLoopAsynTaskUpdate.executeOnExecutor(pool, loopMillTime);
        pool.shutdown();
    }

    public void updateListener(onAsynTaskUpdateListener listener) {
        if (mLoopAsynTaskUpdate != null)
            mLoopAsynTaskUpdate.setAsynTaskUpdateListener(listener);
    }

    public void stopTask() {
        mAsynBackSmoothRunning = false;
        if (mLoopAsynTaskUpdate != null)
            mLoopAsynTaskUpdate = null;
    }

    public boolean getTaskStatus() {
        return mAsynBackSmoothRunning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        stopTask();
        super.onDestroy();
    }

    public class LoopAsynTaskUpdate extends AsyncTask<Long, Long, Boolean> {
        private WeakReference<onAsynTaskUpdateListener> mOnListener;
        private long mStartMillTime = 0;

        public void setAsynTaskUpdateListener(onAsynTaskUpdateListener listener) {
            mOnListener = null;
            mOnListener = new WeakReference<>(listener);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // Holding the fragment's lock means a task started after stopTask waits here until the
            // old loop has left, so two loops never tick at once.
            synchronized (CusomAsyncTaskFragment.this) {
                long nLoopIncrement = 0;
                // The identity check ends this loop as soon as runTask or stopTask has replaced or
                // dropped this task, even while the flag is still true.
                while (mAsynBackSmoothRunning && mLoopAsynTaskUpdate == LoopAsynTaskUpdate.this) {
                    if (mStartMillTime == 0)
                        mStartMillTime = SystemClock.elapsedRealtime();
                    // Tick n is due at start + interval*n, so the loop sleeps only the gap to that
                    // target and does not sleep when it is late. For example, at 100 ms and n=3
                    // with 290 ms elapsed, it sleeps 10 ms, so drift never builds up. The first
                    // pass, with n=0, fires at once.
                    long currentTimeDelay = SystemClock.elapsedRealtime() - mStartMillTime;
                    if (currentTimeDelay < params[0] * nLoopIncrement)
                        try {
                            Thread.sleep(params[0] * nLoopIncrement - currentTimeDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    nLoopIncrement++;
                    // If the weakly held listener has been collected, the tick is skipped but the
                    // loop keeps running.
                    if (mOnListener.get() != null) {
                        publishProgress(nLoopIncrement);
                    }
                }
                if (mLoopAsynTaskUpdate == LoopAsynTaskUpdate.this)
                    mAsynBackSmoothRunning = false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mOnListener.get() != null) {
                mOnListener.get().asynTaskUpdateCallBack(true);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mOnListener.get() == null)
                return;
        }
    }
}
