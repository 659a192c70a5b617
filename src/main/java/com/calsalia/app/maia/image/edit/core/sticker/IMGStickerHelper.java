/*
 * Holds one sticker view's selected flag, max frame and a single callback; show and dismiss change
 * the flag only when it differs and then tell the callback, while remove leaves the whole decision
 * to it.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 贴纸的显示状态与描边；显示、隐藏、移除都交给注册的管理者处理.
 */
public class IMGStickerHelper<V extends View & IMGSticker> {

    private final V mView;
    private final View mContentView;
    private IMGStickerPortrait.Callback mCallback;
    private boolean mIsShowing;
    private final RectF mFrame = new RectF();
    /**
     * Empty until setMaxFrame; after that it is the caller's own RectF, not a copy.
     */
    private RectF mMaxFrame = new RectF();

    public IMGStickerHelper(V view, View contentView) {
        mView = view;
        mContentView = contentView;
    }

    public boolean show() {
        if (mIsShowing) {
            // Already showing: the callback is not called again.
            return false;
        }
        mIsShowing = true;
        if (mCallback != null) {
            mCallback.onShowing(mView);
        }
        return true;
    }

    public boolean remove() {
        // Without a callback nothing is removed and false comes back.
        return mCallback != null && mCallback.onRemove(mView);
    }

    public boolean dismiss() {
        if (!mIsShowing) {
            return false;
        }
        // Cleared before onDismiss, so the callback already sees isShowing false.
        mIsShowing = false;
        if (mCallback != null) {
            mCallback.onDismiss(mView);
        }
        return true;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * The sticker's frame in its parent, moved by its translation.
     */
    public RectF getFrame() {
        mFrame.set(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
        // Only translation is added, not scale or rotation: left 10 and translationX 5 give a
        // frame left of 15. The same RectF comes back on each call.
        mFrame.offset(mView.getTranslationX(), mView.getTranslationY());
        return mFrame;
    }

    public void registerCallback(IMGStickerPortrait.Callback callback) {
        // One callback at a time; registering replaces the previous one.
        mCallback = callback;
    }

    public void unregisterCallback(IMGStickerPortrait.Callback callback) {
        // Unregistering a callback that is no longer the current one does nothing.
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    /**
     * The stroke is the sticker's background, around the content; saving draws the content alone.
     */
    public void onStickerStrokeShowing() {
        GradientDrawable stroke = new GradientDrawable();
        // 2 dp rounded, for example 6 px at density 3.
        stroke.setStroke(Math.round(2 * mContentView.getResources().getDisplayMetrics().density), Color.WHITE);
        mView.setBackground(stroke);
    }

    public void onStickerStrokeDismiss() {
        mView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setMaxFrame(RectF maxFrame) {
        mMaxFrame = maxFrame;
    }

    public RectF getMaxFrame() {
        return mMaxFrame;
    }
}
