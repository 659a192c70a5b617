/*
 * Every call posts a runnable to one main-looper Handler and returns at once. Toasts are built
 * inside that runnable and dropped while GlobalConfig has no application.
 */
package com.calsalia.app.maia.core.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * Runs work and shows toasts on the main thread, from any thread.
 */
public class MainThreadPostUtils {

    /**
     * Bound to the main looper when the class loads, whichever thread first touches the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // delayMillis is measured on the uptime clock, so time the device spends in deep sleep
        // does not count toward it.
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void toast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void toastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * A short toast whose view reports to listener when it is attached to and detached from the
     * window.
     */
    public static void toast(final String msg, final View.OnAttachStateChangeListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (GlobalConfig.getApplication() == null) {
                    return;
                }
                TextView view = new TextView(GlobalConfig.getApplication());
                view.setText(msg);
                view.setGravity(Gravity.CENTER);
                // The listener is added before show(), so it hears the attach when the toast's
                // window appears.
                view.addOnAttachStateChangeListener(listener);
                Toast toast = new Toast(GlobalConfig.getApplication());
                // A custom view replaces the standard toast layout, which is what lets the
                // listener see that view attach and detach.
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private static void show(final String msg, final int duration) {
        post(new Runnable() {
            @Override
            public void run() {
                if (GlobalConfig.getApplication() != null) {
                    Toast.makeText(GlobalConfig.getApplication(), msg, duration).show();
                }
            }
        });
    }
}
