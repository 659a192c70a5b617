/*
 * Runs Gson conversions between JSON text and objects on the RxJava io scheduler and hands each
 * result to a callback on the Android main thread. Every converter builds a one-shot Flowable,
 * applies flowableToMain, and subscribes at once, returning the Disposable so the caller can
 * cancel delivery. Failures reach the callback only when it is a DataCallBack, and they are also
 * logged. doBackGround also lets a caller hook write to the emitter before the parse.
 */
package com.calsalia.app.maia.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

/**
 * 一个涉及到RxJava2的一些工具类。
 */

public class RxUtils {

    /**
     * 实现线程的调整。
     */

    public static <T> FlowableTransformer<T, T> flowableToMain() {

        // subscribeOn puts the upstream work (the parsing or serializing) on the io pool, and
        // observeOn moves emissions to the main thread, so onResult may touch views.
        return flowable -> flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 实现后台线程
     *
     * @param jsonStr   字符
     * @param cls  返回的类。
     * @description 将Json转化成Bean 并且做了主子线程之间的切换。
     */
    public static <T> Disposable jsonToBean(String jsonStr, Class<T> cls, final JsonCallBack<T> callBack) {
        // An empty string or the literal text "null" returns null without subscribing and without
        // any callback, so callers must null-check the returned Disposable.
        if ("null".equals(jsonStr) || TextUtils.isEmpty(jsonStr)) {
            return null;
        }
       return Flowable.just(jsonStr).flatMap(s -> {
                    T t = NBSGsonInstrumentation.fromJson(new Gson(), jsonStr, cls);
                    // A null parse result becomes an empty stream, so the subscriber completes
                    // with neither onResult nor onError. An exception thrown by fromJson still
                    // reaches the error consumer.
                    return t == null ? Flowable.<T>empty() : Flowable.just(t);
                })
                .filter(Objects::nonNull)
                .compose(flowableToMain())
                .subscribe(data -> {
                    if (callBack != null) callBack.onResult(data);
                }, throwable -> {
                    // A plain JsonCallBack gets no signal on failure; only the log line records
                    // it.
                    if (callBack instanceof DataCallBack) {
                        ((DataCallBack)callBack).onError(throwable);
                    }
                    LogUtils.d("jsonToBean出现问题了"+throwable.getMessage());
                });

    }

    /**
     * @description 将json转化为bean。
     */
    public static <T> Disposable json2Bean(String jsonStr, Class<T> cls, final JsonCallBack<T> callBack) {
        if ("null".equals(jsonStr) || TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return Flowable.create((FlowableOnSubscribe<T>) emitter -> {
            try {
                T bean = NBSGsonInstrumentation.fromJson(new Gson(), jsonStr, cls);
                if (bean == null) {
                    // Unlike jsonToBean, a null parse result is reported as an error whose message
                    // includes the input text.
                    emitter.onError(new Exception("解析返回了null" + jsonStr));
                } else {
                    emitter.onNext(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);

            }
            // If onError was already called, this onComplete is ignored by the create emitter,
            // because the stream has already ended.
            emitter.onComplete();
        }, BackpressureStrategy.ERROR)
                .map(data -> data).compose(flowableToMain()).subscribe(data -> {
                    if (callBack != null) callBack.onResult(data);
                }, throwable -> {
                    if (callBack instanceof DataCallBack) {
                        ((DataCallBack)callBack).onError(throwable);
                    }
                    LogUtils.d("json2Bean出现问题了"+throwable.getMessage());
                });
    }

    /**
     * @param bean 当前的Bean对象，将把它转化为Json数据。
     * @description 把Bean转化为Json。 进行RxJava 做切换
     */

    public static <T> Disposable beanToJson(final T bean, final JsonCallBack<String> callBack) {
        // A null bean returns null and no callback runs, which mirrors the empty-input guard of
        // the parsers.
        if (bean == null) return null;

        // The cast to Object selects the Object overload of toJson; serializing happens on the io
        // thread.
        return Flowable.just(bean).map(bean1 -> NBSGsonInstrumentation.toJson(new Gson(), (Object) bean1))
                .compose(flowableToMain()).subscribe(jsonStr -> {
                    if (callBack != null) callBack.onResult(jsonStr);
                }, throwable -> {
                    if (callBack instanceof DataCallBack) {
                        ((DataCallBack)callBack).onError(throwable);
                    }
                    LogUtils.d(throwable.getMessage());
                });
    }

    /**
     * @param cls     当前的Bean对象，返回时候也是Bean 对象
     * @param doRxGro 回调的接口
     * @description 将Json做后台处理。
     */
    public static <T> Disposable doBackGround(String json, final Class<T> cls, final OnBackGround doRxGro) {
        return Flowable.create((FlowableOnSubscribe<T>) emitter -> {
            // The hook runs first, on the io thread, so anything it emits arrives at doMain before
            // the parsed object. Failures here are only logged, and doMain never learns of them.
            doRxGro.doBackGround(emitter);
            try {
                T nt = NBSGsonInstrumentation.fromJson(new Gson(), json, cls);
                emitter.onNext(nt);
            } catch (Exception e) {
                emitter.onError(e);
                e.printStackTrace();
            }
            emitter.onComplete();
        }, BackpressureStrategy.ERROR)
                .compose(flowableToMain())
                .subscribe(nt -> doRxGro.doMain(nt), throwable -> LogUtils.d("doBackGround出现问题了" + throwable.getMessage()));
    }

    /**
     * The converters test for this type with instanceof to decide whether a failure is passed on,
     * so extend it to receive errors.
     */
    public abstract static class DataCallBack<T> implements JsonCallBack<T> {
        public abstract void onError(Throwable throwable);
    }

    public interface JsonCallBack<T> {
        void onResult(T data);
    }

    /**
     * doBackGround runs on the io thread with the live emitter, and doMain runs on the main thread
     * once per emitted item.
     */
    public interface OnBackGround<T> {
        void doBackGround(FlowableEmitter<T> emitter);

        void doMain(T data);
    }
}
