/*
 * Relays an RxJava request's events to an HttpResponseListener without any UI or lifecycle
 * binding. The request can be cancelled by posting a matching RequestTag on EventBus. It registers
 * with EventBus in onSubscribe and stores the Disposable there for cancel. It unregisters on
 * whichever comes first of onError, onComplete or a matching cancel.
 */
package com.calsalia.app.maia.network.biz.observer;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 不带生命周期的Observer
 */
public class UnbindResponseObserver<T> implements Observer<T> {

    private HttpResponseListener<T> mHttpListener;
    /**
     * Null or empty means this request cannot be cancelled through EventBus.
     */
    private RequestTag mRequestTag;

    /**
     * Set in onSubscribe, before registration, so cancel always finds it.
     */
    private Disposable disposable;

    public UnbindResponseObserver(RequestTag requestTag, HttpResponseListener<T> httpResponseListener) {
        mRequestTag = requestTag;
        mHttpListener = httpResponseListener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (mHttpListener != null) {
            mHttpListener.onStart(d);
        }
        // Registered so that a RequestTag posted on EventBus can cancel this request. It is
        // unregistered in onError, onComplete and cancel.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onNext(T data) {
        LogUtils.d("rxjava thread: " + Thread.currentThread().getName());
        if (mHttpListener != null) {
            try {
                // A listener exception is turned into onError, so the caller gets onFailed for it;
                // the exception is logged only after onFailed has run.
                mHttpListener.onSucceed(data);
            } catch (Exception e) {
                onError(e);
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mHttpListener != null) {
            mHttpListener.onFailed(ExceptionEngine.handleException(e));
        }
        // Unregistering here releases EventBus's hold on this observer once the request has
        // failed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onComplete() {
        if (mHttpListener != null) {
            mHttpListener.onComplete();
        }
        // Same release for a normal finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on an EventBus background thread, since no view is touched; it matches only when
     * the stored tag is non-null, non-empty and equal to the posted one.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.BACKGROUND)
    public void cancel(RequestTag requestTag) {
        LogUtils.d("cancel|" + (requestTag == null ? null : requestTag.getTag()) + "|"
                + (mRequestTag == null ? null : mRequestTag.getTag()));
        if (requestTag != null) {
            if (mRequestTag != null && !mRequestTag.isEmpty() && requestTag.getTag().equals(mRequestTag.getTag())) {
                // After dispose the stream emits no terminal event, so unregistering here is the
                // only release from EventBus.
                disposable.dispose();
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                LogUtils.d("取消请求|" + mRequestTag.getTag());
            }
        }
    }

}
