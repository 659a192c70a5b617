package com.calsalia.app.maia.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background work. execute and submit share a pool; submitSync runs its tasks one after another, in
 * the order given, on a single background thread.
 */
public class ExecutorUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static Future<?> submit(Runnable task) {
        return POOL.submit(task);
    }

    public static Future<?> submitSync(Runnable task) {
        return SERIAL.submit(task);
    }
}
