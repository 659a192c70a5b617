/*
 * Handler contract that takes a bridge Message and returns a boolean.
 */
package com.calsalia.app.maia.webkit;

public interface IBridgehandler {
    boolean handler(Message message);
}
