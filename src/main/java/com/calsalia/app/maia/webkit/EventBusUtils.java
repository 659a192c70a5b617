/*
 * Posts events to the default greenrobot EventBus, either immediately or later through a Handler
 * on the main looper.
 */
package com.calsalia.app.maia.webkit;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    /**
     * Fixed one-second delay used by postDelayed(Object).
     */
    private static final long DELAY_TIME = 1000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postDelayed(final Object event) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, DELAY_TIME);
    }


    public static void postDelayed(Runnable runnable, long time) {
        HANDLER.postDelayed(runnable, time);
    }
}
