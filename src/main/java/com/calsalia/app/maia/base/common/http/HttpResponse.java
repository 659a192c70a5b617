/*
 * Logging implementation of every HttpResponseListener callback, writing each event through
 * LogUtils.
 */
package com.calsalia.app.maia.base.common.http;

import com.calsalia.app.maia.base.util.LogUtils;

import io.reactivex.disposables.Disposable;

public class HttpResponse<T> implements HttpResponseListener<T> {

    @Override
    public void onStart(Disposable ds) {
        LogUtils.d("onStart|" + ds.isDisposed());
    }

    @Override
    public void onSucceed(T data) {
        // Calls getClass() on data, so a null result throws here.
        LogUtils.d("onSucceed|" + data.getClass().getName());
    }

    @Override
    public void onFailed(Exception e) {
        // Logs the message and the exception itself at error level.
        LogUtils.e(e.getMessage(),e);
    }

    @Override
    public void onComplete() {
        LogUtils.d("onComplete");
    }

    @Override
    public void onProgress(ProgressEvent progress) {
        LogUtils.d("onProgress|" + progress.progress + "|" + progress.total + "|" + progress.done);
    }
}
