/*
 * Sends an HTTP GET built from the BaseRequest settings; parameters go to ApiService.get as a map,
 * and the body, multipart parts and JSON flag are not read. request(listener) gets the response
 * type from the listener's generic argument and calls request(Type). It then subscribes either
 * unbound or bound to the owner's lifecycle with the loading options.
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
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GetRequest extends BaseRequest {

    public GetRequest(Context context, ApiService apiService) {
        super(context, apiService);
        // Starts as an empty map; HttpServiceBase may replace it with the caller's map, null included.
        mParams = new HashMap<>();
    }


    @Override
    public <T> Observable<T> request(Type genericType) throws IllegalArgumentException {
        if (null == mUrl) {
            throw new IllegalArgumentException("未设置url");
        }
        // Skipped when binding is cancelled, since owner is then never used.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        Observable<T> observable = null;
        // A null map and an empty map both take the headers-only call, e.g. after
        // setRequestParams(null) or with the constructor's empty map.
        if (mParams == null || mParams.size() == 0) {
            observable = mApiService.get(mUrl, mHeaders).compose(RequestTransformerUtils.<T>transformerDown(genericType));
        } else {
            observable = mApiService.get(mUrl, mHeaders, mParams).compose(RequestTransformerUtils.<T>transformerDown(genericType));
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
            // Disposes the subscription at the owner's ON_DESTROY, so the listener is not called
            // after it.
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
