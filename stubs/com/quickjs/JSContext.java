/*
 * Stand-in for QuickJS's script context (see QuickJS): one Rhino scope; Java objects handed in
 * are reachable from scripts under their names.
 */
package com.quickjs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSContext {

    private final ScriptableObject scope;

    JSContext() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public void addJavascriptInterface(Object object, String name) {
        Context cx = enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
        } finally {
            Context.exit();
        }
    }

    public void set(String key, String value) {
        Context cx = enter();
        try {
            ScriptableObject.putProperty(scope, key, value);
        } finally {
            Context.exit();
        }
    }

    /**
     * The named value; a script object comes back as a JSObject.
     */
    public JSValue getObject(String key) {
        Context cx = enter();
        try {
            Object value = ScriptableObject.getProperty(scope, key);
            return value instanceof Scriptable ? new JSObject(value) : new JSValue(value);
        } finally {
            Context.exit();
        }
    }

    /**
     * The named value if it is a string, else null.
     */
    public String getString(String key) {
        Context cx = enter();
        try {
            Object value = ScriptableObject.getProperty(scope, key);
            return value instanceof CharSequence ? value.toString() : null;
        } finally {
            Context.exit();
        }
    }

    public void executeVoidScript(String script, String fileName) {
        Context cx = enter();
        try {
            cx.evaluateString(scope, script, fileName, 1, null);
        } finally {
            Context.exit();
        }
    }

    public String executeStringScript(String script, String fileName) {
        Context cx = enter();
        try {
            return Context.toString(cx.evaluateString(scope, script, fileName, 1, null));
        } finally {
            Context.exit();
        }
    }

    /**
     * Nothing is released here, and the Rhino scope is left to the garbage collector; QuickJS's
     * own close frees the native script context.
     */
    public void close() {
    }
}
