/*
 * Lists the status kinds. Each constant's ordinal doubles as the view id in Tips, so reordering
 * the constants changes those ids. createTips builds a Tips for a kind: LOADING inflates its
 * layout with hideTarget set to true, while CUSTOM and EMPTY override createTips to wrap their own
 * view types.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;

import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.view.tipsview.view.CommonCustomView;
import com.calsalia.app.maia.webkit.view.tipsview.view.CommonEmptyView;

public enum TipsType {
    LOADING(R.layout.maia_webkit_tip_loading_view),
    CUSTOM {
        @Override
        public Tips createTips(Context context) {
            return new Tips(CommonCustomView.newInstance(context));
        }
    },
    EMPTY {
        @Override
        public Tips createTips(Context context) {
            return new Tips(CommonEmptyView.newInstance(context));
        }
    };


    private int mLayoutRes;
    private boolean mHideTarget;

    /**
     * Used by CUSTOM and EMPTY, whose fields stay 0 and false. They are never read, because those
     * constants override createTips.
     */
    TipsType(){

    }

    /**
     * Defaults hideTarget to true.
     */
    TipsType(int layoutRes){
        this(layoutRes, true);
    }

    TipsType(int layoutRes, boolean hideTarget){
        mLayoutRes = layoutRes;
        mHideTarget = hideTarget;
    }

    public Tips createTips(Context context){
        return new Tips(context, mLayoutRes, mHideTarget);
    }

}
