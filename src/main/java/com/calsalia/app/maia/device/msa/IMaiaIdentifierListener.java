/*
 * Receives an identifier supplier on success, or an error code and message.
 */
package com.calsalia.app.maia.device.msa;

public interface IMaiaIdentifierListener {
     void onSuccess(IMaiaIdSupplier idSupplier);

     void onError(int code, String msg);
}
