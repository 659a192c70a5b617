package com.calsalia.app.maia.device.helper;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the device-id work, so reads and writes of the stored id run in order.
 */
public enum ThreadHelper {
    INST;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Context context, Runnable task) {
        executor.execute(task);
    }
}
