package com.calsalia.app.maia.base.entity;

/**
 * The result JavaScript handed back when the page closes, posted as an EventBus event.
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
