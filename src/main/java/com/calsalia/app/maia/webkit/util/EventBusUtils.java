/*
 * Posts objects to EventBus's default bus, either at once from the calling thread or, after a
 * delay, from the main thread through one shared main-looper Handler.
 */
package com.calsalia.app.maia.webkit.util;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    private static final long DELAY_TIME = 1000;//默认延迟（毫秒）

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 发布Event
     *
     * @param event 事件
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 延迟发布Event
     *
     * @param event 事件
     */
    public static void postDelayed(final Object event) {
        // The event is posted from the main thread DELAY_TIME (1000 ms) later. Nothing is kept
        // that could cancel it.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBusUtils.post(event);
            }
        }, DELAY_TIME);
    }

    public static void postDelayed(final Runnable runnable, long delay) {
        HANDLER.postDelayed(runnable, delay);
    }

}
