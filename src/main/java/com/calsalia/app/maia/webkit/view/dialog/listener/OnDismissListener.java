/*
 * Callback that receives the LongForDialog that was dismissed.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

public interface OnDismissListener {
    public void onDismiss(LongForDialog dialog);
}
