/*
 * A LinearLayout holder for caller-supplied content inside the CUSTOM status view. It is created
 * by inflating a layout whose root must be this class, or the cast in newInstance throws
 * ClassCastException. setView replaces whatever it held before.
 */
package com.calsalia.app.maia.webkit.view.tipsview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;

/**
 * 自定义View
 */

public class CommonCustomView extends LinearLayout {


    public CommonCustomView(Context context) {
        super(context);
    }

    public CommonCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CommonCustomView newInstance(ViewGroup parent) {
        return (CommonCustomView) ViewUtils.newInstance(parent, R.layout.maia_webkit_tip_custom_view);
    }

    public static CommonCustomView newInstance(Context context) {
        return (CommonCustomView) ViewUtils.newInstance(context, R.layout.maia_webkit_tip_custom_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置自定义View
     */
    public void setView(View customView) {
        // Clearing first means only one custom view is shown at a time.
        removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gravity on the child params centres it along the cross axis when it ends up smaller than
        // the holder.
        params.gravity = Gravity.CENTER;
        addView(customView, params);
    }
}
