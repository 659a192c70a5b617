/*
 * A zoomable ImageViewTouch that is set to fit the screen when it is created. Each confirmed
 * single tap is passed, with its view coordinates, to the listener before the library's own tap
 * handling runs.
 */
package com.calsalia.app.maia.image.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 可缩放的预览图片：双指缩放、双击放大、拖动，单击回调给 IMGPreviewViewTapListener.
 */
public class IMGPreviewView extends ImageViewTouch {

    private IMGPreviewViewTapListener mTapListener;

    public IMGPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDisplayType(DisplayType.FIT_TO_SCREEN);
    }

    public void setOnViewTapListener(IMGPreviewViewTapListener listener) {
        mTapListener = listener;
    }

    /**
     * A confirmed single tap excludes the first tap of a double tap, so double-tap zoom does not
     * also fire the listener. With no listener set, only the base handling runs.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mTapListener != null) {
            mTapListener.onViewTap(this, e.getX(), e.getY());
        }
        return super.onSingleTapConfirmed(e);
    }
}
