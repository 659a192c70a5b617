/*
 * Places a caller-supplied view as a floating application window, centered over the current top
 * activity, through that activity's WindowManager. Builder supplies the view and size; show() adds
 * the view once and dismiss() removes it, with mIsAdd making repeated calls no-ops. The
 * WindowManager is looked up from TopActivityProvider on first use and cached, and both calls
 * silently do nothing while no top activity exists.
 */
package com.calsalia.app.maia.webkit.view.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;

public class ProgressFloatingLayer {
    /**
     * True only after addView succeeded and until removeView succeeds; a failed add leaves it
     * false, so the next show tries again.
     */
    private boolean mIsAdd;
    private WindowManager.LayoutParams mLayoutParams;
    private View mContentView;
    private WindowManager mWindowManager;

    private ProgressFloatingLayer() {
        mLayoutParams = getParams();

    }

    private void setContentView(View mContentView) {
        this.mContentView = mContentView;
    }


    private void setSize(int width, int height) {
        mLayoutParams.width = width;
        mLayoutParams.height = height;
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        WindowManager windowManager = getWindowManager();

        if (windowManager == null) {
            return;
        }

        if (!mIsAdd) {
            try {
                windowManager.addView(mContentView, mLayoutParams);
                mIsAdd = true;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    public void dismiss() {
        WindowManager windowManager = getWindowManager();

        if (windowManager == null) {
            return;
        }
        if (mIsAdd) {
            try {
                windowManager.removeView(mContentView);
                mIsAdd = false;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    public WindowManager.LayoutParams getParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                PixelFormat.TRANSLUCENT);

        // NOT_FOCUSABLE keeps key input and focus on the activity, and NOT_TOUCH_MODAL lets
        // touches outside the view reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        // These WRAP_CONTENT sizes are replaced by whatever the Builder passes to setSize.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    private WindowManager getWindowManager() {

        // Once found, the same WindowManager is reused by later calls even if a different activity
        // is on top by then.
        if (mWindowManager != null) {
            return mWindowManager;
        }

        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        if (topActivity != null) {
            mWindowManager = (WindowManager) topActivity.getSystemService(Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    public static class Builder {

        private View contentView;
        /**
         * Left at 0 if setSize is never called, and build() still copies them over the
         * WRAP_CONTENT defaults.
         */
        private int width;
        private int height;

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ProgressFloatingLayer build() {
            ProgressFloatingLayer layer = new ProgressFloatingLayer();
            layer.setContentView(contentView);
            layer.setSize(width, height);
            return layer;
        }
    }
}
