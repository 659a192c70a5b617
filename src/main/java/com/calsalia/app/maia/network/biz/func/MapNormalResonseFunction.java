/*
 * Converts a Retrofit response whose body is already a String into the Type fixed at construction,
 * and copies the HTTP headers onto the result when the result can hold them. apply rejects
 * unsuccessful responses first, then picks one of three paths by comparing the type. A plain
 * String passes through, HttpResponseBean is built by its own create method, and any other type
 * goes through Gson. Both non-String paths hand the result to processHeader, which uses
 * parseHeaders to build a name-to-value map.
 */
package com.calsalia.app.maia.network.biz.func;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.http.HttpResponseBean;
import com.calsalia.app.maia.base.common.http.HttpResponseHeaderBean;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.util.GsonUtils;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

import retrofit2.Response;

/**
 * 普通响应的map
 */
public class MapNormalResonseFunction<T> implements Function<Response<String>, T> {

    private Type mType;

    public MapNormalResonseFunction(Type type) {
        mType = type;
    }

    @Override
    public T apply(Response<String> response) throws Exception {
        LogUtils.d("rxjava thread: " + Thread.currentThread().getName());
        // isSuccessful covers codes 200 to 299; a 404, for example, becomes a ResponseException
        // with code "404" and the status message before the body is touched.
        if (!response.isSuccessful()) {
            throw new ResponseException(String.valueOf(response.code()), response.message());
        }
        Object object;
        // equals on Type matches the exact class only, so a subclass or a parameterized type takes
        // the Gson branch.
        if (mType.equals(String.class)) {
            object = response.body();
        } else if (mType.equals(HttpResponseBean.class)) {
            object = HttpResponseBean.create(response.body());
            processHeader(response, object);
        } else {
            object = GsonUtils.fromJson(response.body(), mType);
            processHeader(response, object);
        }
        return (T) object;
    }

    private void processHeader(Response<String> response, Object object) {
        LogUtils.d(JsonUtils.toJson(object));
        // Only header beans and Map results receive headers; a Map gets them under the key
        // "headers", replacing any parsed field of that name.
        if (object instanceof HttpResponseHeaderBean) {
            ((HttpResponseHeaderBean) object).setHeaders(parseHeaders(response));
        } else if (object instanceof Map) {
            ((Map)object).put("headers", parseHeaders(response));
        }
    }

    private Map<String, String> parseHeaders(Response<String> response) {
        Map<String, String> headers = new ArrayMap<>();
        Headers responseHeaders = response.headers();
        if (responseHeaders != null && responseHeaders.size() > 0) {
            Set<String> headerNames = responseHeaders.names();
            for (String name : headerNames) {
                // Headers.get returns the last value for a name, so a header sent twice keeps only
                // one entry here.
                headers.put(name, responseHeaders.get(name));
            }
        }
        return headers;
    }
}
