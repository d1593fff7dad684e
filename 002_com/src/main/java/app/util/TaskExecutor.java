/*
 * Holds one process-wide fixed-size thread pool that callers reach through getInstance. The
 * constructor builds the pool from the field values, so changing those fields later does not
 * resize it.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: app全局任务执行器工具
 */
public class TaskExecutor {

    public long keepAliveTime = 1; // 空闲线程保活时间（小时）
    public TimeUnit timeUnit = TimeUnit.HOURS; // 保活时间单位
    public int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1; // 核心线程数, 默认为cpu核心数 * 2 + 1
    /**
     * Field initializers run in declaration order, so this copies the computed corePoolSize; 4
     * processors give 9 threads for both.
     */
    public int maximumPoolSize = corePoolSize; // 最大线程数, 与核心线程数相同
    public ThreadPoolExecutor executor;

    public TaskExecutor() {
        // Because the queue is unbounded and core equals maximum, extra tasks wait rather than add
        // threads.
        executor = new ThreadPoolExecutor(
                corePoolSize, // 核心线程数
                maximumPoolSize, // 最大线程数
                keepAliveTime,  // 空闲线程保持时间
                timeUnit,       // 保持时间单位
                new LinkedBlockingQueue<Runnable>(), // 任务队列
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy()    // 任务拒绝策略
        );
    }

    public static TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * 执行任务
     *
     * @param r 任务实例
     */
    public void execute(Runnable r) {
        if (r == null)
            return;
        executor.execute(r);
    }

    /**
     * 移除任务
     *
     * @param r 任务实例
     */
    public void remove(Runnable r) {
        if (r == null)
            return;
        // Removes only tasks still waiting in the queue; a task that is already running keeps
        // running.
        executor.remove(r);
    }


}
