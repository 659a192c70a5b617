package com.calsalia.app.maia.base.entity;

/**
 * EventBus event: a JavaScript call (a function name) for the open web pages.
 */
public class JsMessage {

    private String js;

    public JsMessage(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }
}
