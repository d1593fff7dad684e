package com.garnovex.autocollect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 缓存队列：用于批量或轮询式的数据馈入
 * - 后台线程轮询缓冲列表，把元素放入阻塞队列
 */
    public class BufferedQueueFeeder<T> implements Runnable {
        private BlockingQueue<T> queue;
        private volatile boolean running = true;
        private volatile List<T> buffer = null;
        private T entity = null;

        private int capacity = 100;
        public BufferedQueueFeeder(BlockingQueue<T> queue, int capacity) {
            this.queue = queue;
            this.capacity = capacity;
        }

        /**
         * The buffer is created on the first offer. Once it holds capacity items, further offers
         * are rejected with false instead of waiting.
         */
        public synchronized boolean offer(T item) {
            if(buffer == null) {
                buffer = new ArrayList<>();
            }
            if(buffer.size() >= capacity) {
                return false;
            }
            buffer.add(item);
            return true;
        }

        private synchronized int bufferSize() {
            return buffer.size();
        }

        @Override
        public void run() {
            try {
                int index = 0;
                // Polls without sleeping, including while the buffer is empty or not yet created.
                // The loop ends when the thread is interrupted (shutdown), in put() or between polls.
                while (running && !Thread.currentThread().isInterrupted()) {
                    if(buffer == null) {
                        continue;
                    }
                    if(bufferSize() > 0) {
                        synchronized (this) {
                            if(index >= buffer.size()) {
                                index = 0;
                            }
                            entity = buffer.get(index);
                        }
                        if(entity != null) {
                            // Blocks while the queue is full, which stalls all further draining.
                            queue.put(entity);
                            // index still advances after this removal, so items are not handed
                            // over strictly in offer order.
                            synchronized (this) {
                                buffer.remove(entity);
                            }
                            entity = null;
                        }
                        index++;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The thread has been interrupted but the interrupt is lost.
                // This code re-interrupts the thread so that code higher up
                // the call stack can detect that we were interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }
