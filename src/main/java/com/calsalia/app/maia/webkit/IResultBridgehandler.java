package com.calsalia.app.maia.webkit;

/**
 * A bridge handler that also follows the page's life and receives its activity results.
 */
public interface IResultBridgehandler extends IBridgehandler, IRegisterListener, IResultListener {
}
