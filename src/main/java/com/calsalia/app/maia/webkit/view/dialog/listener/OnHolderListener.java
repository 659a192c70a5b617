/*
 * Item click callback taking the item object, its view and its position.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import android.view.View;

public interface OnHolderListener {
    public void onItemClick(Object o, View v, int pos);
}
