/*
 * Extends Holder with an adapter that supplies rows and a listener for item clicks.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.widget.BaseAdapter;

import com.calsalia.app.maia.webkit.view.dialog.listener.OnHolderListener;

public interface HolderAdapter extends Holder {
    void setAdapter(BaseAdapter adapter);
    void setOnItemClickListener(OnHolderListener listener);
}
