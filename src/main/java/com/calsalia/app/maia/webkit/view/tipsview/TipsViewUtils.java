/*
 * Static entry points that turn show and hide requests into Tips calls. Each call builds a new
 * Tips from the TipsType, and Tips then reuses any view of that type already in the container. The
 * empty and custom helpers then fill in the returned view.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.calsalia.app.maia.webkit.view.tipsview.view.CommonCustomView;
import com.calsalia.app.maia.webkit.view.tipsview.view.CommonEmptyView;

public class TipsViewUtils {


    /**
     * 显示自定义提示
     *
     * @param target     被替换的view
     * @param customView 自定义View
     */
    public static void showCustomTipsView(View target, View customView) {
        showCustomTipsView(target, customView, null);
    }

    /**
     * 显示自定义提示
     *
     * @param target     被替换的view
     * @param customView    自定义View
     */
    public static void showCustomTipsView(View target, View customView, Drawable drawable) {

        if(null == target || null == customView){
            return;
        }
        // The returned view is either newly added or the one already showing, so repeated calls
        // replace its contents rather than stacking new views.
        View view = showTipsView(target, TipsType.CUSTOM);

        if(view instanceof CommonCustomView){
            //设置自定义背景
            if(null != drawable){
                view.setBackground(drawable);
            }

            CommonCustomView customCommonView = (CommonCustomView) view;
            // setView removes the previous custom content before adding this view.
            customCommonView.setView(customView);
        }
    }

    /**
     * 隐藏自定义提示
     *
     * @param target 被替换的view
     */
    public static void hideCustomTipsView(View target) {
        if (target == null) {
            return;
        }
        hideTipsView(target, TipsType.CUSTOM);
    }


    /**
     * 显示空状态
     *
     * @param target 被替换的View
     * @param msg    空状态文案
     */
    public static void showEmptyTipsView(View target, String msg) {
        showEmptyTipsView(target, msg, null);
    }

    /**
     * 显示空状态
     *
     * @param target   被替换的view
     * @param msg      空状态文案
     * @param listener 点击空状态 刷新事件
     */
    public static void showEmptyTipsView(View target, String msg, CommonEmptyView.OnEmptyRefreshListener listener) {
        if (target == null) {
            return;
        }
        // Null is returned when the target has no ViewGroup parent, and then the text and listener
        // are not applied.
        View view = showTipsView(target, TipsType.EMPTY);
        if (view == null || !(view instanceof CommonEmptyView)) {
            return;
        }
        CommonEmptyView emptyView = (CommonEmptyView) view;

        // A null listener makes taps do nothing. A null or empty msg makes show() hide the text
        // line.
        emptyView.setOnRefreshListener(listener);
        emptyView.setText(msg);
        emptyView.show();


    }

    /**
     * 隐藏空状态
     *
     * @param target 被替换的view
     */
    public static void hideEmptyTipsView(View target) {
        if (target == null) {
            return;
        }
        hideTipsView(target, TipsType.EMPTY);
    }

    /**
     * 显示状态
     *
     * @param target   被替换的view
     * @param tipsType 替换类型
     */
    public static View showTipsView(View target, TipsType tipsType) {
        if (target == null || tipsType == null) {
            return null;
        }
        // A new status view is inflated on every call, even if the container already has one of
        // this type, in which case the new one is discarded by applyTo.
        Tips Tips = tipsType.createTips(target.getContext());
        if (Tips == null) {
            return null;
        }
        return Tips.applyTo(target, tipsType);
    }

    /**
     * 隐藏状态
     *
     * @param target    被替换的view
     * @param tipsTypes 需要移除的状态
     */
    public static void hideTipsView(View target, TipsType... tipsTypes) {
        if (target == null || tipsTypes == null || tipsTypes.length == 0) {
            return;
        }
        for (TipsType tipsType : tipsTypes) {
            // The new Tips is only used for its hideTipsView method; the view it builds is not
            // attached.
            Tips Tips = tipsType.createTips(target.getContext());
            if (Tips == null) {
                continue;
            }
            Tips.hideTipsView(target, tipsType);
        }
    }

    /**
     * 清除所有状态
     *
     * @param target 被替换的view
     */
    public static void clearAll(View target) {
        // Types are hidden in ordinal order. Once the container has been unwrapped, later types
        // return early because the target's parent is no longer a container.
        hideTipsView(target, TipsType.values());
    }

}
