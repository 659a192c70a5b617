/*
 * Stand-in for QuickJS's script value (see QuickJS): wraps the Rhino value.
 */
package com.quickjs;

import org.mozilla.javascript.Context;

public class JSValue {

    final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Context.toString(value);
    }
}
