/*
 * Runs tasks on daemon pool threads and hands their results back to the main thread through one
 * lazily made handler. A ThreadPoolRunnable is wrapped by job(), which runs onBackground on the
 * pool and then posts onEnd. Progress posted during the work reaches the main thread before onEnd,
 * since one handler delivers posts in order. execute uses a pool of four threads and executeEx a
 * pool that makes threads as needed; a plain Runnable gets no main-thread callback.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the UI thread: {@link ThreadPoolRunnable#onBackground()} on a pool thread, then
 * progress updates and {@link ThreadPoolRunnable#onEnd()} on the main thread.
 */
public class ThreadPoolUtils {

    /**
     * Daemon threads don't keep the VM alive just because pool threads exist.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPoolUtils");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, DAEMON);
    private static final ExecutorService POOL_EX = Executors.newCachedThreadPool(DAEMON);
    /**
     * Made on first use under main()'s lock, so every caller shares one handler on the main
     * looper.
     */
    private static Handler mainHandler;

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Queues the task on the fixed pool (at most four at a time).
     */
    public static void execute(ThreadPoolRunnable runnable) {
        // Tasks past the fourth wait in the pool's queue until a thread frees.
        POOL.execute(runnable.job());
    }

    /**
     * Starts the task at once on a pool that grows as needed.
     */
    public static void executeEx(ThreadPoolRunnable runnable) {
        POOL_EX.execute(runnable.job());
    }

    public static void executeEx(Runnable runnable) {
        // Runs the runnable as given, with no onEnd on the main thread.
        POOL_EX.execute(runnable);
    }

    public abstract static class ThreadPoolRunnable {

        public abstract void onBackground();

        /**
         * Runs on the main thread and does nothing unless overridden.
         */
        public void onprogressUpdate(int progress) {
        }

        public void onEnd() {
        }

        /**
         * Hands a progress value from the background work to {@link #onprogressUpdate(int)} on the
         * main thread.
         */
        public void publishProgress(final int progress) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    onprogressUpdate(progress);
                }
            });
        }

        private Runnable job() {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        onBackground();
                    } finally {
                        // Posted in finally, so onEnd still runs on the main thread when
                        // onBackground throws; the exception then continues out of run on the pool
                        // thread.
                        main().post(new Runnable() {
                            @Override
                            public void run() {
                                onEnd();
                            }
                        });
                    }
                }
            };
        }
    }
}
