/*
 * Callback contract for one request: start with its Disposable, success, failure, completion.
 */
package com.calsalia.app.maia.network.biz.response;

import io.reactivex.disposables.Disposable;

public interface CallBack<T> {
    void onBefore(Disposable disposable);

    void onSucceed(T result);

    void onFailed(Exception e);

    void onComplete();
}
