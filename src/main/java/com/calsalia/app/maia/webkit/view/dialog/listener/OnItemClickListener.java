/*
 * Item click callback given the LongForDialog, the item object, its view and its position.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import android.view.View;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

public interface OnItemClickListener {
    public void onItemClick(LongForDialog dialog, Object object, View view, int position);
}
