/*
 * Forwards an RxJava request's events to an HttpResponseListener, shows an optional loading view,
 * and allows the request to be cancelled by tag through EventBus. The constructor builds the
 * loading view only when the lifecycle owner is an AppCompatActivity that is not finishing and
 * loading was requested. onSubscribe stores the Disposable, shows the view and registers with
 * EventBus. onError, onComplete or a matching cancel event then dismiss the view and unregister.
 * cancel is reachable only after onSubscribe has registered, so the Disposable is set by then.
 */
package com.calsalia.app.maia.network.biz.observer;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;
import com.calsalia.app.maia.network.ui.CommonLoadingView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带生命周期的Observer,方便在activity或fragment的生命周期过程中，取消请求
 */
public class ResponseObserver<T> implements Observer<T> {

    /**
     * Gates both showing and dismissing, so when it is false the view is never shown.
     */
    private boolean mShowLoading;
    private boolean mCancelable;
    private View mLoadingView;
    private HttpResponseListener<T> mHttpListener;
    private RequestTag mRequestTag;
    /**
     * Stays null unless the constructor built it; show and dismiss then do nothing.
     */
    private CommonLoadingView mCommonLoadingView;

    /**
     * Set in onSubscribe and disposed by cancel to stop the upstream request.
     */
    private Disposable disposable;

    public ResponseObserver(LifecycleOwner lifecycleOwner, boolean showLoading, View loadingView, boolean cancelable,
                            RequestTag requestTag, HttpResponseListener<T> httpResponseListener) {
        mShowLoading = showLoading;
        mLoadingView = loadingView;
        mCancelable = cancelable;
        mRequestTag = requestTag;
        mHttpListener = httpResponseListener;
        // A Fragment or any other owner gets no loading view, and the owner is not kept after this
        // check.
        if (lifecycleOwner instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) lifecycleOwner;
            if (mShowLoading && !activity.isFinishing()) {
                createLoadingView(activity);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (mHttpListener != null) {
            // The listener receives the Disposable, so the caller can also cancel directly.
            mHttpListener.onStart(d);
        }
        showLoadingView();
        // EventBus throws when a subscriber registers twice, so the check guards against a
        // repeated onSubscribe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onNext(T data) {
        LogUtils.d("rxjava thread: " + Thread.currentThread().getName());
        if (mHttpListener != null) {
            try {
                // An exception from onSucceed is routed to onError, so the caller sees it through
                // onFailed; upstream may still call onComplete afterwards.
                mHttpListener.onSucceed(data);
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(e);
        dismissLoadingView();
        if (mHttpListener != null) {
            // The raw Throwable passes through ExceptionEngine.handleException before it reaches
            // the listener.
            mHttpListener.onFailed(ExceptionEngine.handleException(e));
        }
        // Unregistering on the terminal event stops this observer from receiving later RequestTag
        // posts and releases EventBus's hold on it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onComplete() {
        dismissLoadingView();
        if (mHttpListener != null) {
            mHttpListener.onComplete();
        }
        // Same release as in onError, for a normal finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. It disposes only when the stored tag is non-empty and
     * its value equals the posted tag's, so untagged requests cannot be cancelled this way.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void cancel(RequestTag requestTag) {
        LogUtils.d("cancel|" + (requestTag != null ? requestTag.getTag() : null) + "|" + (mRequestTag != null ? mRequestTag.getTag() : null));
        if (requestTag != null) {
            // Every registered observer receives each posted RequestTag, so posting tag "list"
            // disposes every in-flight observer stored with "list" and leaves the rest running.
            if (mRequestTag != null && !mRequestTag.isEmpty() && requestTag.getTag().equals(mRequestTag.getTag())) {
                // After dispose, neither onError nor onComplete runs, so dismissing the view and
                // unregistering must happen here.
                disposable.dispose();
                dismissLoadingView();
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                LogUtils.d("取消请求|" + mRequestTag.getTag());

            }
        }
    }

    private void createLoadingView(Context ctx) {
        // Built at most once per observer; the cancelable flag and the custom view come from the
        // constructor.
        if (mCommonLoadingView == null) {
            mCommonLoadingView = new CommonLoadingView.Builder()
                    .setCancelable(mCancelable)
                    .setView(mLoadingView)
                    .setContext(ctx)
                    .build();
        }
    }

    private void showLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        if (mCommonLoadingView != null && mShowLoading) {
            // The isShowing check keeps a repeated call from showing the view twice.
            if (!mCommonLoadingView.isShowing()) {
                mCommonLoadingView.show();
            }
        }
    }

    private void dismissLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        if (mCommonLoadingView != null && mShowLoading) {
            // Dismisses only a view that is showing, so a second terminal path does nothing.
            if (mCommonLoadingView.isShowing()) {
                mCommonLoadingView.dismiss();
            }
        }
    }

}
