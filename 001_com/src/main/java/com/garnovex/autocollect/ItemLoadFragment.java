/*
 * Retained fragment that collects a requested number of PointRecords on AsyncTask's thread pool.
 * It makes at most one attempt per second and builds each point from ActivationConfig. Progress,
 * warnings and the final list reach a weakly held LoadListener on the main thread. A call to
 * startLoad while a task runs only rebinds the listener. The loading flag and the task's active
 * flag are how the fragment and the task track and stop a run.
 */
package com.garnovex.autocollect;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.garnovex.control.ActivationConfig;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 按秒轮询，采集指定数量的点，并在主线程回调进度和结果
 */
    public class ItemLoadFragment extends Fragment {
        private LoadTask loadTask;
        private boolean loading = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            cancelLoad();
            super.onDestroy();
        }

        public void setListener(LoadListener listener) {
            if (loadTask != null) loadTask.setListener(listener);
        }

        /**
         * A finished task is discarded first. If a task is still running, only its listener is
         * replaced and the new count is ignored. A count of zero or less starts nothing.
         */
        public void startLoad(int count, LoadListener listener) {
            if (loadTask != null && !loading) {
                loadTask = null;
            }
            if (loadTask != null && loading) {
                loadTask.setListener(listener);
                return;
            }
            if (count <= 0) return;
            loadTask = new LoadTask();
            loadTask.setListener(listener);
            loading = true;
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, count);
        }

        /**
         * The task is not cancelled; it notices its active flag is cleared and finishes. Once the reference
         * is dropped, setListener() can no longer reach it.
         */
        public void cancelLoad() {
            if (loadTask != null) loadTask.active = false;
            loading = false;
            loadTask = null;
        }

        public boolean isLoading() { return loading; }

        public interface LoadListener {
            int getWarningCode();
            void onProgress(int completed, int total);
            void onItemsPartial(ArrayList<PointRecord> items);
            void onItemsLoaded(ArrayList<PointRecord> items);
        }

        /**
         * Being an inner class lets onPostExecute compare itself with the fragment's current task.
         * A task that cancelLoad has dropped, or that a newer task has replaced, therefore leaves
         * the loading flag alone.
         */
        public class LoadTask extends AsyncTask<Integer, Integer, ArrayList<PointRecord>> {
            private WeakReference<LoadListener> listenerRef;
            private ArrayList<PointRecord> items = new ArrayList<>();
            private int limit = -1;
            private long startTime = 0L;
            private volatile boolean active = true;


            @Override
            protected ArrayList<PointRecord> doInBackground(Integer... nums) {
                // The attempt budget is twice the target. For example, a count of 5 allows at most
                // 10 attempts over about 10 seconds.
                limit = nums[0];
                // at most one attempt per second, limit * 2 attempts in total
                int idx = 0;
                int timeout = 0;
                outer:
                while (idx < limit*2) {
                    if(active == false)
                        break;
                    if(items.size() >= limit)
                        break;
                    if(startTime == 0l)
                        startTime = SystemClock.elapsedRealtime();
                    long now = SystemClock.elapsedRealtime();
                    long howLong = now - startTime;
                    // Attempt idx is not made earlier than idx seconds after the first attempt.
                    // For example, if attempt 3 begins 2400 ms in, the task sleeps 600 ms. An
                    // interrupted sleep is only printed, and the attempt proceeds early.
                    if(howLong < idx * 1000) {
                        try {
                            Thread.sleep(1000 * idx - howLong);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    idx++;
                    // With no live listener the attempt is still used up but nothing is collected.
                    // startLoad sets the listener before the task executes.
                    LoadListener listener = listenerRef.get();
                    if(listener == null)
                        continue;
                    int warningCode = listener.getWarningCode();
                    // Nothing is collected while the listener reports a warning. (-1, warningCode)
                    // is published on the 1st, 5th, 9th… consecutive busy attempt.
                    if(warningCode != 0) {
                        timeout++;
                        if(timeout % 4 == 1)
                            publishProgress(-1, warningCode);
                        continue;
                    }
                    // A clean reading resets the counter, so the next warning is published at
                    // once.
                    timeout = 0;
                    // Checks active again after calling into the listener, so a cancel made during
                    // getWarningCode adds no point.
                    if(active == true) {
                        items.add(com.garnovex.basiccommon.GeoUtils.createPointFromRecord(ActivationConfig.getInstance()));
                        publishProgress(items.size(), limit);
                    }else
                        break outer;
                }
                active = false;
                return items;
            }

            public void setListener(LoadListener listener) {
                listenerRef = null;
                listenerRef = new WeakReference<>(listener);
            }

            @Override
            protected void onPostExecute(ArrayList<PointRecord> result) {
                if(loadTask == this)
                    loading = false;
                if(listenerRef.get() == null)
                    return;

                // Fewer points than requested, because warnings or a missing listener used up the
                // attempts, or because of a cancel, are delivered as partial. The task is not
                // cancelled, so this still runs after cancelLoad whenever the listener is alive.
                if(result.size() < limit) {

                    listenerRef.get().onItemsPartial(result);
                }else {
                    listenerRef.get().onItemsLoaded(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... data) {
                // completed == -1 means waiting, and total then carries the warning code.
                int completed = data[0];
                int total = data[1];
                if(listenerRef.get() != null)
                    listenerRef.get().onProgress(completed, total);
            }
        }
    }
