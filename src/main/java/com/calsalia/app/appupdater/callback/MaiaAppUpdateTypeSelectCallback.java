/*
 * Receives which one of three choices was made; no data travels with it.
 */
package com.calsalia.app.appupdater.callback;

/**
 * 强制更新、普通更新、忽略此次更新三种方式的回调
 */
public interface MaiaAppUpdateTypeSelectCallback {


    void onForceUpdate();

    void onNormalUpdate();

    void onCancelUpdate();
}
