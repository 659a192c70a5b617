/*
 * Supplies reusable Rx transformers that add threading, retry and response mapping to Retrofit
 * observables in a single compose call. The typed variant parses a string response into T through
 * MapNormalResonseFunction and delivers results on the Android main thread. The body variants wrap
 * download or upload bodies in progress types and keep all work, subscriber callbacks included, on
 * the io scheduler. Every transformer hands retries to MapRetryFunction, but it sits before the
 * map in the typed variant and after it in the others.
 */
package com.calsalia.app.maia.network.util;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.func.MapDownFunction;
import com.calsalia.app.maia.network.biz.func.MapNormalResonseFunction;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.func.MapUpFunction;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class RequestTransformerUtils {
    public RequestTransformerUtils() {
    }

    /**
     * retryWhen comes before map, so only upstream request errors reach MapRetryFunction; an
     * exception thrown while mapping the response goes straight to the subscriber.
     */
    public static <T> ObservableTransformer<Response<String>, T> transformerDown(final Type type) {
        return new ObservableTransformer<Response<String>, T>() {
            public ObservableSource<T> apply(Observable<Response<String>> upstream) {
                return upstream.subscribeOn(Schedulers.io()).retryWhen(new MapRetryFunction()).map(new MapNormalResonseFunction<T>(type)).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Here retryWhen follows map, so an error raised inside MapDownFunction also resubscribes and
     * repeats the request. Results stay on the io scheduler, so a subscriber that updates views
     * must switch threads itself.
     */
    public static ObservableTransformer<Response<ResponseBody>, ProgressResponseBody> transformerDown(final Context ctx, final HttpProgressListener progressListener) {
        return new ObservableTransformer<Response<ResponseBody>, ProgressResponseBody>() {
            public ObservableSource<ProgressResponseBody> apply(Observable<Response<ResponseBody>> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new MapDownFunction(ctx, progressListener)).retryWhen(new MapRetryFunction());
            }
        };
    }

    /**
     * Same chain as the listener overload of transformerDown, but with a null progress listener.
     */
    public static ObservableTransformer<Response<ResponseBody>, ProgressResponseBody> transformer(final Context ctx) {
        return new ObservableTransformer<Response<ResponseBody>, ProgressResponseBody>() {
            public ObservableSource<ProgressResponseBody> apply(Observable<Response<ResponseBody>> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new MapDownFunction(ctx, (HttpProgressListener)null)).retryWhen(new MapRetryFunction());
            }
        };
    }

    /**
     * Wraps an outgoing RequestBody into a ProgressRequestBody on the io scheduler with no
     * listener; errors thrown in that wrapping step are also handed to MapRetryFunction.
     */
    public static ObservableTransformer<RequestBody, ProgressRequestBody> transformerUp(final Context ctx) {
        return new ObservableTransformer<RequestBody, ProgressRequestBody>() {
            public ObservableSource<ProgressRequestBody> apply(Observable<RequestBody> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new MapUpFunction(ctx, (HttpProgressListener)null)).retryWhen(new MapRetryFunction());
            }
        };
    }
}
