/*
 * Adapts an HttpResponseListener to CallBack, forwarding each event one to one, with onBefore
 * mapped to the listener's onStart.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import io.reactivex.disposables.Disposable;

public class HttpCallBackAdapter<T> implements CallBack<T> {
    /**
     * May be null, in which case every callback does nothing.
     */
    private HttpResponseListener<T> callBack;

    private HttpCallBackAdapter(HttpResponseListener<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onBefore(Disposable disposable) {
        if(callBack != null) {
            callBack.onStart(disposable);
        }
    }

    @Override
    public void onSucceed(T result) {
        if(callBack != null) {
            callBack.onSucceed(result);
        }
    }

    @Override
    public void onFailed(Exception e) {
        if(callBack != null) {
            callBack.onFailed(e);
        }
    }

    @Override
    public void onComplete() {
        if(callBack != null) {
            callBack.onComplete();
        }

    }

    /**
     * The only way to build one, since the constructor is private. It returns the raw type, so
     * assigning it to HttpCallBackAdapter<T> is unchecked.
     */
    public static <T> HttpCallBackAdapter create(HttpResponseListener<T> callback) {
        return new HttpCallBackAdapter<T>(callback);
    }
}
