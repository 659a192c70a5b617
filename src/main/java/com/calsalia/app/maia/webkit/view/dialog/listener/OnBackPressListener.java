/*
 * Callback that receives the LongForDialog when back is pressed.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

public interface OnBackPressListener {
    public void onBackPressed(LongForDialog dialog);
}
