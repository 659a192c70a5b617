/*
 * Holds one lazily built Gson that is lenient, uses a fixed date pattern with a numeric zone
 * offset and leaves HTML characters unescaped. Parsing and serialization go through the
 * instrumentation wrapper with that instance. The fromJson variants turn any failure into null,
 * while toJson lets exceptions propagate.
 */
package com.calsalia.app.maia.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;

public class GsonUtils {
    private static Gson gson = null;

    public static <T> T fromJson(String json, Type typeOfT) {
        T t = null;
        try {
            Gson builder = getGson();

            t = (T)(!(builder instanceof Gson) ? builder.fromJson(json, typeOfT) : NBSGsonInstrumentation.fromJson((Gson)builder, json, typeOfT));
        } catch (Exception e) {
            // 解析失败时返回null
        }

        return t;
    }

    public static <T> T fromJson(String json, Class<T> typeOfT) {
        T t = null;

        try {
            Gson builder = getGson();
            t = (T)(!(builder instanceof Gson) ? builder.fromJson(json, typeOfT) : NBSGsonInstrumentation.fromJson((Gson)builder, json, typeOfT));
        } catch (Exception e) {
            // 解析失败时返回null
        }

        return t;
    }

    public static <T> String toJson(Object src) {
        Gson builder = getGson();
        return !(builder instanceof Gson) ? builder.toJson(src) : NBSGsonInstrumentation.toJson((Gson)builder, src);
    }

    /**
     * Replaces the shared instance for all later calls; passing null makes the next getGson
     * rebuild the default.
     */
    public static void setGson(Gson gson) {
        GsonUtils.gson = gson;
    }

    public static Gson getGson() {
        if (null == gson) {
            GsonBuilder builder = new GsonBuilder();
            builder.setLenient();
            gson = builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").disableHtmlEscaping().create();
        }
        return gson;
    }
}
