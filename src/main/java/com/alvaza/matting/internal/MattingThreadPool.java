/*
 * Lazily created, process-wide executor for matting tasks with two core threads. It grows to at
 * most four threads only while its 100-slot queue is full, and the extra threads end after one
 * idle second. When the queue is full and four threads are busy, the oldest queued task is
 * discarded to admit the new one. Threads are named with a counter that starts at 0.
 */
package com.alvaza.matting.internal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MattingThreadPool {
    private static MattingThreadPool sharedInstance;
    private final AtomicInteger threadCounter = new AtomicInteger();
    private ThreadPoolExecutor executor;

    private MattingThreadPool() {
        executor = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "VE matting thread pool-" + threadCounter.getAndIncrement());
            }
        }, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static MattingThreadPool instance() {
        if (sharedInstance == null) {
            sharedInstance = new MattingThreadPool();
        }
        return sharedInstance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
