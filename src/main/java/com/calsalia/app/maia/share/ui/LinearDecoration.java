/*
 * RecyclerView decoration that reserves a fixed pixel gap below each item.
 */
package com.calsalia.app.maia.share.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LinearDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public LinearDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom offset is set. In ShareDialog's horizontal list this adds height under
        // the items and no gap between them.
        outRect.set(0, 0, 0, space);
    }
}
