/*
 * Hands queued items one by one to a listener on whatever thread runs this worker. It also signals
 * onIdle(true) when the queue is found empty right after an item is handled. The loop blocks in
 * take() and ends only on interruption.
 */
package com.garnovex.autocollect;

import java.util.concurrent.BlockingQueue;

/**
 * 同步队列消费者类
 */
public class BlockingQueueWorker<T> implements Runnable {
    /**
     * Set once onIdle(true) fires and cleared only when an item is handled while others remain
     * queued. So a run of single items, each draining the queue, fires onIdle just once.
     */
    private boolean idle = false;
    public interface QueueListener<T> {
        void onItem(T item);
        void onIdle(boolean flag);
    }

    private BlockingQueue<T> queue;
    private QueueListener listener = null;

    public BlockingQueueWorker(BlockingQueue<T> queue) {
        this.queue = queue;
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    /**
     * 当从队列中取出一个元素时的回调逻辑都封装在此处
     */
    @Override
    public void run() {
        while (true) {
            try {
                // take() blocks until an item arrives; an item taken while no listener is set is
                // consumed and dropped.
                T item = queue.take();
                if (listener != null && item != null) {
                    listener.onItem(item);
                    // 如果队列为空，设置一个标记，通知回调函数
                    if (queue.size() == 0) {
                        if (idle == false) {
                            idle = true;
                            listener.onIdle(true);
                        }
                    }
                    else {
                        idle = false;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Re-asserts the interrupt status before breaking, so the thread's owner can still
                // see it.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
