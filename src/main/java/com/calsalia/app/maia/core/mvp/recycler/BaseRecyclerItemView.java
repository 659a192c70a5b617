/*
 * Hands the adapter the root view that becomes the row's ViewHolder item.
 */
package com.calsalia.app.maia.core.mvp.recycler;

import android.view.View;

public interface BaseRecyclerItemView {
    public View getView();
}
