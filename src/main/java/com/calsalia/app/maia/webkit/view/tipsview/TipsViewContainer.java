/*
 * A plain FrameLayout subclass whose type marks a parent as a tips wrapper; Tips checks for it
 * with instanceof.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 用于管理各种状态View的容器
 */

public class TipsViewContainer extends FrameLayout {
    public TipsViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TipsViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsViewContainer(Context context) {
        super(context);
    }
}
