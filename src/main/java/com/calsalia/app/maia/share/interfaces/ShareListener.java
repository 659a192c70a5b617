/*
 * Callbacks for a share outcome: success, an error with code and message, cancel, or the target
 * app being absent.
 */
package com.calsalia.app.maia.share.interfaces;

public interface ShareListener {

    void onSuccess();

    void onError(String errCode,String errMsg);

    void onCancel();

    void notInstalled();

}
