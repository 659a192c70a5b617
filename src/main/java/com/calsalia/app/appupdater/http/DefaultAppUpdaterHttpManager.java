/*
 * Downloads the update APK through the shared HttpService and reports start, throttled progress,
 * success and failure both to the helper's DownloadListener and to a notification manager. Before
 * the request, a file left over from an earlier run is kept only if it matches the saved checksum,
 * or the saved URL when no checksum is configured; the current checksum and URL are then stored in
 * SharedPreferences. After the download, the file's MD5 is compared with the expected value, and a
 * mismatch deletes the file and is reported as a failure.
 */
package com.calsalia.app.appupdater.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.appupdater.AppUpdateConfig;
import com.calsalia.app.appupdater.AppUpdateRequestType;
import com.calsalia.app.appupdater.helper.AppUpdaterDownloadHelper;
import com.calsalia.app.appupdater.notification.AppUpdaterNotificationManager;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

public class DefaultAppUpdaterHttpManager implements IAppUpdaterHttpManager {

    /**
     * Starts at -1, so the first progress value that passes the time check always counts as a
     * change.
     */
    private int mLastProgress = -1;
    /**
     * Starts at 0, so the first progress event always passes the 200 ms throttle.
     */
    private long mLastTime;

    private SharedPreferences sp;

    private AppUpdaterNotificationManager mNotificationManager;

    public DefaultAppUpdaterHttpManager() {
        sp = GlobalConfig.getApplication().getSharedPreferences("PREFS_UPGRADE_MD5_CHECKSUM", Context.MODE_PRIVATE);
    }

    @Override
    public void startDownload(Context context, AppUpdateConfig config) {

        // The target file is path plus filename from the config; the validation step may delete an
        // existing file there before the request starts.
        File downloadedFile = new File(config.getPath(), config.getFilename());
        validDownloadedFile(downloadedFile, config);
        final String expectedMd5Checksum = config.getFileMd5Checksum();

        // Fetched and initialised before the request, so every callback below finds a configured
        // notification manager.
        mNotificationManager = AppUpdaterDownloadHelper.getInstance().getNotificationManager();
        mNotificationManager.init(context, config);

        HttpOpt httpOpt = HttpOpt.createUnbind();
        httpOpt.showLoading = false;
        httpOpt.isBreakpointDown = config.isBreakpointDown();
        RouteProvider.getInstance().getService(HttpService.class).download(config.getUrl(), getHeader(), downloadedFile, new HttpResponse<File>() {

            @Override
            public void onStart(Disposable disposable) {
                super.onStart(disposable);
                if (AppUpdaterDownloadHelper.getInstance().getDownloadListener() != null) {
                    AppUpdaterDownloadHelper.getInstance().getDownloadListener().onDownloadStart();
                }
                if (mNotificationManager != null) {
                    mNotificationManager.showStartNotification();
                }
            }

            @Override
            public void onProgress(final ProgressEvent progressEvent) {
                // Progress is handled on the main thread, so mLastTime and mLastProgress are only
                // read and written there.
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        long nowTime = System.currentTimeMillis();
                        // Throttle: an event is dropped unless more than 200 ms have passed since
                        // the last accepted one. With the last accepted event at 1000 ms, an event
                        // at 1150 ms is dropped and one at 1201 ms is accepted.
                        if (mLastTime + 200 < nowTime) {
                            mLastTime = nowTime;
                        } else {
                            return;
                        }
                        int progress = progressEvent.progress;
                        // Changes are detected on the progress field, but the has and total counts
                        // are what get reported.
                        if (progress != mLastProgress) {
                            mLastProgress = progress;
                            if (AppUpdaterDownloadHelper.getInstance().getDownloadListener() != null) {
                                AppUpdaterDownloadHelper.getInstance().getDownloadListener().onDownloadProgress(progressEvent.has, progressEvent.total);
                            }
                            if (mNotificationManager != null) {
                                mNotificationManager.showProgressNotification(progressEvent.has, progressEvent.total);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSucceed(File file) {
                // When no checksum is configured the match succeeds, so any file is accepted.
                if (!matchesMd5Checksum(file, expectedMd5Checksum)) {
                    if (file != null) {
                        try {
                            file.delete();
                        } catch (Exception ex) {

                        }
                    }
                    if (AppUpdaterDownloadHelper.getInstance().getDownloadListener() != null) {
                        AppUpdaterDownloadHelper.getInstance().getDownloadListener().onDownloadFailed();
                    }
                    if (mNotificationManager != null) {
                        mNotificationManager.showErrorNotification();
                    }
                    return;
                }
                if (AppUpdaterDownloadHelper.getInstance().getDownloadListener() != null) {
                    AppUpdaterDownloadHelper.getInstance().getDownloadListener().onDownloadSuccess(file);
                }
                if (mNotificationManager != null) {
                    mNotificationManager.showFinishNotification(file);
                }
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                if (AppUpdaterDownloadHelper.getInstance().getDownloadListener() != null) {
                    AppUpdaterDownloadHelper.getInstance().getDownloadListener().onDownloadFailed();
                }
                if (mNotificationManager != null) {
                    mNotificationManager.showErrorNotification();
                }
            }
        }, httpOpt);
    }

    /**
     * A non-empty existing file is deleted when the identifier it was downloaded under differs
     * from the current one. With a checksum configured, the saved checksum is compared; without
     * one, the saved URL is. Example: no checksum, a previous run saved URL A, and the config now
     * gives URL B, so the file is deleted and downloaded again.
     */
    private void validDownloadedFile(File apkFile, AppUpdateConfig config) {

        if (apkFile.exists() && apkFile.length() > 0) {
            if (!TextUtils.isEmpty(config.getFileMd5Checksum())) {
                String lastFileMd5Checksum = sp.getString("LAST_MD5_CHECKSUM", "");
                if (!TextUtils.equals(config.getFileMd5Checksum(), lastFileMd5Checksum)) {
                    try {
                        apkFile.delete();
                    } catch (Exception ex) {

                    }
                }
            } else {
                String lastDownloadUrl = sp.getString("LAST_DOWNLOAD_URL", "");
                if (!TextUtils.equals(config.getUrl(), lastDownloadUrl)) {
                    try {
                        apkFile.delete();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        // Both keys are overwritten on every call, whether or not a file existed, so the next run
        // compares against this config.
        sp.edit().putString("LAST_MD5_CHECKSUM", config.getFileMd5Checksum()).apply();
        sp.edit().putString("LAST_DOWNLOAD_URL", config.getUrl()).apply();
    }

    /**
     * Streams the file in 8 KB chunks into an MD5 digest. A missing or non-regular file, or any
     * exception while reading, counts as a mismatch.
     */
    private static boolean matchesMd5Checksum(File file, String expectedMd5Checksum) {
        if (TextUtils.isEmpty(expectedMd5Checksum)) {
            return true;
        }
        if (file == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns a negative byte into 0 to 255, and %02x pads to two
                // digits, so byte -1 gives "ff" and byte 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            // The expected value is trimmed and compared ignoring case, so surrounding spaces or
            // uppercase hex still match.
            return hex.toString().equalsIgnoreCase(expectedMd5Checksum.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Common module parameters form the base map; the API key header is added only when the key is
     * non-empty.
     */
    private Map<String, Object> getHeader() {
        Map<String, Object> headerMap = CommonUtils.commonModuleParamsMap(
                "1.1.0.0");
        if (!TextUtils.isEmpty(AppUpdateRequestType.get().getApiKey())) {
            headerMap.put("X-Gaia-Api-Key", AppUpdateRequestType.get().getApiKey());
        }
        return headerMap;
    }
}
