/*
 * Callback set through which a host hears a mini app's lifecycle and error notifications.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppCallback {

    void onLaunch();

    void onShow();

    void onHide();

    void onExit();

    void onError(String error);

    void onMemoryWarning();

}
