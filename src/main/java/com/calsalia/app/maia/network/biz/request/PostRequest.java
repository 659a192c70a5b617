/*
 * Sends an HTTP POST built from the BaseRequest settings and returns the parsed result as an
 * Observable or to an HttpResponseListener. request(Type) checks URL and binding, picks an
 * ApiService.post overload from the map and body, and composes the transformer for the type.
 * request(listener) takes the type from the listener's generic argument, calls request(Type) and
 * subscribes unbound or lifecycle-bound.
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

public class PostRequest extends BaseRequest {

    public PostRequest(Context context, ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (null == mUrl) {
            throw new IllegalArgumentException("未设置url");
        }
        // Skipped when binding is cancelled, since owner is then never used.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        Observable<T> observable = null;
        // Example: no map ever set posts headers only; an empty map sends {}; addRequestParam("a",
        // 1) with the JSON flag on sends {"a":1} as MEDIA_TYPE_JSON, and with it off passes the
        // map as-is; a body wins over any map.
        if (mParams == null && mRequestBody == null) {
            observable = mApiService.post(mUrl, mHeaders).compose(RequestTransformerUtils.transformerDown(type));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            RequestBody paramsBody = RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams));
            observable = mApiService.post(mUrl, mHeaders, paramsBody).compose(RequestTransformerUtils.transformerDown(type));
        } else if (mRequestBody != null) {
            observable = mApiService.post(mUrl, mHeaders, mRequestBody).compose(RequestTransformerUtils.transformerDown(type));
        } else {
            //判断是否以json方式传递请求参数
            if (mRequestParamsFormatJson && mParams.size() > 0) {
                RequestBody paramsBody = RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams));
                observable = mApiService.post(mUrl, mHeaders, paramsBody).compose(RequestTransformerUtils.transformerDown(type));
            } else {
                observable = mApiService.post(mUrl, mHeaders, mParams).compose(RequestTransformerUtils.transformerDown(type));
            }
        }
        return observable;
    }

    @Override
    public <T> void request(HttpResponseListener<T> listener) {
        //请求头中有request_tag时以其值创建请求tag
        RequestTag tag = null;
        // Falls back to the empty tag unless headers hold request_tag; a non-String value there
        // makes the cast throw.
        tag = RequestTag.empty();
        if (mHeaders != null && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        Type type = GenericTypeUtils.getFirstGenericType(listener);

        Observable<T> observable = request(type);

        // UnbindResponseObserver gets only the tag and listener; errors are logged by message
        // first.
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage());
                }
            })
                    .subscribe(new UnbindResponseObserver(tag, listener));
        } else {
            AutoDisposeConverter<T> autoDisposeConverter = autoDisposable(owner);
            // Here the consumer does nothing, so errors reach ResponseObserver without being
            // logged at this point.
            Observable<T> tObservable = observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });

            tObservable.as(autoDisposeConverter)
                    .subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading, mLoadingView, mCancelable, tag, listener));
        }
    }
}
