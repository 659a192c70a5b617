/*
 * Tracks the load state of one web page and, once startCountDown runs, posts a timer PageMessage
 * to the default EventBus on each tick. Every tick adds one interval to duration and builds a
 * PageInfo from the current appkey, url, progress, paramExtend and duration, so setters take
 * effect on the next tick. When the countdown runs out, the final message carries ErrorType.slow.
 * release resets the counters and drops the timer so that a later startCountDown can start again.
 */
package com.calsalia.app.maia.base.entity;

import android.app.Activity;
import android.os.CountDownTimer;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IPageListener;

import org.greenrobot.eventbus.EventBus;

public class WebLoadInfo {
    /**
     * Duration is counted in fixed 1000 ms steps per callback rather than read from a clock, so
     * three ticks give a duration of 3000.
     */
    public static final long COUNT_DOWN_INTERVAL = 1000L;

    private int progress;
    private long duration;
    private String url;
    private boolean isError;
    private boolean isPageStarted;
    private long startCountDown;//计时器时间
    private CountDownTimer mTimer;
    private String appkey;
    private String paramExtend;

    private WebLoadInfo() {
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public boolean isPageStarted() {
        return isPageStarted;
    }

    public void setPageStarted(boolean pageStarted) {
        isPageStarted = pageStarted;
    }

    public long getStartCountDown() {
        return startCountDown;
    }

    public void setStartCountDown(long startCountDown) {
        this.startCountDown = startCountDown;
    }

    public String getParamExtend() {
        return paramExtend;
    }

    public void setParamExtend(String paramExtend) {
        this.paramExtend = paramExtend;
    }

    public static WebLoadInfo create() {
        return new WebLoadInfo();
    }

    public void startCountDown(final Activity hostActivity, long t) {
        // Only the first call creates and starts a timer. Later calls, even with a different t, do
        // nothing until release clears mTimer.
        if (mTimer == null) {
            mTimer = new CountDownTimer(t, COUNT_DOWN_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks arriving after the host activity is gone or finishing are dropped
                    // without changing duration. onFinish below has no such check.
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    duration = duration + COUNT_DOWN_INTERVAL;
                    LogUtils.v("======remainTime=====|" + duration);
                    doTimer(false);
                }

                @Override
                public void onFinish() {
                    duration = duration + COUNT_DOWN_INTERVAL;
                    LogUtils.v("======onFinish=====|" + duration);
                    doTimer(true);
                }

            };
            mTimer.start();
        }
    }

    /**
     * 处理过程事件监听
     */
    private void doTimer(boolean isFinished) {
        // Fields are read at call time, and the third PageInfo argument is always passed as null.
        IPageListener.PageInfo info = IPageListener.PageInfo.create(appkey, url, null, progress, paramExtend, duration);
        if (isFinished) {
            // The countdown has run out, so the page is reported as slow.
            EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.timer, PageMessage.ErrorType.slow));
        } else {
            EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.timer));
        }
    }

    public void release() {
        progress = 0;
        duration = 0;
        isPageStarted = false;
        isError = false;
        // Clearing mTimer lets the next startCountDown build a fresh timer. Url, appkey and
        // paramExtend are kept across release.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            LogUtils.v("======release=====|" + progress + "|" + duration + "|" + isPageStarted);
        }
    }
}
