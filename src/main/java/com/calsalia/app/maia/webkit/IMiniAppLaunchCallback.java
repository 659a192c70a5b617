/*
 * Launch outcome callback; only onFail must be implemented, while start and success default to
 * no-ops.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppLaunchCallback {

    default void onStart(){}

    default void onSuccess() {
    }

    void onFail(String errorCode, String errorMsg);
}
