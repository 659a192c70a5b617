/*
 * Runs submitted tasks on one background thread, one at a time in submission order. The returned
 * Future lets a caller wait for a task or cancel it.
 */
package com.calsalia.app.maia.sharp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SharpExecutorUtils {
    private SharpExecutorUtils() {

    }

    public static Future<?> submit(Runnable runnable) {
        return ExecutorServiceSyncHolder.THREAD_POOL.submit(runnable);
    }

    private static class ExecutorServiceSyncHolder {
        /**
         * Created once, by class initialization on the first submit, with no explicit locking.
         */
        private static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();
    }
}
