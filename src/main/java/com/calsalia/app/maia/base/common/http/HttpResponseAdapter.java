/*
 * No-op implementation of every HttpResponseListener callback, so a subclass overrides only what
 * it needs, without the logging HttpResponse does.
 */
package com.calsalia.app.maia.base.common.http;

import io.reactivex.disposables.Disposable;

public class HttpResponseAdapter<T> implements HttpResponseListener<T> {
    @Override
    public void onStart(Disposable ds) {

    }

    @Override
    public void onSucceed(T data) {

    }

    @Override
    public void onFailed(Exception e) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onProgress(ProgressEvent event) {

    }
}
