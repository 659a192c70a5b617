/*
 * Callback receiving a single string of data when its data set changes.
 */
package com.calsalia.app.maia.webkit;

public interface IBridgehandlerRefresh {

    void notifyDataSetChanged(String datas);
}
