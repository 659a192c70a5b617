package com.calsalia.app.maia.base.entity;

/**
 * JavaScript for the page to run, posted as an EventBus event.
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
