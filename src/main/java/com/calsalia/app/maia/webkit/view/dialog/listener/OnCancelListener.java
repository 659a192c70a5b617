/*
 * Callback that receives the LongForDialog that was cancelled.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

public interface OnCancelListener {
    public void onCancel(LongForDialog dialog);
}
