/*
 * Two-outcome callback: plain success, or failure carrying the exception.
 */
package com.calsalia.app.appupdater.callback;

public interface MaiaAppGrayCallback {

    void onSuccess();

    void onFail(Exception e);
}
