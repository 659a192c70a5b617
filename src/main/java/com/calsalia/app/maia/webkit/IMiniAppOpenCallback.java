/*
 * Reports whether opening a mini app succeeded, or failed with a code and message.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppOpenCallback {

    void openSucc();

    void openFail(int code, String errorMsg);

}
