/*
 * Sends an HTTP DELETE built from the BaseRequest settings and returns the parsed result as an
 * Observable or to an HttpResponseListener. request(Type) checks the URL and lifecycle binding. It
 * picks an ApiService.delete overload from the state of the map and body, then composes the
 * response transformer for the type. request(listener) gets that type from the listener, calls
 * request(Type) and subscribes either unbound or bound to the owner.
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

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

import okhttp3.RequestBody;

public class DeleteRequest extends BaseRequest {


    public DeleteRequest(Context context, ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type genericType) throws IllegalArgumentException {
        if (null == mUrl) {
            throw new IllegalArgumentException("未设置url");
        }
        // Skipped when binding is cancelled, because owner is then never used.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        Observable<T> observable = null;
        // Case choice by example: no map ever set and no body gives a bare DELETE; an empty map
        // sends the JSON body {}; a body wins over any map; a non-empty map is sent as JSON or as
        // a map depending on mRequestParamsFormatJson.
        if (mParams == null && mRequestBody == null) {
            observable = mApiService.delete(mUrl, mHeaders).compose(RequestTransformerUtils.transformerDown(genericType));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            RequestBody paramsBody = RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams));
            observable = mApiService.delete(mUrl, mHeaders, paramsBody).compose(RequestTransformerUtils.transformerDown(genericType));
        } else if (mRequestBody != null) {
            observable = mApiService.delete(mUrl, mHeaders, mRequestBody).compose(RequestTransformerUtils.transformerDown(genericType));
        } else {
            //判断是否以json方式传递请求参数
            if (mRequestParamsFormatJson && mParams.size() > 0) {
                RequestBody paramsBody = RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams));
                observable = mApiService.delete(mUrl, mHeaders, paramsBody).compose(RequestTransformerUtils.transformerDown(genericType));
            } else {
                observable = mApiService.delete(mUrl, mHeaders, mParams).compose(RequestTransformerUtils.transformerDown(genericType));
            }
        }

        return observable;
    }

    @Override
    public <T> void request(HttpResponseListener<T> listener) {
        //请求头中有request_tag时以其值创建请求tag
        RequestTag tag = null;
        // Falls back to the empty tag unless headers hold request_tag; a value that is not a
        // String makes the cast throw ClassCastException.
        tag = RequestTag.empty();
        if (mHeaders != null && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // The type to parse into comes from the listener's first generic type argument.
        Type type = GenericTypeUtils.getFirstGenericType(listener);

        Observable<T> observable = request(type);

        // UnbindResponseObserver gets only the tag and listener, not the loading options; errors
        // are logged and then passed on to it.
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage());
                }
            })
                    .subscribe(new UnbindResponseObserver(tag, listener));
        } else {
            // The converter disposes the subscription at the owner's ON_DESTROY; ResponseObserver
            // gets the loading options set on the builder.
            AutoDisposeConverter<T> autoDisposeConverter = autoDisposable(owner);
            Observable<T> tObservable = observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage(), throwable);
                }
            });

            tObservable.as(autoDisposeConverter)
                    .subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading, mLoadingView, mCancelable, tag, listener));
        }
    }
}
