/*
 * Stand-in for the QuickJS engine binding (native, cannot load here): a runtime hands out contexts
 * that run on Rhino (org.mozilla:rhino).
 */
package com.quickjs;

public class QuickJS {

    private QuickJS() {
    }

    public static QuickJS createRuntime() {
        return new QuickJS();
    }

    public JSContext createContext() {
        return new JSContext();
    }

    public void close() {
    }
}
