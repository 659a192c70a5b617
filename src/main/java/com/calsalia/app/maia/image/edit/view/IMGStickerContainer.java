package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class IMGStickerContainer extends ViewGroup {

    public IMGStickerContainer(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a single child is laid out. With zero or several children, nothing is positioned.
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            if (child != null) {
                // Centers the child within the container's own width and height. Halving uses >> 1, so odd
                // child sizes lose one pixel.
                child.layout(((r - l) >> 1) - (child.getMeasuredWidth() >> 1), ((b - t) >> 1) - (child.getMeasuredHeight() >> 1),
                        ((r - l) >> 1) + (child.getMeasuredWidth() >> 1), ((b - t) >> 1) + (child.getMeasuredHeight() >> 1));
            }
        }
    }
}
