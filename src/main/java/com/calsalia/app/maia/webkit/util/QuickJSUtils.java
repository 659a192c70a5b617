/*
 * Thin wrappers over a QuickJS JSContext that expose Java objects, read and write globals, and run
 * scripts, logging exceptions instead of throwing them.
 */
package com.calsalia.app.maia.webkit.util;

import com.calsalia.app.maia.base.util.LogUtils;
import com.quickjs.JSContext;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

public final class QuickJSUtils {

    /**
     * js暴露的Java类
     *
     * @param methodName js方法名
     * @param methodObj  暴露Java对象
     */
    public static void addJavascriptInterface(JSContext jsContext, String methodName, Object methodObj) {
        // The wrapper takes the name before the object, while the context call takes them the
        // other way round.
        jsContext.addJavascriptInterface(methodObj, methodName);
    }

    public static void setJSProperty(JSContext jsContext, String key, String value) {
        jsContext.set(key, value);
    }

    public static void setJSStringProperty(JSContext jsContext, String key, String value) {
        setJSProperty(jsContext, key, value);
    }

    /**
     * Tries the value as a string first; if that gives null, the same key is read as an object and
     * its toString result is returned.
     */
    public static String getJSStringProperty(JSContext jsContext, String key) {
        String text = jsContext.getString(key);
        if (text != null) {
            return text;
        }
        JSValue value = getJSProperty(jsContext, key);
        // Any other value that is not a JSObject yields null.
        if (!(value instanceof JSObject)) {
            return null;
        }
        return value.toString();
    }

    public static JSValue getJSProperty(JSContext jsContext, String key) {
        return jsContext.getObject(key);
    }

    /**
     * 执行脚本
     */
    public static void evaluateJsScript(JSContext context, String scriptName, String script) {
        try {
            LogUtils.d(script);
            if (null != context) {
                context.executeVoidScript(script, scriptName + ".js");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Returns an empty string when the script throws; the context is not null-checked here, so a
     * null context also ends in the catch and yields an empty string.
     */
    public static String evaluateStringJsScript(JSContext context, String scriptName, String script) {
        String value = "";
        try {
            LogUtils.e(script);
            value = context.executeStringScript(script, scriptName + ".js");
        } catch (Exception e) {
            value = "";
            LogUtils.e(e);
        }
        return value;
    }
}
