/*
 * Holds optional web view setting overrides, all stored as strings, so a null getter result means
 * the option was never set. The boolean and int setters store String.valueOf of their argument:
 * setTextZoom(120) gives "120", and setGeolocationEnabled(true) gives "true".
 */
package com.calsalia.app.maia.base.entity;

public class WebSettings {
    private String addUserAgentString;
    private String setUserAgentString;
    private String geolocationEnabled;
    private String requiresUserGesture;
    private String textZoom;

    public String getTextZoom() {
        return textZoom;
    }

    public void setTextZoom(int textZoom) {
        this.textZoom = String.valueOf(textZoom);
    }

    public String getAddUserAgentString() {
        return addUserAgentString;
    }

    /**
     * Kept in a different field from setUserAgentString, so the two values do not overwrite each
     * other.
     */
    public void addUserAgentString(String addUserAgentString) {
        this.addUserAgentString = addUserAgentString;
    }

    public String getSetUserAgentString() {
        return setUserAgentString;
    }

    public void setUserAgentString(String setUserAgentString) {
        this.setUserAgentString = setUserAgentString;
    }

    public void setRequiresUserGesture(boolean requiresUserGesture) {
        this.requiresUserGesture = String.valueOf(requiresUserGesture);
    }

    public String isRequiresUserGesture() {
        return requiresUserGesture;
    }

    public void setGeolocationEnabled(boolean geolocationEnabled) {
        this.geolocationEnabled = String.valueOf(geolocationEnabled);
    }

    /**
     * Returns the stored string, not a boolean, and stays null until setGeolocationEnabled is
     * called.
     */
    public String isGetGeolocationEnabled() {
        return geolocationEnabled;
    }
}
