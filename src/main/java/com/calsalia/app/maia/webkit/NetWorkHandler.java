/*
 * Handles the web view's "network" bridge: JavaScript messages with path /api, /getNetworkInfo,
 * /upload or /download become HTTP requests, a network-state query or file transfers through
 * HttpService, and each outcome goes back to the named JS callback with a status and message from
 * NetWorkStatus. handler first checks that the soft-referenced web view still exists and is a View
 * inside a live FragmentActivity. For every path except /api and /getNetworkInfo on Android M and
 * later, it also needs both storage permissions, requesting them if missing. handlerMessage then
 * dispatches by path. Request options arrive as a query map whose "data" entry is JSON parsed with
 * fastjson, and each failed check ends the request with its own error status. Upload and download
 * progress is throttled and posted to the main thread through one reused ProgressRunnable per
 * transfer, which is muted once the transfer ends.
 */
package com.calsalia.app.maia.webkit;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.common.TypeStatus;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NetWorkHandler implements IBridgehandler, IBridgehandlerRefresh {

    /**
     * Bridge name this handler is registered under; the path constants below are matched exactly
     * against Message.getPath().
     */
    public static final String HANDLER_NAME = "network";

    private static final String API = "/api";
    private static final String DOWNLOAD = "/download";
    private static final String UPLOAD = "/upload";
    private static final String INFO = "/getNetworkInfo";

    /**
     * Prefix added to the absolute path of a downloaded file before it is returned to JavaScript
     * as "savePath".
     */
    private static final String SCHEME = "iceassets:/";

    /**
     * Suffixes tested with endsWith against the lower-cased downloaded file name to decide whether
     * the file counts as image or video media for the album handling.
     */
    private static final String[] FORMAT = new String[]{
            ".png", "jpg", ".jpeg", ".bmp", ".mp4"
    };

    /**
     * Requested together and checked together: every entry must be granted before an upload or
     * download runs.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Minimum gap in milliseconds between two progress events forwarded to JavaScript; events
     * arriving sooner are dropped.
     */
    private static final int INTERVAL_TIME = 1000;

    /**
     * Held softly so the bridge does not keep the web view alive; once it is cleared, every entry
     * point and every callback silently does nothing.
     */
    private SoftReference<IMaiaWebView> mWebViewReference;
    /**
     * Refreshed on every handler call from the web view's activity; upload reads its dataDir to
     * find the app-private directory.
     */
    private Application mApplication;
    /**
     * Resolves the per-app upload and download directories at request time, so a change through
     * notifyDataSetChanged affects only later requests.
     */
    private String mAppKey;


    public NetWorkHandler(IMaiaWebView mWebView, String appKey) {
        this.mWebViewReference = new SoftReference<>(mWebView);
        this.mAppKey = appKey;
    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : " + this.mAppKey + " => " + appKey);
        this.mAppKey = appKey;
    }

    @Override
    public void handler(Message message) {
        if (mWebViewReference == null) {
            return;
        }

        final IMaiaWebView maiaWebView = mWebViewReference.get();
        if (maiaWebView == null) {
            return;
        }

        if (!(maiaWebView instanceof View)) {
            return;
        }

        FragmentActivity activity = ActivityUtils.findActivity((View) maiaWebView, FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        if (message == null) {
            return;
        }

        // Stored before dispatch because upload, which may run later after a permission prompt,
        // needs the application to locate the private data directory.
        mApplication = activity.getApplication();

        // Only /api and /getNetworkInfo skip the storage permission check; upload, download and
        // any unknown path on API 23+ need both permissions granted first.
        if (!TextUtils.equals(message.getPath(), API) && !TextUtils.equals(message.getPath(), INFO) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionAllGranted()) {
                handlerMessageAfterRequestPermission(activity, new RxPermissions(activity), maiaWebView, message);
                return;
            }
        }

        handlerMessage(activity, message);
    }

    /**
     * Defers the message until the RxPermissions result arrives; on grant it runs as if permission
     * had been held, on denial JavaScript gets NO_PERMISSION and the user sees a toast.
     */
    private void handlerMessageAfterRequestPermission(FragmentActivity activity, RxPermissions rxPermissions, IMaiaWebView maiaWebView, Message message) {
        rxPermissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    handlerMessage(activity, message);
                } else {
                    // Calls BridgeUtil directly with a null result, so the callback receives only
                    // the NO_PERMISSION status and message.
                    BridgeUtil.requestJsMethod(maiaWebView,
                            message.getQueryMap().get("callback"),
                            null,
                            NetWorkStatus.NetWork.NO_PERMISSION.status(),
                            NetWorkStatus.NetWork.NO_PERMISSION.message());
                    MainThreadPostUtils.toast("请前往设置中开启权限");
                }
            }
        });
    }

    /**
     * Dispatches by exact path; a path matching no case is ignored with no callback.
     */
    private void handlerMessage(FragmentActivity activity, Message message) {
        final String path = message.getPath();

        switch (path) {

            case UPLOAD:
                upload(message.getQueryMap());
                break;

            case DOWNLOAD:
                download(message.getQueryMap());
                break;

            case API:
                netWorkRequest(activity, message.getQueryMap());
                break;

            case INFO:
                networkInfo(message.getQueryMap());
                break;

        }
    }

    /**
     * Builds a multipart upload from the JSON in "data" (url, params, header, uploadFiles) and
     * reports the parsed server response under the key "uploads"; an empty query map returns
     * without any callback.
     */
    private void upload(Map<String, String> parameterMap) {
        if (parameterMap == null || parameterMap.isEmpty()) {
            return;
        }

        String jsCallback = parameterMap.get("callback");

        String jsCallbackProgress = parameterMap.get("callbackProgress");

        // Connectivity is checked before parsing, so an offline device reports NET_NO_CONNECT even
        // for malformed data.
        boolean networkConnected = NetUtil.isNetworkConnected();
        if (!networkConnected) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.NET_NO_CONNECT);
            return;
        }

        Map map;

        String data = parameterMap.get("data");
        try {
            map = JSON.parseObject(data, Map.class);
        } catch (Exception e) {
            map = null;
        }

        if (map == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_DATA_ERROR);
            return;
        }

        Object url = map.get("url");
        if (!(url instanceof String)) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_URL_ERROR);
            return;
        }

        // A missing "params" or "header" gives an empty map and is accepted; only a present value
        // that is not a JSON object counts as an error.
        Map<String, Object> params = buildMap("params", map);
        if (params == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_PARAMS_ERROR);
            return;
        }

        Map<String, Object> header = buildMap("header", map);
        if (header == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_HEADER_ERROR);
            return;
        }

        // Any caller-supplied Content-Type is dropped so it is not sent with the multipart body.
        header.remove("Content-Type");

        // A missing or non-list "uploadFiles" becomes an empty list, so the request still proceeds
        // with no file parts.
        Object uploadFiles = map.get("uploadFiles");
        if (!(uploadFiles instanceof List)) {
            uploadFiles = new ArrayList();
        }

        // The app's private data directory; files inside it may be uploaded only when they also
        // lie inside the directory allowed for the current app key.
        String privateDirectory = mApplication == null ? null : mApplication.getApplicationInfo().dataDir;
        String allowedDirectory = BridgeDirectoryType.getRootAbsolutePath(mAppKey);

        List<MultipartBody.Part> files;
        try {
            files = new ArrayList<>();
            // Invalid entries (null, not an object, no string filePath, file not found, blocked by
            // the directory rule) are skipped one by one; only an exception thrown in the loop
            // fails the whole upload.
            for (Object uploadFile : ((List) uploadFiles)) {
                if (uploadFile == null) {
                    continue;
                }

                Map temp;
                try {
                    temp = JSON.parseObject(JSON.toJSONString(uploadFile), Map.class);
                } catch (Exception e) {
                    temp = null;
                }

                if (temp == null) {
                    continue;
                }

                Object filePath = temp.get("filePath");
                if (!(filePath instanceof String)) {
                    continue;
                }

                // The local path is built by joining the URI's host and path, not from the full
                // URI string.
                Uri uri = Uri.parse(String.valueOf(filePath));
                if (uri == null) {
                    continue;
                }

                File file = new File(uri.getHost() + uri.getPath());
                if (!file.exists()) {
                    continue;
                }

                // Files outside the private data directory pass this check; inside it, only files
                // under the app key's root directory are kept.
                if (privateDirectory != null && isInsideDirectory(new File(privateDirectory), file)
                        && !isInsideDirectory(new File(allowedDirectory == null ? "" : allowedDirectory), file)) {
                    continue;
                }

                // Defaults per part: the file's own name when "fileName" is not a string, and form
                // field "files" when "formName" is not a string.
                Object fileName = temp.get("fileName");
                if (!(fileName instanceof String)) {
                    fileName = file.getName();
                }

                Object formName = temp.get("formName");
                if (!(formName instanceof String)) {
                    formName = "files";
                }

                MultipartBody.Part part = MultipartBody.Part.createFormData(
                        String.valueOf(formName),
                        String.valueOf(fileName),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file));

                files.add(part);
            }
        } catch (Exception e) {
            files = null;
        }

        if (files == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_UPLOAD_FILES_ERROR);
            return;
        }

        // Counts only the parts that survived validation, so ten entries with one missing file
        // still upload nine.
        if (files.size() > 9) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.FILE_NUM_TOO_MUCH);
            return;
        }

        RouteProvider.getInstance().getService(HttpService.class).upload(
                (String) url, header, params, files,
                new HttpResponse<Object>() {

                    // Per-request state: the reused progress runnable and the time of the last
                    // forwarded progress event.
                    private ProgressRunnable uploadProgressRunnable;
                    private long mTimeMillis;

                    @Override
                    public void onStart(Disposable disposable) {
                        // Created enabled at start; onFailed and onSucceed disable it so progress
                        // runs still queued after the final callback send nothing.
                        uploadProgressRunnable = new ProgressRunnable(true);
                    }

                    // Progress is forwarded only when at least INTERVAL_TIME has passed and a
                    // progress callback name was given.
                    @Override
                    public void onProgress(final ProgressEvent progressEvent) {
                        if (isShieldInvalidData()) {
                            return;
                        }

                        if (TextUtils.isEmpty(jsCallbackProgress)) {
                            return;
                        }

                        // Posts the same runnable each time; it reads its fields when it runs, so
                        // a queued run delivers the latest event set rather than the one current
                        // at post time.
                        if (uploadProgressRunnable != null) {
                            uploadProgressRunnable.setJsCallbackProgress(jsCallbackProgress);
                            uploadProgressRunnable.setProgressEvent(progressEvent);
                            uploadProgressRunnable.setStatus(NetWorkStatus.DownLoad.DOWNLOADING);
                            MainThreadPostUtils.post(uploadProgressRunnable);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (uploadProgressRunnable != null) uploadProgressRunnable.setRequestJsMethod(false);
                        LogUtils.e("上传失败：" + e.getMessage());

                        requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.REQUEST_FAIL);
                    }

                    @Override
                    public void onSucceed(Object body) {
                        if (uploadProgressRunnable != null) uploadProgressRunnable.setRequestJsMethod(false);
                        if (body == null) {
                            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.RETURN_DATA_ERROR);
                            return;
                        }

                        byte[] bytes = null;
                        try {
                            bytes = (byte[]) body.getClass().getMethod("bytes").invoke(body);
                        } catch (Exception e) {
                            // do nothing.
                        }

                        String string = null;
                        // Decoded with the platform default charset; an empty body also counts as
                        // a data error.
                        if (bytes != null) string = new String(bytes);
                        LogUtils.e("上传成功：" + string);

                        if (TextUtils.isEmpty(string)) {
                            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.RETURN_DATA_ERROR);
                            return;
                        }

                        // Bodies that are valid JSON are returned parsed; anything else is passed
                        // as text to BridgeUtil.getH5JSON and still reported as SUCCESS.
                        Object jsonObject = null;
                        try {
                            jsonObject = JSON.parse(string);
                        } catch (Exception e) {
                            // do nothing.
                        }

                        if (jsonObject != null) {
                            requestJsMethod(jsCallback, "uploads", jsonObject, NetWorkStatus.UpLoad.SUCCESS);
                        } else {
                            requestJsMethod(jsCallback, "uploads", BridgeUtil.getH5JSON(string), NetWorkStatus.UpLoad.SUCCESS);
                        }
                    }

                    // Throttle: mTimeMillis starts at 0, so the first event always passes. If the
                    // last forwarded event was at 5000 ms, one at 5800 is dropped (800 ≤ 1000) and
                    // one at 6001 is forwarded and becomes the new reference.
                    private boolean isShieldInvalidData() {
                        long time = System.currentTimeMillis();
                        if (time - mTimeMillis > INTERVAL_TIME) {
                            mTimeMillis = time;
                            return false;
                        }
                        return true;
                    }

                }, HttpOpt.createUnbind(false));
    }

    /**
     * Downloads downloadUrl into the app key's download directory and answers with the file path
     * under "savePath". It can also register an image with the gallery and report that to
     * callbackSaveAlbum.
     */
    private void download(Map<String, String> parameterMap) {
        if (parameterMap == null || parameterMap.isEmpty()) {
            return;
        }

        String saveAlbum = parameterMap.get("saveAlbum");
        String savePath = parameterMap.get("savePath");
        String jsCallback = parameterMap.get("callback");
        String jsCallbackProgress = parameterMap.get("callbackProgress");
        String jsCallbackSaveAlbum = parameterMap.get("callbackSaveAlbum");
        String downloadUrl = parameterMap.get("downloadUrl");

        boolean networkConnected = NetUtil.isNetworkConnected();
        if (!networkConnected) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.NET_NO_CONNECT);
            return;
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_DOWNLOAD_URL_ERROR);
            return;
        }

        // An absent savePath is derived from the URL below, but one present and empty is rejected;
        // the two optional callbacks follow the same present-but-empty rule.
        if (savePath != null && savePath.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_PATH_ERROR);
            return;
        }

        // When given, saveAlbum must be exactly "0" or "1".
        if (saveAlbum != null) {
            if (!TextUtils.equals(saveAlbum, String.valueOf(0))) {
                if (!TextUtils.equals(saveAlbum, String.valueOf(1))) {
                    requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_ALBUM_ERROR);
                    return;
                }
            }
        }

        if (jsCallbackProgress != null && jsCallbackProgress.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_CALLBACK_PROGRESS_ERROR);
            return;
        }

        if (jsCallbackSaveAlbum != null && jsCallbackSaveAlbum.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_CALLBACK_SAVE_ALBUM_ERROR);
            return;
        }

        if (savePath == null) {
            String[] paths = null;
            try {
                paths = Uri.parse(downloadUrl).getPath().split("/");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paths != null && paths.length > 0) {
                savePath = paths[paths.length - 1];
            } else {
                savePath = "";
            }
        }

        String downloadDirectory = BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, BridgeDirectoryType.DOWNLOAD);
        File saveFile;
        // A leading "/" is not doubled: "/x.png" and "x.png" both end up directly under the
        // download directory.
        if (savePath.startsWith("/")) {
            saveFile = new File(downloadDirectory + savePath);
        } else {
            saveFile = new File(downloadDirectory + File.separator + savePath);
        }
        // Rejects paths that escape the download directory once canonicalised, e.g. a savePath of
        // "../x.png", with PARAM_SAVE_PATH_ERROR.
        if (!isInsideDirectory(new File(downloadDirectory == null ? "" : downloadDirectory), saveFile)) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_PATH_ERROR);
            return;
        }
        // An existing file at the target is deleted first, so the download always starts from an
        // empty file.
        if (FileUtils.isFileExist(saveFile.getAbsolutePath())) {
            FileUtils.deleteFile(saveFile.getAbsolutePath());
        }

        RouteProvider.getInstance().getService(HttpService.class).download(downloadUrl, saveFile, new HttpResponse<File>() {

            private ProgressRunnable downloadProgressRunnable;
            private long mTimeMillis;

            @Override
            public void onStart(Disposable disposable) {
                // Progress handling mirrors upload: one reused runnable, throttled to one event
                // per INTERVAL_TIME, muted by the final callback.
                downloadProgressRunnable = new ProgressRunnable(true);
            }

            @Override
            public void onProgress(final ProgressEvent progressEvent) {
                if (isShieldInvalidData()) {
                    return;
                }

                if (TextUtils.isEmpty(jsCallbackProgress)) {
                    return;
                }

                if (downloadProgressRunnable != null) {
                    downloadProgressRunnable.setJsCallbackProgress(jsCallbackProgress);
                    downloadProgressRunnable.setProgressEvent(progressEvent);
                    downloadProgressRunnable.setStatus(NetWorkStatus.DownLoad.DOWNLOADING);
                    MainThreadPostUtils.post(downloadProgressRunnable);
                }

            }

            @Override
            public void onFailed(Exception e) {
                if (downloadProgressRunnable != null) downloadProgressRunnable.setRequestJsMethod(false);
                requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.REQUEST_FAIL);
            }

            @Override
            public void onSucceed(File targetFile) {
                if (downloadProgressRunnable != null) downloadProgressRunnable.setRequestJsMethod(false);
                if (targetFile == null || !targetFile.exists()) {
                    requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.RETURN_DATA_ERROR);
                    return;
                }

                String name = targetFile.getName();
                boolean isImage = false;
                for (String format : FORMAT) {
                    if (name.toLowerCase().endsWith(format)) {
                        isImage = true;
                        break;
                    }
                }

                // saveAlbum "1": media files are added to the gallery, others get
                // NO_SUPPORT_ERROR. Any other value, including absent, removes a media file from
                // the gallery instead.
                if (TextUtils.equals(saveAlbum, String.valueOf(1))) {
                    if (!isImage) {
                        requestJsMethod(jsCallbackSaveAlbum,
                                null, null, NetWorkStatus.DownLoad.NO_SUPPORT_ERROR);
                    } else {
                        SingleMediaScanner.refreshGallery(targetFile.getAbsolutePath());
                        requestJsMethod(jsCallbackSaveAlbum, null, null, NetWorkStatus.DownLoad.SUCCESS);
                    }
                } else {
                    if (isImage) {
                        SingleMediaScanner.deleteImageFromGallery(targetFile);
                    }
                }

                // The returned path is SCHEME followed by the absolute path.
                requestJsMethod(jsCallback, "savePath", SCHEME + targetFile.getAbsolutePath(), NetWorkStatus.DownLoad.SUCCESS);
            }

            private boolean isShieldInvalidData() {
                long time = System.currentTimeMillis();
                if (time - mTimeMillis > INTERVAL_TIME) {
                    mTimeMillis = time;
                    return false;
                }
                return true;
            }

        }, HttpOpt.createUnbind(false));
    }

    /**
     * Answers under "data" with string values for networkStatus (0 or 1) and networkType (0 none
     * or unknown, 1 Wi-Fi, 2, 3 or 4 by mobile generation).
     */
    private void networkInfo(Map<String, String> parameterMap) {
        Map<String, String> params = new HashMap<>();
        String[] networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            params.put("networkStatus", String.valueOf(0));
            params.put("networkType", String.valueOf(0));
        } else {
            params.put("networkStatus", networkInfo[0]);
            params.put("networkType", networkInfo[1]);
        }
        requestJsMethod(parameterMap.get("callback"), "data", params, NetWorkStatus.NetWork.SUCCESS);
    }

    /**
     * Returns [status, type] as strings; every unrecognised or disconnected case is reported as
     * ["0", "0"].
     */
    private String[] getNetworkInfo() {
        String[] info = new String[2];
        NetworkInfo networkInfo = NetUtil.getNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            info[0] = String.valueOf(0);
            info[1] = String.valueOf(0);
            return info;
        }

        // Example: a connected TYPE_MOBILE network whose telephony type is HSPA falls into the
        // second group and yields ["1", "3"]; LTE yields ["1", "4"].
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                info[0] = String.valueOf(1);
                info[1] = String.valueOf(1);
                break;

            case ConnectivityManager.TYPE_MOBILE:
                // The telephony type arrives as a decimal string and is parsed to an int to match
                // the TelephonyManager constants; null counts as no network.
                String type = NetUtil.getTelephonyNetworkType();
                if (type == null) {
                    info[0] = String.valueOf(0);
                    info[1] = String.valueOf(0);
                    return info;
                }

                switch (Integer.valueOf(type)) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        info[0] = String.valueOf(1);
                        info[1] = String.valueOf(2);
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        info[0] = String.valueOf(1);
                        info[1] = String.valueOf(3);
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        info[0] = String.valueOf(1);
                        info[1] = String.valueOf(4);
                        break;

                    default:
                        info[0] = String.valueOf(0);
                        info[1] = String.valueOf(0);
                        break;
                }
                break;
            default:
                info[0] = String.valueOf(0);
                info[1] = String.valueOf(0);
                break;

        }

        return info;
    }

    /**
     * Runs a GET, POST or PUT built from the JSON in "data" and answers under "response", with the
     * server's headers passed separately when present.
     */
    private void netWorkRequest(FragmentActivity activity, Map<String, String> parameterMap) {
        boolean networkConnected = NetUtil.isNetworkConnected();
        if (!networkConnected) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.NET_NO_CONNECT);
            return;
        }

        if (parameterMap == null || parameterMap.isEmpty()) {
            return;
        }

        Map map;
        try {
            map = JSON.parseObject(parameterMap.get("data"), Map.class);
        } catch (Exception e) {
            map = null;
        }

        if (map == null) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_DATA_ERROR);
            return;
        }

        Object url = map.get("url");
        // url and method must both be non-blank strings after trimming.
        if (!(url instanceof String) || TextUtils.isEmpty(String.valueOf(url).trim())) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_URL_ERROR);
            return;
        }

        Map<String, Object> params = buildMap("params", map);
        if (params == null) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_PARAMS_ERROR);
            return;
        }

        Map<String, Object> header = buildMap("header", map);
        if (header == null) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_HEADER_ERROR);
            return;
        }

        Object method = map.get("method");
        if (!(method instanceof String) || TextUtils.isEmpty(String.valueOf(method).trim())) {
            requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_METHOD_ERROR);
            return;
        }

        // A successful response must be a Map; anything else is reported as RETURN_DATA_ERROR.
        HttpResponse<Object> subscriber = new HttpResponse<Object>() {

            @Override
            public void onSucceed(Object o) {
                if (!(o instanceof Map)) {
                    requestJsMethod(parameterMap.get("callback"), "response", null, null, NetWorkStatus.NetWork.RETURN_DATA_ERROR);
                    return;
                }
                // "headers" is removed from the response map itself, so the body sent under
                // "response" no longer contains it; a Map of headers goes to JS as the separate
                // result map.
                Object headerObject = ((Map) o).remove("headers");
                if (headerObject instanceof Map) {
                    requestJsMethod(parameterMap.get("callback"), "response", o, (Map) headerObject, NetWorkStatus.NetWork.SUCCESS);
                } else {
                    requestJsMethod(parameterMap.get("callback"), "response", o, null, NetWorkStatus.NetWork.SUCCESS);
                }
            }

            @Override
            public void onFailed(Exception e) {
                requestJsMethod(parameterMap.get("callback"), "response", null, NetWorkStatus.NetWork.REQUEST_FAIL);
            }

        };

        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
        // Method matching trims and upper-cases, so " post " selects POST; the activity is passed
        // along, unlike the upload and download calls.
        if (TextUtils.equals(String.valueOf(method).trim().toUpperCase(), "GET")) {
            httpService.get(activity, (String) url, header, params, subscriber, HttpOpt.create(false));
        } else if (TextUtils.equals(((String) method).trim().toUpperCase(), "POST")) {
            httpService.post(activity, (String) url, header, params, subscriber, HttpOpt.create(false));
        } else if (TextUtils.equals(String.valueOf(method).trim().toUpperCase(), "PUT")) {
            httpService.put(activity, (String) url, header, params, subscriber, HttpOpt.create(false));
        } else {
            // Any other method, such as DELETE, is rejected here, after validation, with an empty
            // result map.
            requestJsMethod(parameterMap.get("callback"), "response", null, new HashMap(), NetWorkStatus.NetWork.PARAM_METHOD_ERROR);
        }
    }

    /**
     * Shorthand for the variant below without a separate result map.
     */
    private void requestJsMethod(final String jsCallback, final String jsParameterKey, final Object jsParameterValue, final TypeStatus typeStatus) {
        requestJsMethod(jsCallback, jsParameterKey, jsParameterValue, null, typeStatus);
    }

    /**
     * Wraps jsParameterValue under jsParameterKey and calls the JS function jsCallback. It returns
     * silently when the web view is gone or not a View, or the callback name is empty, so optional
     * callbacks can be passed as null.
     */
    private void requestJsMethod(final String jsCallback, final String jsParameterKey, final Object jsParameterValue, final Map resultMap, final TypeStatus typeStatus) {
        if (mWebViewReference == null) {
            return;
        }

        IMaiaWebView maiaWebView = this.mWebViewReference.get();
        if (maiaWebView == null) {
            return;
        }

        if (!(maiaWebView instanceof View)) {
            return;
        }

        if (maiaWebView == null || TextUtils.isEmpty(jsCallback)) {
            return;
        }

        // A null or empty key sends an empty map, as the album callbacks do with key null.
        Map<String, Object> resultParameterMap = new HashMap<>();
        if (!TextUtils.isEmpty(jsParameterKey)) {
            resultParameterMap.put(jsParameterKey, jsParameterValue);
        }

        // The result map picks the BridgeUtil overload that carries extra data such as response
        // headers.
        if (resultMap != null) {
            BridgeUtil.requestJsMethod(maiaWebView, jsCallback, resultParameterMap, resultMap, typeStatus.status(), typeStatus.message());
        } else {
            BridgeUtil.requestJsMethod(maiaWebView, jsCallback, resultParameterMap, typeStatus.status(), typeStatus.message());
        }

        // Progress events are logged with their percentage; other values log only the status
        // message.
        if (jsParameterValue instanceof ProgressEvent) {
            LogUtils.e(typeStatus.message() + "，已完成: " + ((ProgressEvent) jsParameterValue).progress + "%");
        } else {
            LogUtils.e(typeStatus.message());
        }
    }

    /**
     * Reads a nested JSON object from the parsed data: a missing entry gives an empty map, a
     * non-Map value gives null, which callers treat as a parameter error.
     */
    private Map<String, Object> buildMap(String key, Map parameterMap) {
        if (parameterMap == null || TextUtils.isEmpty(key)) {
            return new HashMap<>();
        }

        Object map = parameterMap.get(key);
        if (map == null) {
            return new HashMap<>();
        }

        if (!(map instanceof Map)) {
            return null;
        }

        Set<Map.Entry> entrySet = ((Map) map).entrySet();

        Map<String, Object> temp = new HashMap<>();

        // Keys are stringified and entries with an empty key or a null value are dropped, e.g.
        // {"a":1,"b":null,"":2} becomes {"a":1}.
        for (Map.Entry entry : entrySet) {
            if (entry == null) {
                continue;
            }

            String o_key = String.valueOf(entry.getKey());
            Object o_value = entry.getValue();

            if (TextUtils.isEmpty(o_key)) {
                continue;
            }

            if (o_value == null) {
                continue;
            }

            temp.put(o_key, o_value);
        }

        return temp;
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first; IO errors count as
     * outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            // The trailing separator stops sibling prefixes from matching: directory "/data/dl"
            // becomes "/data/dl/", so "/data/dlx/f" is outside, and the directory itself does not
            // count as inside.
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath = directoryPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the global application context, so it does not depend on the activity found in handler.
     */
    private static boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            int checked = ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission);
            if (checked != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posted to the main thread to deliver progress under the key "progress"; one instance per
     * transfer is reused and its fields are overwritten on each event.
     */
    private class ProgressRunnable implements Runnable {

        private String jsCallbackProgress;
        private ProgressEvent progressEvent;
        private TypeStatus status;
        /**
         * Cleared by the transfer's final callback so runs still queued afterwards send nothing.
         */
        private boolean isRequestJsMethod;

        public ProgressRunnable(boolean isRequestJsMethod) {
            this.isRequestJsMethod = isRequestJsMethod;
        }

        public void setProgressEvent(ProgressEvent progressEvent) {
            this.progressEvent = progressEvent;
        }

        public void setJsCallbackProgress(String jsCallbackProgress) {
            this.jsCallbackProgress = jsCallbackProgress;
        }

        public void setStatus(TypeStatus status) {
            this.status = status;
        }

        public void setRequestJsMethod(boolean requestJsMethod) {
            this.isRequestJsMethod = requestJsMethod;
        }

        @Override
        public void run() {
            if (isRequestJsMethod) {
                requestJsMethod(jsCallbackProgress, "progress", progressEvent, status);
            }
        }

    }

}
