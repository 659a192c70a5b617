/*
 * Callback for a version query: onSuccess receives an integer code, and onFail receives the
 * exception.
 */
package com.calsalia.app.maia.webkit.offline;

public interface BridgeOffLineCheckVersionCallback {

    /**
     * 询问版本成功回调
     *
     * @param code
     */
    void onSuccess(int code);


    /**
     * 询问版本失败回调
     */
    void onFail(Exception e);

}
