/*
 * Mutable pair of a JS method name and its parameter string, used as the base for the normal and
 * sticky message subclasses.
 */
package com.calsalia.app.maia.base.entity;

public class JsCallbakMessage {

    private String strMethod;
    private String strParam;

    /**
     * Both values are stored as given, including null.
     */
    public JsCallbakMessage(String strMethod, String strParam) {
        this.strMethod = strMethod;
        this.strParam = strParam;
    }

    public String getStrMethod() {
        return strMethod;
    }

    public void setStrMethod(String strMethod) {
        this.strMethod = strMethod;
    }

    public String getStrParam() {
        return strParam;
    }

    public void setStrParam(String strParam) {
        this.strParam = strParam;
    }
}
