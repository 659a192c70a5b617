/*
 * Converts any request failure into a ResponseException that carries a string code and a
 * user-facing message, with the original throwable kept as the cause. The codes run "0" to "5":
 * for example, a SocketTimeoutException gives "5" and a Gson syntax error gives "1". Callers can
 * then handle one exception type whatever the underlying library threw.
 */
package com.calsalia.app.maia.network.common.exception;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.LogUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionEngine {

    /**
     * The checks are instanceof tests taken in order, so the first matching branch decides the
     * code. A new subtype placed after a broader type it extends would never be reached.
     */
    public static ResponseException handleException(Throwable throwable) {
        if (throwable instanceof UnknownHostException) {
            return new ResponseException("4", "当前网络不可用，请检查网络设置", throwable);
        } else if (throwable instanceof HttpException) {
            return new ResponseException("0", "http请求异常", throwable);
        } else if (throwable instanceof ConnectException) {
            return new ResponseException("2", "网络连接异常", throwable);
        } else if (throwable instanceof SocketTimeoutException) {
            return new ResponseException("5", "网络连接超时", throwable);
        } else if (throwable instanceof JsonParseException
            || throwable instanceof JSONException
            || throwable instanceof JsonSyntaxException
            || throwable instanceof ParseException
            || throwable instanceof MalformedJsonException) {
            return new ResponseException("1", "数据解析异常", throwable);
        } else if (throwable instanceof ResponseException) {
            // A throwable that is already a ResponseException passes through unchanged, so the
            // code and message it already carries are kept rather than overwritten.
            return (ResponseException) throwable;
        } else {
            // Only unmatched throwables are logged; the mapped cases return without logging. A
            // throwable with no message logs as "netError|null".
            LogUtils.e("netError|" + throwable.getLocalizedMessage());
            return new ResponseException("3", "未知的异常", throwable);
        }
    }

}
