/*
 * Joins the request lifecycle callbacks with onProgress into one listener type.
 */
package com.calsalia.app.maia.base.common.http;

public interface HttpResponseListener<T> extends HttpBaseListener<T>,HttpProgressListener  {
}
