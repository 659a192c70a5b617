/*
 * Sends a PUT call through ApiService, building the body from an explicit RequestBody, the
 * parameter map, or nothing. request(Type) checks the builder state and returns an Observable
 * already passed through transformerDown for the target type. request(listener) takes that type
 * from the listener's generic argument, subscribes, and routes results to an observer. Whether the
 * stream is tied to a LifecycleOwner depends on mCancelBindLife.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

import okhttp3.RequestBody;

public class PutRequest extends BaseRequest {
    public PutRequest(Context context, ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }

        // An owner is required only for lifecycle-bound calls, and these checks throw before
        // anything is subscribed.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }

        if (mParams == null && mRequestBody == null) {
            return mApiService.put(mUrl, mHeaders)
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            return mApiService.put(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else {
            // An explicit RequestBody takes priority, so any map set alongside it is ignored.
            if (mRequestBody != null) {
                return mApiService.put(mUrl, mHeaders, mRequestBody)
                        .compose(RequestTransformerUtils.transformerDown(type));
            }

            // Reaching here means mRequestBody is null and mParams is non-null with at least one
            // entry. The JSON flag then picks between a serialized JSON body and the map overload
            // of put.
            if(mRequestParamsFormatJson && mParams.size() > 0) {
                return mApiService.put(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON,GsonUtils.toJson(mParams)))
                        .compose(RequestTransformerUtils.transformerDown(type));
            }

            return mApiService.put(mUrl, mHeaders, mParams)
                    .compose(RequestTransformerUtils.transformerDown(type));
        }
    }

    @Override
    public <T> void request(HttpResponseListener<T> listener) {
        // The tag is read from a request_tag header value cast to String. Without that header, an
        // empty tag is used.
        RequestTag requestTag = RequestTag.empty();
        if(mHeaders != null && mHeaders.containsKey("request_tag")) {
            requestTag = RequestTag.create((String) mHeaders.get("request_tag"));
        }

        Observable<T> observable = (Observable<T>) request(GenericTypeUtils.getFirstGenericType(listener));
        // Unbound calls run regardless of any lifecycle. doOnError only logs, so the error still
        // reaches the observer.
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage());
                }
            })
                    .subscribe(new UnbindResponseObserver<T>(requestTag,listener));
        } else {
            // The AutoDispose converter disposes the subscription along with the owner's
            // lifecycle. Because the converter is raw, the result of as() must be cast to
            // ObservableSubscribeProxy.
            AutoDisposeConverter converter = autoDisposable(owner);
            ((ObservableSubscribeProxy)
                observable.doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable.getMessage(),throwable);
                            }
                        })
                        .as(converter)).subscribe(new ResponseObserver<>(owner,mShowDefaultLoading, mLoadingView,
                    mCancelable,requestTag,listener));
        }
    }
}
