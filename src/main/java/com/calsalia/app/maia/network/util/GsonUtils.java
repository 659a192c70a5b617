/*
 * Keeps one lazily created Gson for the whole process and routes JSON parsing and serialisation
 * through it. getGson builds the instance on first use with lenient parsing, a fixed date pattern,
 * no HTML escaping, and custom adapters for String and for both primitive and boxed number and
 * boolean types. setGson replaces the instance, and passing null makes the next getGson call
 * rebuild the default. The fromJson overloads turn any exception into a null return, so a null
 * result cannot be told apart from a failed parse.
 */
package com.calsalia.app.maia.network.util;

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

public class GsonUtils {
  private static Gson gson = null;

  public GsonUtils() {
  }

  static public <T> T fromJson(String json, Type typeOfT) {
    try {
      Gson g = GsonUtils.getGson();
      // getGson never returns null, so this instanceof test holds and parsing runs through
      // NBSGsonInstrumentation with the shared instance.
      return g instanceof Gson?NBSGsonInstrumentation.fromJson((Gson)g, json, typeOfT):g.fromJson(json, typeOfT);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Use this class-token overload for non-generic targets; a generic target such as List<User>
   * needs the Type overload to keep its element type.
   */
  static public <T> T fromJson(String json, Class<T> classOfT) {
    try {
      Gson g = GsonUtils.getGson();
      return g instanceof Gson?NBSGsonInstrumentation.fromJson((Gson)g, json, classOfT):g.fromJson(json, classOfT);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Unlike fromJson, this does not catch exceptions thrown during serialisation, so they reach the
   * caller.
   */
  static public <T> String toJson(Object t) {
    Gson g = GsonUtils.getGson();
    return g instanceof Gson?NBSGsonInstrumentation.toJson((Gson)g, t):GsonUtils.getGson().toJson(t);
  }

  public static void setGson(Gson gson) {
    GsonUtils.gson = gson;
  }

  /**
   * Each adapter is registered under both the primitive TYPE and the boxed class, because Gson
   * looks these up separately; an int field and an Integer field each need their own entry.
   */
  public static Gson getGson() {
    if(gson == null) {
      gson = (new GsonBuilder()).registerTypeAdapter(String.class, new StringGsonAdapter()).registerTypeAdapter(Integer.TYPE, new IntGsonAdapter()).registerTypeAdapter(Integer.class, new IntGsonAdapter()).registerTypeAdapter(Long.class, new LongGsonAdapter()).registerTypeAdapter(Long.TYPE, new LongGsonAdapter()).registerTypeAdapter(Double.class, new DoubleGsonAdapter()).registerTypeAdapter(Double.TYPE, new DoubleGsonAdapter()).registerTypeAdapter(Float.TYPE, new FloatGsonAdapter()).registerTypeAdapter(Float.class, new FloatGsonAdapter()).registerTypeAdapter(Short.TYPE, new ShortGsonAdapter()).registerTypeAdapter(Short.class, new ShortGsonAdapter()).registerTypeAdapter(Boolean.TYPE, new BooleanGsonAdapter()).registerTypeAdapter(Boolean.class, new BooleanGsonAdapter()).setLenient().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ").disableHtmlEscaping().create();
    }

    return gson;
  }
}
