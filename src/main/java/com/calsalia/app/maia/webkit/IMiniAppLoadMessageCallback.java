/*
 * Reports when a mini app load starts, completes, or fails with a message.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppLoadMessageCallback {

    void onStart();

    void onCompleted();

    void error(String errorMsg);

}
