/*
 * Callback that receives the LongForDialog and the View that was clicked.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import android.view.View;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

public interface OnClickListener {
    public void onClick(LongForDialog dialog, View v);
}
