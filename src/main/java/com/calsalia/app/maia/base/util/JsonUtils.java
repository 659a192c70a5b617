/*
 * Keeps its own lazily built Gson, separate from GsonUtils', with custom adapters for String, the
 * numeric types and booleans, lenient parsing and the same date pattern. HTML escaping stays at
 * Gson's default. Each method goes through the instrumentation wrapper with that instance, and
 * unlike GsonUtils no exception is caught, so malformed input reaches the caller.
 */
package com.calsalia.app.maia.base.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalia.app.maia.base.common.gson.BooleanGsonAdapter;
import com.calsalia.app.maia.base.common.gson.DoubleGsonAdapter;
import com.calsalia.app.maia.base.common.gson.FloatGsonAdapter;
import com.calsalia.app.maia.base.common.gson.IntGsonAdapter;
import com.calsalia.app.maia.base.common.gson.LongGsonAdapter;
import com.calsalia.app.maia.base.common.gson.ShortGsonAdapter;
import com.calsalia.app.maia.base.common.gson.StringGsonAdapter;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    private static @Nullable Gson gson = null;

    public static Gson getGson() {
        if (null == gson) {
            // registerTypeAdapter matches by exact type, so each primitive and its wrapper class
            // are registered separately; short and Short, for example, each get a
            // ShortGsonAdapter.
            gson = new GsonBuilder().registerTypeAdapter(String.class, new StringGsonAdapter())
                    .registerTypeAdapter(int.class, new IntGsonAdapter())
                    .registerTypeAdapter(Integer.class, new IntGsonAdapter())
                    .registerTypeAdapter(Long.class, new LongGsonAdapter())
                    .registerTypeAdapter(long.class, new LongGsonAdapter())
                    .registerTypeAdapter(Double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(Float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(Short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanGsonAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanGsonAdapter())
                    .setLenient().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        }
        return gson;
    }

    /**
     * The adapters from getGson apply both to a top-level value and to fields of those types
     * inside the target class.
     */
    public static <T> T fromJson(@Nullable String json, Class<T> typeOfT) {
        Gson builder = getGson();
        return !(builder instanceof Gson) ? builder.fromJson(json, typeOfT) :
                (T)NBSGsonInstrumentation.fromJson((Gson)builder, json, typeOfT);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(@Nullable String json, Type type) {
        Gson builder = getGson();
        return !(builder instanceof Gson) ? builder.fromJson(json, type) :
                (T)NBSGsonInstrumentation.fromJson((Gson)builder, json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonArray(String jsonArray, Type type) {
        Gson builder = getGson();
        return (List<T>)(!(builder instanceof Gson) ? builder.fromJson(jsonArray, type) :
                NBSGsonInstrumentation.fromJson((Gson)builder, jsonArray, type));
    }

    public static <T> String toJson(@Nullable T src) {
        Gson builder = getGson();
        return !(builder instanceof Gson) ? builder.toJson(src) : NBSGsonInstrumentation.toJson((Gson)builder, src);
    }
}
