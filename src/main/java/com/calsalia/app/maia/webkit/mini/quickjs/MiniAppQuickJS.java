/*
 * Owns one QuickJS runtime and its context for a single mini-app key. The constructor creates
 * both, and init registers a MiniAppJsObject under the name __maia__ and then evaluates the app
 * script. The bindMiniAppLifeCycle overloads build a call such as app.events.<name>('<json>') and
 * evaluate it in the same context. Exceptions from init go to the callback, so setIMiniAppCallback
 * must come before init for them to be reported, and clean closes the context and then the
 * runtime.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import android.text.TextUtils;

import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.util.QuickJSUtils;
import com.quickjs.JSContext;
import com.quickjs.QuickJS;

/**
 * 小程序QuickJS
 */

public class MiniAppQuickJS {

    private JSContext mJSContext;
    private QuickJS mQuickJS;
    private IMiniAppCallback mIMiniAppCallback;
    private String mMiniAppKey;

    /**
     * Name passed with the MiniAppJsObject to QuickJSUtils.addJavascriptInterface.
     */
    private static final String KEY_MAIA = "__maia__";
    private static final String KEY_LEFT_BRACKET = "(";
    private static final String KEY_RIGHT_BRACKET = ")";
    private static final String KEY_SPILT = "'";
    private static final String KEY_APP_JS_EVENTS = "app.events.";

    public MiniAppQuickJS(String miniAppKey) {
        this.mMiniAppKey = miniAppKey;
        mQuickJS = QuickJS.createRuntime();
        // The context is made right away from the new runtime; getJSContext would otherwise create
        // it on first use.
        mJSContext = getJSContext();
    }

    public void init(String javaScript) {
        try {
            // Only exceptions thrown here reach mIMiniAppCallback; failures in
            // bindMiniAppLifeCycle are only logged.
            QuickJSUtils.addJavascriptInterface(getJSContext(), KEY_MAIA, new MiniAppJsObject());
            QuickJSUtils.evaluateJsScript(getJSContext(), getMiniAppKey(), javaScript);
        } catch (Exception e) {
            acceptThrowable(e);
            LogUtils.e(e);
        }
    }

    public void setIMiniAppCallback(IMiniAppCallback callback) {
        this.mIMiniAppCallback = callback;
    }

    /**
     * 进入小程序的参数
     *
     * @param lifeCycle             生命周期
     * @param miniAppArgument       小程序参数
     */
    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle, MiniAppArgument miniAppArgument) {
        // The argument is serialized with JsonUtils and then passed as a single quoted string, not
        // as a JavaScript object literal.
        String jsonStr = JsonUtils.toJson(miniAppArgument);
        bindMiniAppLifeCycle(lifeCycle, jsonStr);
    }

    /**
     * 进入小程序的参数
     *
     * @param lifeCycle             生命周期
     * @param jsonStr               小程序参数
     */
    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle, String jsonStr) {
        try {
            StringBuilder builder = new StringBuilder();
            // Example: a function name onShow with JSON {"a":"it's"} gives
            // app.events.onShow('{"a":"it\'s"}'), and empty JSON gives app.events.onShow().
            builder.append(KEY_APP_JS_EVENTS).append(lifeCycle.getJsFunctionName()).append(KEY_LEFT_BRACKET);
            if (!TextUtils.isEmpty(jsonStr)) {
                builder.append(KEY_SPILT).append(escapeJsString(jsonStr)).append(KEY_SPILT);
            }
            builder.append(KEY_RIGHT_BRACKET);
            QuickJSUtils.evaluateJsScript(getJSContext(), getMiniAppKey(), builder.toString());

        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Only backslash, single quote, LF, CR, U+2028 and U+2029 are escaped, since each would end or
     * break a single-quoted JavaScript literal; double quotes and all other characters pass
     * through. Each character is handled once, so an inserted backslash is never escaped again,
     * and a null value throws NullPointerException.
     */
    public static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 小程序的进入生命周期
     *
     * @param lifeCycle 生命周期
     */
    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle) {
        // The empty string skips the quoted argument, so the script function is called with no
        // arguments.
        bindMiniAppLifeCycle(lifeCycle, "");
    }

    public void acceptThrowable(Throwable throwable) {
        if (null != mIMiniAppCallback) {
            // A null or empty message is sent as "".
            String errMsg = TextUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
            mIMiniAppCallback.onError(errMsg);
        }
    }

    /**
     * The context is closed before the runtime that created it, and both fields are nulled so a
     * second call does nothing. After this, getJSContext throws NullPointerException because
     * mQuickJS is null.
     */
    public void clean() {
        if (null != mJSContext) {
            mJSContext.close();
            mJSContext = null;
        }
        if (null != mQuickJS) {
            mQuickJS.close();
            mQuickJS = null;
        }
    }

    public JSContext getJSContext() {
        if (null == mJSContext) {
            mJSContext = mQuickJS.createContext();
        }
        return mJSContext;
    }

    public String getMiniAppKey() {
        return mMiniAppKey;
    }

    public QuickJS getQuickJS() {
        return mQuickJS;
    }
}
