/*
 * Runs a repeating tick on one background thread. It calls a weakly held listener every interval
 * milliseconds and calls onFinish once the accumulated time reaches a positive duration. Elapsed
 * time is counted by adding interval on each tick, not by reading a clock. pause shuts the
 * executor down and start creates a new one, so pause then resume keeps elapsedTime, while cancel
 * resets it. Callbacks arrive on the executor thread, not on the caller's.
 */
package com.zallerel.util;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * [自定义]定时器
 */
public class XJTimer {
    public interface OnXJTimerListener {
        /**
         * 设置定时器回调方法
         */
        void onTick();

        /**
         * 当定时器到所设时间长度时所调用的方法
         * <p/>
         * <p>这个方法只有在 duration 参数为正整数，且 elapsedTime >= duration 的情况下才会被回调。</p>
         */
        void onFinish();
    }

    private WeakReference<OnXJTimerListener> mOnListenerReference = null;
    /**
     * volatile so the value written by start or pause is seen across threads.
     */
    private volatile boolean isRunning = false;


    public final static int DURATION_INFINITY = -1;

    private ScheduledExecutorService execService = Executors.newSingleThreadScheduledExecutor();
    private Future<?> future = null;

    private long interval;
    private long duration;
    private long elapsedTime;

    /**
     * @param interval 回调 onTick 的毫秒间隔
     * @param duration 定时器的长度。定时器到达这个时间时调用 onFinish() 方法。参数为负时会导致 onFinish 方法永远不会被调用。
     */
    public XJTimer(long interval, long duration) {
        this.interval = interval;
        this.duration = duration;
        this.elapsedTime = 0;
    }


    public XJTimer() {
        this(1000, DURATION_INFINITY);
    }

    /**
     * Ignored while running, so the tick task never sees interval or duration change mid-run; a
     * change also resets elapsedTime.
     */
    public void setTimerParam(long interval, long duration) {
        if( isRunning()){
            return;
        }

        this.interval = interval;
        this.duration = duration;
        this.elapsedTime = 0;
    }


    public void setTimerListener(OnXJTimerListener listener) {
        if (null != mOnListenerReference) {
            mOnListenerReference.clear();
        }

        mOnListenerReference = new WeakReference<OnXJTimerListener>(listener);
    }


    public void start() {
        if (isRunning) {
            return;
        }

        isRunning =  true;

        // After pause or a finished run the executor is shut down and accepts no tasks, so a fresh
        // single-thread executor replaces it.
        if (execService.isShutdown()) {
            execService = Executors.newSingleThreadScheduledExecutor();
        }

        // Fixed delay: the first tick comes after interval ms and each later one interval ms after
        // the previous ends. With interval 1000 and duration 3000, onFinish follows the third
        // onTick.
        future = execService
                .scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, or one already collected, the tick is skipped and
                        // elapsedTime does not advance.
                        if (null == mOnListenerReference) {
                            return;
                        }
                        OnXJTimerListener listener = mOnListenerReference.get();
                        if (null == listener) {
                            return;
                        }


                        listener.onTick();

                        elapsedTime += interval;


                        // A zero or negative duration never finishes; cancel(false) lets the
                        // running tick complete.
                        if (duration > 0 && elapsedTime >= duration) {
                            listener.onFinish();
                            future.cancel(false);
                            execService.shutdown();
                        }

                    }
                }, interval, interval, TimeUnit.MILLISECONDS);
    }


    public void pause() {
        if (!isRunning) {
            return;
        }

        // Shutting down discards the scheduled task, while elapsedTime keeps its value so resume
        // continues counting from there.
        future.cancel(false);
        execService.shutdown();
        isRunning = false;
    }

    public void resume() {
        start();
    }


    public void cancel() {
        pause();
        elapsedTime = 0;
    }

    /**
     * 获取定时器已经消逝的时间长度
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * 获取定时器还剩多少时间, 如果为-1,表示 doration 参数为负
     */
    public long getRemainingTime() {
        // Example: with duration 3000, after two ticks of 1000 this returns 1000; a negative
        // duration returns -1.
        if (duration < 0) {
            return -1;
        }

        return duration - elapsedTime;
    }

    /**
     * 获取定时器是否在运行中
     * @return true: 正在运行  false: 未运行
     */
    public boolean isRunning()
    {
        return isRunning;
    }
}
