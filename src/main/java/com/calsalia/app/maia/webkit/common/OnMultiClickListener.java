/*
 * Debounces clicks: onClick forwards to onMultiClick only when more than MIN_CLICK_DELAY_TIME ms
 * have passed since the last accepted click, wrapped in the NBS instrumentation enter and exit
 * calls.
 */
package com.calsalia.app.maia.webkit.common;

import android.view.View;

import com.calsalia.app.maia.base.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public abstract class OnMultiClickListener implements View.OnClickListener {

    //两次点击按钮之间的点击间隔不能少于1000毫秒
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        long currentTime = System.currentTimeMillis();
        LogUtils.e("暴击点击");
        // Example: after a click accepted at 5000, a click at 6000 is dropped because a gap of
        // exactly 1000 is not greater, and one at 6001 passes; a negative gap, from the clock
        // moving back, also passes so clicks cannot stay blocked.
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME || currentTime -mLastClickTime < 0) {
            mLastClickTime = currentTime;
            LogUtils.e("暴击点击生效");
            onMultiClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public abstract void onMultiClick(View v);
}
