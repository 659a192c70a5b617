package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A null context shows nothing. The toast uses the application context, so it holds no
     * reference to the caller's activity.
     */
    public static void show(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, duration).show();
        }
    }

    /**
     * A toast whose top-left corner is at (x, y) of the screen.
     */
    public static void showAtLocation(Context context, String msg, int duration, int x, int y) {
        if (context != null) {
            Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
            toast.setGravity(Gravity.TOP | Gravity.START, x, y);
            toast.show();
        }
    }
}
