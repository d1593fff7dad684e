/*
 * Connects a BufferedQueueFeeder and a BlockingQueueWorker through one bounded
 * LinkedBlockingDeque, with both started on a cached thread pool when the manager is constructed.
 * enqueue puts items in the feeder's buffer, and the feeder thread moves them into the shared
 * queue. The worker hands what it consumes, and its onIdle result, to the ItemListener. The
 * listener field is read at every callback, so it can be set after construction. shutdown
 * interrupts both threads.
 */
package com.garnovex.autocollect;

import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.TextSymbol;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 任务队列：缓冲写入线程与消费线程共用一个阻塞队列，消费结果转发给监听器
 */
    public class TaskQueueManager {
        private BlockingQueue<QueueItem> queue;
        private int capacity = 100;
        private ExecutorService executor = null;
        private BufferedQueueFeeder feeder = null;
        private BlockingQueueWorker consumer = null;
        public ItemListener listener = null;

        public static class QueueItem {
            int index;
            LineStyle lineStyle;
            DrawObject shape;
            TextSymbol style;
            int priority;

            public LineStyle getLineStyle() {
                return lineStyle;
            }

            public void setIndex(int index) {
                this.index = index;
            }
            public void setLineStyle(LineStyle lineStyle) {
                this.lineStyle = lineStyle;
            }

            public void setStyle(TextSymbol style) {
                this.style = style;
            }

            public void setShape(DrawObject shape) {
                this.shape = shape;
            }

            public TextSymbol getStyle() {
                return style;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public DrawObject getShape() {
                return shape;
            }
        }

        public TaskQueueManager(int capacity) {
            this.capacity = capacity;
            startWorkers();
        }

        private void startWorkers() {
            executor = Executors.newCachedThreadPool();
            // Queue and feeder buffer share the same bound. With capacity 100, up to 100 items can
            // sit in the buffer while another 100 wait in the queue.
            queue = new LinkedBlockingDeque<>(capacity);
            feeder = new BufferedQueueFeeder<>(queue, capacity);
            consumer = new BlockingQueueWorker<>(queue);
            // Each callback reads the listener field when it fires, so setListener takes effect
            // for later items and a null listener drops them.
            consumer.setListener(new BlockingQueueWorker.QueueListener<QueueItem>() {

                @Override
                public void onItem(QueueItem item) {
                    if(listener != null) {
                        listener.onItemReady(item);
                    }
                }

                @Override
                public void onIdle(boolean result) {
                    // notify
                    if(listener != null) {
                        listener.onComplete(result);
                    }
                }
            });
            executor.execute(feeder);
            executor.execute(consumer);
        }

        public BlockingQueue<QueueItem> getQueue() {
            return queue;
        }

        public void setListener(ItemListener listener) {
            this.listener = listener;
        }

        /**
         * Returns false when the feeder's buffer already holds capacity items. The item is not
         * queued in that case.
         */
        public boolean enqueue(QueueItem item) {
            return feeder.offer(item);
        }

        public void shutdown() {
            // shutdownNow interrupts the feeder, whose loop ends on interruption, and the worker.
            // The executor is not recreated, so the manager cannot be restarted.
            executor.shutdownNow();
        }

        public interface ItemListener {
            void onItemReady(QueueItem item);
            void onComplete(boolean success);
        }
    }
