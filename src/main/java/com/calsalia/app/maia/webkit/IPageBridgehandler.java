/*
 * Joins message handling, registration, result and page-lifecycle listener contracts into one
 * type.
 */
package com.calsalia.app.maia.webkit;

public interface IPageBridgehandler extends IBridgehandler, IRegisterListener, IResultListener, IPageListener {

}
