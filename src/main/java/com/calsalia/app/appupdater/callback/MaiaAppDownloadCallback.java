/*
 * Callback contract for an APK download: start, progress counts, the finished file, or failure.
 */
package com.calsalia.app.appupdater.callback;

import java.io.File;

public interface MaiaAppDownloadCallback {

    void onStart();

    void onProgress(int progress, int total);

    void onSuccess(File apkFile);

    void onFail(Exception e);
}
