/*
 * Sends a multipart upload through ApiService and hands the raw ResponseBody to a listener.
 * request(Type) ignores its type argument and turns each parameter into a text part. It returns an
 * Observable that subscribes and observes on the IO scheduler with a retry policy.
 * request(listener) subscribes to that stream with an unbound or owner-aware observer, chosen by
 * mCancelBindLife.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UploadRequest extends BaseRequest {
    /**
     * Part map built from mParams on each request. Because it is a field, keys written by an
     * earlier call on the same instance stay in it.
     */
    private Map<String, RequestBody> mUploadRequest = new HashMap<>();

    public UploadRequest(Context context, ApiService apiService) {
        super(context, apiService);
        // Starts empty, so without added entries request takes the parts-only overload.
        mParams = new HashMap<>();
    }

    @Override
    public Observable<ResponseBody> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }

        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }

        if (mParams != null && mParams.size() > 0) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                // Every value becomes text via String.valueOf, labelled with the JSON media type.
                // For example, 42 becomes the part body 42, and a null value becomes the text
                // null.
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, String.valueOf(entry.getValue()));
                mUploadRequest.put(entry.getKey(), body);
            }

            // Both subscribeOn and observeOn use the IO scheduler, so the retry handling stays off
            // the main thread. Main-thread delivery is added later, in request(listener).
            return mApiService.upload(mUrl, mHeaders, mUploadRequest, mMultipartBodyParts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .retryWhen(new MapRetryFunction());
        } else {
            // With no parameters, only the file parts are sent.
            if (mParams == null || mParams.size() == 0) {
                return mApiService.upload(mUrl, mHeaders, mMultipartBodyParts)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .retryWhen(new MapRetryFunction());
            }
        }

        throw new IllegalArgumentException("未设置上传参数");
    }

    @Override
    public <T> void request(HttpResponseListener<T> listener) {
        RequestTag requestTag = RequestTag.empty();
        if(mHeaders != null && mHeaders.containsKey("request_tag")) {
            requestTag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // observeOn moves delivery to the main thread, so listener callbacks run on the UI thread.
        // The listener gets the raw ResponseBody, whatever its type argument.
        Observable<T> observable = (Observable) request(GenericTypeUtils.getFirstGenericType(listener));
        // Neither branch wraps the stream in an AutoDispose converter. The bound branch only hands
        // the owner to ResponseObserver.
        if(mCancelBindLife) {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnbindResponseObserver<T>(requestTag, listener));
        } else {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading,mLoadingView,
                            mCancelable, requestTag,listener));
        }
    }
}
