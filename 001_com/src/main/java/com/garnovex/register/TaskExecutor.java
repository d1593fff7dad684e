/*
 * Shared thread pool that runs short tasks such as RegisterClient's socket writes.
 */
package com.garnovex.register;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行线程池
 */
public class TaskExecutor{
    /**
     * Core size is twice the CPU count; threads beyond it, up to 64, start only when the queue is
     * full and retire after one idle second.
     */
    private static final int poolSize = Runtime.getRuntime().availableProcessors() * 2;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Holds at most 128 waiting tasks; when it is full and 64 threads are busy,
     * DiscardOldestPolicy silently drops the oldest queued task.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(128);
    private final ThreadFactory threadFactory = new ThreadFactory(){
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named from the class's simple name plus a counter, e.g. "TaskExecutor
            // #1".
            Thread thread = new Thread(r, tag
                    + " #"
                    + threadCounter.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static volatile TaskExecutor instance = new TaskExecutor();
    private ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        return instance;
    }

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(poolSize, 64, 1,
                TimeUnit.SECONDS, taskQueue, threadFactory
                , new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
