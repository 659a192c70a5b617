/*
 * Shows a short toast through the application context and does nothing when the context is null.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * show toast
     *
     * @param context
     * @param msg
     */
    public static void show(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
