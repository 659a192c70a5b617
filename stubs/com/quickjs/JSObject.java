/*
 * Stand-in for QuickJS's script object (see QuickJS).
 */
package com.quickjs;

public class JSObject extends JSValue {

    JSObject(Object value) {
        super(value);
    }
}
