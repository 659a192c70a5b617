package com.calsalia.app.maia.base.entity;

/**
 * EventBus event: the JavaScript result handed back when the current page closes.
 */
public class JsMessageWhenPageFinish {

    private String js;

    public JsMessageWhenPageFinish(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }
}
