/*
 * Turns a raw OkHttp body into an object of the Type fixed at construction, and falls back to the
 * body text when Gson parsing throws.
 */
package com.calsalia.app.maia.network.biz.func;

import android.text.TextUtils;

import com.calsalia.app.maia.network.util.GsonUtils;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 普通响应的map
 * 获取字符串调用string()方法后OkHttp就会自动关闭响应
 *
 */
public class MapNormalFunction<T> implements Function<ResponseBody, T> {

    private Type mType;

    public MapNormalFunction(Type type) {
        mType = type;
    }

    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        Object data;
        // The text is read once here, because string() consumes the body and it cannot be read
        // again below.
        String json = responseBody.string();
        try {
            data = GsonUtils.fromJson(json, mType);
        } catch (Exception e) {
            // On a parse failure, empty or null text becomes "" and any other text is returned as
            // the raw string, so the cast result may be a String rather than T.
            if (TextUtils.isEmpty(json)) {
                data = "";
            } else {
                data = json;
            }
        } finally {
            // Runs after both the parsed and the fallback path.
            responseBody.close();
        }
        return (T) data;
    }
}
