/*
 * Reports a version check's start, whether a newer version exists, or failure.
 */
package com.calsalia.app.appupdater.callback;

public interface MaiaAppVersionCheckCallback {

    void onStart();

    void onSuccess(boolean hasNewVersion);

    void onFail(Exception e);

}
