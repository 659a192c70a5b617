/*
 * Serves the "network" bridge calls that a web page or mini app sends as Message objects: network
 * status queries, JSON-style API requests, multipart uploads and file downloads. handler checks
 * the message, the web view and its activity. Before upload, download or any unknown path it asks
 * for storage permission on Android 6.0 and later, and handlerMessage then dispatches on the path.
 * Each operation reads its parameters from the query map, checks the mini-app whitelist, merges
 * timeout settings, calls HttpService and reports results and errors to the page through the
 * requestJsMethod overloads. mMessage holds the latest message, and each asynchronous operation
 * copies it into a local so its late replies carry that request's quick-JS flag.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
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
import com.calsalia.app.maia.base.common.http.HttpResponseBean;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.SingleMediaScanner;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.mini.whitelist.MiniAppWhiteListProvider;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * One instance serves one web view. IBridgehandlerRefresh lets the app key be swapped later
 * without building a new handler.
 */
public class NetWorkHandler implements IBridgehandler, IBridgehandlerRefresh {
    public static final String HANDLER_NAME = "network";

    /**
     * Path constants are compared exactly with Message.getPath() in handler and handlerMessage, so
     * "/API" or "api" matches none of them.
     */
    public static final String INFO = "/getNetworkInfo";
    public static final String API = "/api";
    public static final String UPLOAD = "/upload";
    public static final String DOWNLOAD = "/download";

    /**
     * Values sent in the networkStatus field of the network info reply.
     */
    private static final String NET_STATUS_CONNECT = "1";
    private static final String NET_STATUS_UN_CONNECT = "0";

    /**
     * Values sent in the networkType field. "-1" means connected on a transport other than Wi-Fi
     * or mobile, or on a mobile subtype the switch in getNetworkInfo does not list.
     */
    private static final String NET_TYPE_WIFI = "1";
    private static final String NET_TYPE_MOBILE_2G = "2";
    private static final String NET_TYPE_MOBILE_3G = "3";
    private static final String NET_TYPE_MOBILE_4G = "4";
    private static final String NET_TYPE_MOBILE_5G = "5";
    private static final String NET_TYPE_NONE = "0";
    private static final String NET_TYPE_UNKNOWN = "-1";

    private static final String SCHEME = "iceassets:/";

    /**
     * Weak references keep the handler from holding the web view or activity alive; handler,
     * requestJsMethod and buildTimeoutParams check the web view reference for null before use.
     */
    private WeakReference<IMaiaWebView> mWebViewReference;
    private WeakReference<FragmentActivity> activityReference;
    /**
     * Only MINI_APP turns on whitelist checks and the fallback to timeouts from the mini-app
     * config.
     */
    private WebkitType mWebkitType;
    /**
     * Overwritten by every handler call. Replies sent without an explicit message use whatever
     * value is here at that moment.
     */
    private Message mMessage;
    /**
     * Used for whitelist lookups and for resolving download directories; replaced by
     * notifyDataSetChanged.
     */
    private String mAppKey;

    /**
     * Suffixes matched with endsWith against the lower-cased name of a downloaded file to decide
     * whether it may be added to the gallery.
     */
    private static final String[] FORMAT = {".png", "jpg", ".jpeg", ".bmp", ".mp4"};
    /**
     * Storage permissions needed for upload and download; checkPermissionAllGranted requires both.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * 1000 ms. It is both the throttle interval for progress replies and the smallest timeout the
     * page may pass, so "999" is rejected and "1000" accepted.
     */
    private static final int INTERVAL_TIME = 1000;

    public NetWorkHandler(FragmentActivity activity, IMaiaWebView webView, String appKey, WebkitType type) {
        this.activityReference = new WeakReference<>(activity);
        mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
        mWebkitType = type;
    }

    /**
     * Returns true when the message was taken on, including when it waits for a permission answer.
     * Returns false when the message, web view or activity is missing, the activity is destroyed,
     * the web view is not a View, or the path is unknown. mMessage is set before these checks, so
     * even a rejected message replaces it.
     */
    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }
        IMaiaWebView iMaiaWebView = mWebViewReference.get();
        if (iMaiaWebView == null) {
            return false;
        }
        // An activity can only be found from a View, so other web view types are refused.
        if (iMaiaWebView instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity((View) iMaiaWebView, FragmentActivity.class);
            if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                return false;
            }
            if (message == null) {
                return false;
            }
            // Only the API and network info paths skip the storage permission check; upload,
            // download and unknown paths need it on API 23 and later.
            boolean isApiPath = TextUtils.equals(message.getPath(), API);
            if (!isApiPath && !TextUtils.equals(message.getPath(), INFO)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermissionAllGranted()) {
                        RxPermissions rxPermissions = new RxPermissions(activity);
                        // Returns true at once; the message is handled later, when the user
                        // answers the permission request.
                        handlerMessageAfterRequestPermission(activity, rxPermissions, iMaiaWebView, message);
                        return true;
                    }
                }
            }
            return handlerMessage(activity, message);
        }
        return false;
    }

    /**
     * Later whitelist checks and directory lookups use the new key. Transfers already started keep
     * the directory they resolved before the request was sent.
     */
    @Override
    public void notifyDataSetChanged(String newAppKey) {
        LogUtils.i("appKey : " + mAppKey + " => " + newAppKey);
        this.mAppKey = newAppKey;
    }

    /**
     * With RxPermissions, request emits true only when every requested permission is granted. On
     * denial the page gets NO_PERMISSION through the message's own "callback" query value and the
     * user sees a toast.
     */
    private void handlerMessageAfterRequestPermission(final FragmentActivity activity, RxPermissions rxPermissions, final IMaiaWebView iMaiaWebView, final Message message) {
        rxPermissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // Other messages may have replaced mMessage while the dialog was open.
                    // Restoring it makes upload and download capture this message.
                    mMessage = message;
                    handlerMessage(activity, message);
                } else {
                    BridgeUtil.requestJsMethod(iMaiaWebView, message.getQueryMap().get("callback"), null, NetWorkStatus.NetWork.NO_PERMISSION.status(), NetWorkStatus.NetWork.NO_PERMISSION.message(), message.isInvokeFromQuickJs());
                    MainThreadPostUtils.toast("请前往设置中开启权限");
                }
            }
        });
    }

    /**
     * Returns true for the four known paths even when the operation later answers with an error.
     * Any other path returns false.
     */
    private boolean handlerMessage(FragmentActivity activity, Message message) {
        switch (message.getPath()) {
            case INFO:
                networkInfo(message.getQueryMap());
                return true;
            case API:
                netWorkRequest(activity, message.getQueryMap());
                return true;
            case UPLOAD:
                upload(message.getQueryMap());
                return true;
            case DOWNLOAD:
                download(message.getQueryMap());
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 上传文件
     */
    private void upload(final Map<String, String> queryMap) {
        if (queryMap == null || queryMap.isEmpty()) {
            return;
        }
        final String jsCallback = queryMap.get("callback");
        final String jsCallbackProgress = queryMap.get("callbackProgress");
        final Message invokeMessage = mMessage;

        // Checked before any parsing, so an offline device reports NET_NO_CONNECT even when the
        // parameters are also bad.
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.NET_NO_CONNECT);
            return;
        }

        // 检查 data 参数
        Map<String, Object> data = null;
        // "data" must be a JSON object string. A parse failure or a missing value leaves data
        // null, and the page gets PARAM_DATA_ERROR.
        try {
            data = JSON.parseObject(queryMap.get("data"), Map.class);
        } catch (Exception e) {

        }
        if (data == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_DATA_ERROR);
            return;
        }

        // 检查 url 参数
        Object urlObj = data.get("url");
        if (!(urlObj instanceof String)) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_URL_ERROR);
            return;
        }
        String url = String.valueOf(urlObj).trim();

        //小程序白名单校验
        boolean inWhiteList = checkUrlInWhiteList(url, UPLOAD, queryMap);
        if (!inWhiteList) {
            return;
        }

        // 检查 params 参数
        Map<String, Object> params = buildMap("params", data);
        if (params == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_PARAMS_ERROR);
            return;
        }

        // 检查 header 参数
        Map<String, Object> headers = buildMap("header", data);
        if (headers == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_HEADER_ERROR);
            return;
        }

        // Only a non-empty string counts. A numeric 3000, as opposed to "3000", fails the
        // instanceof test and falls back to the mini-app config.
        Object timeOut = data.get("timeout");
        //H5传超时时间，优先使用H5传的参数，如果没有，读取小程序的配置
        if (timeOut instanceof String && !TextUtils.isEmpty((String) timeOut)) {
            int timeOutInt = StringUtils.parseInteger(timeOut + "");
            // The error reply uses the key "timeout" instead of "uploads".
            if (timeOutInt < INTERVAL_TIME) {
                requestJsMethod(jsCallback, "timeout", null, NetWorkStatus.UpLoad.PARAM_TIME_OUT_ERROR);
                return;
            }
            // Timeouts travel as header entries with these three names, the same shape
            // buildTimeoutParams produces.
            headers.put("maiaConnectTimeout", timeOutInt);
            headers.put("maiaReadTimeout", timeOutInt);
            headers.put("maiaWriteTimeout", timeOutInt);
        } else {// 没有传用小程序配置的
            if (mWebkitType == WebkitType.MINI_APP) {
                // Type 1 selects the uploadFile timeout from the mini-app config. A null or empty
                // result leaves the headers as they are.
                Map<String, Object> timeoutParams = buildTimeoutParams(1);
                if (timeoutParams != null && !timeoutParams.isEmpty()) {
                    headers.putAll(timeoutParams);
                }
            }
        }

        // Drops any Content-Type the page set before the multipart request is built.
        headers.remove("Content-Type");

        // 检查 uploadFiles 参数
        Object uploadFilesObj = data.get("uploadFiles");
        // A missing or non-list uploadFiles is treated as an empty list, so the request still goes
        // out with no files.
        if (!(uploadFilesObj instanceof List)) {
            uploadFilesObj = new ArrayList<>();
        }
        // 解析 uploadFiles 数据
        List<MultipartBody.Part> uploadFiles = null;
        try {
            List<?> uploadFilesList = (List<?>) uploadFilesObj;
            uploadFiles = new ArrayList<MultipartBody.Part>();
            // Bad entries are skipped one by one instead of failing the whole upload: null
            // entries, entries that are not objects, entries without a string filePath, and files
            // that do not exist or are not open to pages.
            for (Object uploadFileObj : uploadFilesList) {
                if (uploadFileObj == null) {
                    continue;
                }
                Map<String, Object> uploadFileMap = null;
                try {
                    // Round-tripping through JSON turns whatever object type fastjson produced
                    // into a plain Map.
                    uploadFileMap = JSON.parseObject(JSON.toJSONString(uploadFileObj), Map.class);
                } catch (Exception e) {
                }
                if (uploadFileMap == null) {
                    continue;
                }
                Object filePathObj = uploadFileMap.get("filePath");
                if (!(filePathObj instanceof String)) {
                    continue;
                }

                Uri uri = Uri.parse(String.valueOf(filePathObj));
                if (uri == null) {
                    continue;
                }

                File file = new File(uri.getHost() + uri.getPath());
                if (!file.exists() || !BridgeUtil.isOpenToPages(file)) {
                    continue;
                }

                // Defaults: the file's own name as the upload name, and "files" as the form field
                // name.
                Object fileName = uploadFileMap.get("fileName");
                if (!(fileName instanceof String)) {
                    fileName = file.getName();
                }

                Object formName = uploadFileMap.get("formName");
                if (!(formName instanceof String)) {
                    formName = "files";
                }

                MultipartBody.Part part = MultipartBody.Part.createFormData(String.valueOf(formName), String.valueOf(fileName), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                uploadFiles.add(part);
            }
        } catch (Exception e) {
            uploadFiles = null;
        }
        if (uploadFiles == null) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.PARAM_UPLOAD_FILES_ERROR);
            return;
        }

        // Counted after skipped entries are removed. Twelve entries with three missing files give
        // nine parts, which is allowed; ten valid parts are refused.
        if (uploadFiles.size() > 9) {
            requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.FILE_NUM_TOO_MUCH);
            return;
        }

        // 开始上传
        RouteProvider.getInstance().getService(HttpService.class).upload((String) urlObj, headers, params, uploadFiles, new HttpResponse<ResponseBody>() {
            // One ProgressRunnable per upload, created in onStart and reused for every progress
            // post.
            private ProgressRunnable uploadProgressRunnable;
            // Starts at 0, so the first progress event always passes the throttle.
            private long mTimeMillis;

            @Override
            public void onStart(Disposable disposable) {
                uploadProgressRunnable = new ProgressRunnable(true);
                uploadProgressRunnable.message = invokeMessage;
            }

            @Override
            public void onProgress(ProgressEvent progressEvent) {
                if (isShieldInvalidData()) {
                    return;
                }
                // No progress reply when the page gave no progress callback, or when onStart has
                // not yet created the runnable.
                if (TextUtils.isEmpty(jsCallbackProgress) || uploadProgressRunnable == null) {
                    return;
                }
                uploadProgressRunnable.setJsCallbackProgress(jsCallbackProgress);
                uploadProgressRunnable.setProgressEvent(progressEvent);
                uploadProgressRunnable.setStatus(NetWorkStatus.DownLoad.DOWNLOADING);
                // The same runnable instance is posted each time. Its fields are overwritten
                // before each post, so a run reports the latest event set, not necessarily the one
                // current when it was posted.
                MainThreadPostUtils.post(uploadProgressRunnable);
            }

            @Override
            public void onFailed(Exception e) {
                if (uploadProgressRunnable != null) {
                    uploadProgressRunnable.setRequestJsMethod(false);
                }
                LogUtils.e("上传失败：" + e.getMessage());
                // A ResponseException adds its code and message to the status text. Other
                // exceptions send the plain REQUEST_FAIL status.
                if (e instanceof ResponseException) {
                    requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.REQUEST_FAIL.appendMessage(", http错误【" + ((ResponseException) e).getCode() + "," + ((ResponseException) e).getMessage() + "】"), invokeMessage);
                } else {
                    requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.REQUEST_FAIL, invokeMessage);
                }
            }

            @Override
            public void onSucceed(ResponseBody body) {
                if (uploadProgressRunnable != null) {
                    uploadProgressRunnable.setRequestJsMethod(false);
                }
                if (body == null) {
                    requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.RETURN_DATA_ERROR, invokeMessage);
                    return;
                }
                String result = null;
                try {
                    result = body.string();
                } catch (Exception e) {
                }
                LogUtils.e("上传成功：" + result);
                if (result == null) {
                    requestJsMethod(jsCallback, "uploads", null, NetWorkStatus.UpLoad.RETURN_DATA_ERROR, invokeMessage);
                    return;
                }
                Object resultObj = null;
                try {
                    resultObj = JSON.parse(result);
                } catch (Exception e) {

                }
                if (resultObj != null) {
                    requestJsMethod(jsCallback, "uploads", resultObj, NetWorkStatus.UpLoad.SUCCESS, invokeMessage);
                } else {
                    requestJsMethod(jsCallback, "uploads", BridgeUtil.getH5JSON(result), NetWorkStatus.UpLoad.SUCCESS, invokeMessage);
                }
            }

            // Returns false and moves the window when more than 1000 ms have passed since the last
            // accepted event. Events at 0, 400 and 1200 ms after one accepted at 0 ms: 400 is
            // dropped, 1200 passes.
            private boolean isShieldInvalidData() {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mTimeMillis > INTERVAL_TIME) {
                    mTimeMillis = currentTimeMillis;
                    return false;
                }
                return true;
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * H5文件下载
     */
    private void download(final Map<String, String> queryMap) {
        if (queryMap == null || queryMap.isEmpty()) {
            return;
        }
        final String saveAlbum = queryMap.get("saveAlbum");
        final String savePath = queryMap.get("savePath");
        final String jsCallback = queryMap.get("callback");
        String jsCallbackProgress = queryMap.get("callbackProgress");
        final String jsCallbackSaveAlbum = queryMap.get("callbackSaveAlbum");
        final Message invokeMessage = mMessage;

        final String downloadUrl = queryMap.get("downloadUrl");

        // Connectivity is checked before the URL, so an offline call without downloadUrl still
        // reports NET_NO_CONNECT.
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.NET_NO_CONNECT);
            return;
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_DOWNLOAD_URL_ERROR);
            return;
        }
        //小程序白名单校验
        boolean inWhiteList = checkUrlInWhiteList(String.valueOf(downloadUrl).trim(), DOWNLOAD, queryMap);
        if (!inWhiteList) {
            return;
        }
        // A null savePath means "derive a name from the URL" below; only an explicitly empty one
        // is an error.
        if (savePath != null && savePath.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_PATH_ERROR);
            return;
        }

        //判断是否是0 或 1 保存到本地相册
        if (saveAlbum != null && !TextUtils.equals(saveAlbum, String.valueOf(0)) && !TextUtils.equals(saveAlbum, String.valueOf(1))) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_ALBUM_ERROR);
            return;
        }

        //callbackProgress下载进度回调
        if (jsCallbackProgress != null && jsCallbackProgress.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_CALLBACK_PROGRESS_ERROR);
            return;
        }

        //callbackSaveAlbum保存到相册回调
        if (jsCallbackSaveAlbum != null && jsCallbackSaveAlbum.length() == 0) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_CALLBACK_SAVE_ALBUM_ERROR);
            return;
        }

        String savePathTemp = savePath;

        //处理savePath字段  null:将默认文件下载到nocsan文件夹   空字符串：直接返回错误回调
        if (savePathTemp == null) {
            String[] split = null;
            try {
                Uri uri = Uri.parse(downloadUrl);
                split = uri.getPath().split("/");
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (split != null && split.length > 0) {
                savePathTemp = split[split.length - 1];
            } else {
                savePathTemp = "";
            }
        }

        //处理保存到相册
        File file;
        String baseDir;
        //saveAlbum为null或者0时，保存的文件存放在nocsan文件夹
        if (saveAlbum == null || TextUtils.equals(saveAlbum, String.valueOf(0))) {
            baseDir = BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.NOCSAN);
            //H5传的路径以 "/"开头表示是绝对路径，否则是相对路径
            if (savePathTemp.startsWith("/")) {
                file = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.NOCSAN) + savePathTemp);
            } else {
                file = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.NOCSAN) + File.separator + savePathTemp);
            }
            File nomediaFile = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.NOCSAN) + File.separator + ".nomedia");
            boolean fileExist = FileUtils.isFileExist(nomediaFile.getAbsolutePath());
            if (!fileExist) {
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        } else {
            // Saving to the album uses the DOWNLOAD directory, and no .nomedia file is created.
            baseDir = BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.DOWNLOAD);
            if (savePathTemp.startsWith("/")) {
                file = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.DOWNLOAD) + savePathTemp);
            } else {
                file = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.DOWNLOAD) + File.separator + savePathTemp);
            }
        }

        // Rejects any target whose canonical path leaves the base directory, such as "../../f". An
        // empty name is rejected too: base plus separator resolves to the base itself, which does
        // not start with "base/".
        if (!isInsideDirectory(new File(String.valueOf(baseDir)), file)) {
            requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.PARAM_SAVE_PATH_ERROR);
            return;
        }

        //判断文件是否存在, true 删除旧文件 false 直接下载
        if (FileUtils.isFileExist(file.getAbsolutePath())) {
            FileUtils.deleteFile(file.getAbsolutePath());
        }

        //小程序增加超时时间

        String timeOut = queryMap.get("timeout");
        Map<String, Object> timeoutParams = new HashMap<>();

        //H5传超时时间，优先使用H5传的参数，如果没有，读取小程序的配置
        if (TextUtils.isEmpty(timeOut)) {
            if (mWebkitType == WebkitType.MINI_APP) {
                timeoutParams = buildTimeoutParams(2);
            }
        } else {
            try {
                // Unlike upload, a non-numeric value is caught here and reported as the timeout
                // error.
                int timeOutInt = Integer.parseInt(timeOut);
                if (timeOutInt < INTERVAL_TIME) {
                    requestJsMethod(jsCallback, "timeout", null, NetWorkStatus.UpLoad.PARAM_TIME_OUT_ERROR);
                    return;
                }
                timeoutParams.put("maiaConnectTimeout", timeOutInt);
                timeoutParams.put("maiaReadTimeout", timeOutInt);
                timeoutParams.put("maiaWriteTimeout", timeOutInt);
            } catch (NumberFormatException e) {
                requestJsMethod(jsCallback, "timeout", null, NetWorkStatus.UpLoad.PARAM_TIME_OUT_ERROR);
                return;
            }
        }


        // The download is written to the resolved file; timeoutParams are passed as the request's
        // timeout settings.
        RouteProvider.getInstance().getService(HttpService.class).download(downloadUrl, timeoutParams, file, new HttpResponse<File>() {
            private ProgressRunnable downloadProgressRunnable;
            private long mTimeMillis;

            @Override
            public void onStart(Disposable disposable) {
                downloadProgressRunnable = new ProgressRunnable(true);
                downloadProgressRunnable.message = invokeMessage;
            }

            @Override
            public void onProgress(ProgressEvent progressEvent) {
                if (isShieldInvalidData()) {
                    return;
                }
                if (TextUtils.isEmpty(jsCallbackProgress) || downloadProgressRunnable == null) {
                    return;
                }
                downloadProgressRunnable.setJsCallbackProgress(jsCallbackProgress);
                downloadProgressRunnable.setProgressEvent(progressEvent);
                downloadProgressRunnable.setStatus(NetWorkStatus.DownLoad.DOWNLOADING);
                MainThreadPostUtils.post(downloadProgressRunnable);
            }

            @Override
            public void onFailed(Exception e) {
                if (downloadProgressRunnable != null) {
                    downloadProgressRunnable.setRequestJsMethod(false);
                }
                if (e instanceof ResponseException) {
                    requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.REQUEST_FAIL.appendMessage(", http错误【" + ((ResponseException) e).getCode() + "," + ((ResponseException) e).getMessage() + "】"), invokeMessage);
                } else {
                    requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.REQUEST_FAIL, invokeMessage);
                }
            }

            @Override
            public void onSucceed(File file) {
                if (downloadProgressRunnable != null) {
                    downloadProgressRunnable.setRequestJsMethod(false);
                }

                // The HttpService result file is checked. A missing or nonexistent file gives
                // RETURN_DATA_ERROR.
                if (file != null && file.exists()) {
                    boolean isCompatibleFile = false;

                    for (String s : FORMAT) {
                        if (file.getName().toLowerCase().endsWith(s)) {
                            isCompatibleFile = true;

                            break;
                        }
                    }

                    // With saveAlbum "1" the save-album callback gets its own reply first. Because
                    // its key is null, it carries an empty data map. Unsupported suffixes get
                    // NO_SUPPORT_ERROR; others trigger a gallery refresh. The main callback then
                    // reports success either way.
                    if (TextUtils.equals(saveAlbum, String.valueOf(1))) {
                        if (!isCompatibleFile) {
                            requestJsMethod(jsCallbackSaveAlbum, null, null, NetWorkStatus.DownLoad.NO_SUPPORT_ERROR, invokeMessage);
                        } else {
                            SingleMediaScanner.refreshGallery(file.getAbsolutePath());
                            requestJsMethod(jsCallbackSaveAlbum, null, null, NetWorkStatus.DownLoad.SUCCESS, invokeMessage);
                        }
                    }

                    // The page receives the app-scheme form of the absolute path, not the savePath
                    // it sent.
                    requestJsMethod(jsCallback, "savePath", SCHEME + file.getAbsolutePath(), NetWorkStatus.DownLoad.SUCCESS, invokeMessage);
                } else {
                    requestJsMethod(jsCallback, "savePath", null, NetWorkStatus.DownLoad.RETURN_DATA_ERROR, invokeMessage);
                }
            }

            // Same 1000 ms window as the upload throttle, with its own timestamp per download.
            private boolean isShieldInvalidData() {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mTimeMillis > INTERVAL_TIME) {
                    mTimeMillis = currentTimeMillis;
                    return false;
                }
                return true;
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * Asks PermissionProvider for READ_PHONE_STATE; the reply is built only in grantAll. Either
     * kind of denial gets NO_PERMISSION with null data under the key "data".
     */
    private void networkInfo(final Map<String, String> queryMap) {
        final Message invokeMessage = mMessage;
        PermissionProvider.getInstance().reqPermissions(activityReference.get(), new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int requestCode, int resultCode, int index) {

            }

            @Override
            public void grantAll() {
                Map<String, Object> result = new HashMap<>();
                String[] status = getNetworkInfo();
                if (status == null) {
                    result.put("networkStatus", NET_STATUS_UN_CONNECT);
                    result.put("networkType", NET_TYPE_NONE);
                } else {
                    result.put("networkStatus", status[0]);
                    result.put("networkType", status[1]);
                }

                // isSignal applies only when connected. Absent, empty or "0" means no strength;
                // "1" adds networkSignalStrength; any other value sends SIGNAL_ERROR with null
                // data.
                String isSignal = queryMap.get("isSignal");//是否获取信号强度

                //如果网络连接则判断是是否需要查询信号强度
                if (NET_STATUS_CONNECT.equals(result.get("networkStatus"))) {
                    if (!TextUtils.isEmpty(isSignal) && !TextUtils.equals(isSignal, String.valueOf(0))) {
                        //查询信号强度
                        if (TextUtils.equals(isSignal, String.valueOf(1))) {
                            // The reply waits for the signal callback, so it may arrive after this
                            // method has returned.
                            getNetworkSignalStrength((String) result.get("networkType"), new PhoneUtils.SignalCallback() {
                                @Override
                                public void onSignalStrengths(int strength) {
                                    result.put("networkSignalStrength", String.valueOf(strength));
                                    requestJsMethod(queryMap.get("callback"), "data", result, NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                                }
                            });
                        } else {
                            requestJsMethod(queryMap.get("callback"), "data", null, NetWorkStatus.NetWork.SIGNAL_ERROR, invokeMessage);
                        }
                    } else {
                        requestJsMethod(queryMap.get("callback"), "data", result, NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                    }
                } else {
                    requestJsMethod(queryMap.get("callback"), "data", result, NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                }
            }

            @Override
            public void denied(Permission permission, int requestCode, int resultCode, int index) {
                requestJsMethod(queryMap.get("callback"), "data", null, NetWorkStatus.NetWork.NO_PERMISSION, invokeMessage);
            }

            @Override
            public void deniedAlways(Permission permission, int requestCode, int resultCode, int index) {
                requestJsMethod(queryMap.get("callback"), "data", null, NetWorkStatus.NetWork.NO_PERMISSION, invokeMessage);
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 查询网络信号
     */
    private void getNetworkSignalStrength(String networkType, PhoneUtils.SignalCallback signalCallback) {
        // Wi-Fi ("1") reads a level synchronously. Every other type goes through the telephony
        // signal callback, which calls back asynchronously.
        if (TextUtils.isEmpty(networkType)) {
            return;
        }
        //获取当前网络的信号强度
        if (String.valueOf(1).equals(networkType)) {//Wifi信号强度
            signalCallback.onSignalStrengths(PhoneUtils.getWifiStrengthLevel(GlobalConfig.getApplication()));
        } else {
            PhoneUtils.getSignalStrength(GlobalConfig.getApplication(), signalCallback);
        }
    }

    /**
     * 获取网络信息
     */
    private String[] getNetworkInfo() {
        String[] result = new String[]{NET_STATUS_UN_CONNECT, NET_TYPE_NONE};
        NetworkInfo networkInfo = NetUtils.getNetworkInfo();
        if (networkInfo == null) {
            return result;
        }
        LogUtils.i("networkInfo：" + networkInfo.isAvailable() + "|" + networkInfo.isConnected() + "|" + networkInfo.getTypeName());
        if (networkInfo.isAvailable()) {
            result[0] = NET_STATUS_CONNECT;
            result[1] = NET_TYPE_UNKNOWN;
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                result[1] = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // The telephony subtype refines the mobile generation. Subtypes not listed below
                // keep "-1".
                int telephonyNetworkType = NetUtils.getTelephonyNetworkType(activityReference.get());
                LogUtils.i("telephonyNetworkType：" + telephonyNetworkType);
                switch (telephonyNetworkType) {
                    // NETWORK_TYPE_UNKNOWN reports type "0" although the status stays "1".
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        result[1] = NET_TYPE_NONE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        result[1] = NET_TYPE_MOBILE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        result[1] = NET_TYPE_MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        result[1] = NET_TYPE_MOBILE_4G;
                        // LTE is checked again through NetUtils.adjust5G; when that reports NR,
                        // the type becomes "5" instead of "4". IWLAN stays "4".
                        if (telephonyNetworkType == TelephonyManager.NETWORK_TYPE_LTE) {//LTE 时再确认是否实为 5G
                            int adjust5G = NetUtils.adjust5G(activityReference.get(), telephonyNetworkType);
                            if (adjust5G == TelephonyManager.NETWORK_TYPE_NR) {
                                result[1] = NET_TYPE_MOBILE_5G;
                                LogUtils.i("double check 5G：" + telephonyNetworkType + "|" + adjust5G);
                            }
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        result[1] = NET_TYPE_MOBILE_5G;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * api 请求，保留 Json 格式请求
     */
    private void netWorkRequest(FragmentActivity activity, final Map<String, String> queryMap) {
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.NET_NO_CONNECT);
            return;
        }

        // An empty query map returns without a reply, since it has no callback name.
        if (queryMap == null || queryMap.isEmpty()) {
            return;
        }

        // 检查 data 参数
        Map<String, Object> data = null;
        try {
            data = JSON.parseObject(queryMap.get("data"), Map.class);
        } catch (Exception e) {

        }
        if (data == null) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_DATA_ERROR);
            return;
        }

        // 检查 url 参数
        Object urlObj = data.get("url");
        if (!(urlObj instanceof String)) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_URL_ERROR);
            return;
        }
        String url = String.valueOf(urlObj).trim();
        // A URL of spaces trims to empty and is rejected here.
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_URL_ERROR);
            return;
        }

        //小程序白名单校验
        boolean inWhiteList = checkUrlInWhiteList(url, API, queryMap);
        if (!inWhiteList) {
            return;
        }

        // 检查 params 参数
        Map<String, Object> params = buildMap("params", data);
        if (params == null) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_PARAMS_ERROR);
            return;
        }

        // 检查 header 参数
        Map<String, Object> headers = buildMap("header", data);
        if (headers == null) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_HEADER_ERROR);
            return;
        }

        Object timeOut = data.get("timeout");

        // A non-empty string timeout wins over the mini-app config. Values under 1000 or
        // non-numeric text are answered under the key "timeout".
        if (timeOut instanceof String && !TextUtils.isEmpty((String) timeOut)) {
            try {
                int timeOutInt = Integer.parseInt((String) timeOut);
                if (timeOutInt < INTERVAL_TIME) {
                    requestJsMethod(queryMap.get("callback"), "timeout", null, NetWorkStatus.UpLoad.PARAM_TIME_OUT_ERROR);
                    return;
                }
                headers.put("maiaConnectTimeout", timeOutInt);
                headers.put("maiaReadTimeout", timeOutInt);
                headers.put("maiaWriteTimeout", timeOutInt);
            } catch (NumberFormatException e) {
                requestJsMethod(queryMap.get("callback"), "timeout", null, NetWorkStatus.UpLoad.PARAM_TIME_OUT_ERROR);
                return;
            }
        } else {// 没有传用小程序配置的
            if (mWebkitType == WebkitType.MINI_APP) {
                // Type 0 selects the request timeout from the mini-app config.
                Map<String, Object> timeoutParams = buildTimeoutParams(0);
                if (timeoutParams != null && !timeoutParams.isEmpty()) {
                    headers.putAll(timeoutParams);
                }
            }
        }

        // 检查 method 参数
        Object methodObj = data.get("method");
        if (!(methodObj instanceof String)) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_METHOD_ERROR);
            return;
        }
        // The method is trimmed and later upper-cased, so " post " is sent as POST.
        String method = String.valueOf(methodObj).trim();
        if (TextUtils.isEmpty(method)) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.PARAM_METHOD_ERROR);
            return;
        }

        //判断网络是否可用
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.NET_NO_CONNECT);
            return;
        }

        // 开始请求
        final Message invokeMessage = mMessage;
        HttpResponse<HttpResponseBean> httpResponse = new HttpResponse<HttpResponseBean>() {
            @Override
            public void onSucceed(HttpResponseBean body) {
                // A bean that is not a Map sends its body and headers. A bean that is a Map has
                // its "headers" entry removed. If that entry is a Map it becomes the reply headers
                // and the rest of the map is the response; otherwise the bean's own headers are
                // used.
                if (!(body instanceof Map)) {
                    requestJsMethod(queryMap.get("callback"), "response", body.getBody(), body.getHeaders(), NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                } else {
                    Object headersObj = ((Map) body).remove("headers");
                    if (headersObj instanceof Map) {
                        requestJsMethod(queryMap.get("callback"), "response", body, (Map) headersObj, NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                    } else {
                        requestJsMethod(queryMap.get("callback"), "response", body, body.getHeaders(), NetWorkStatus.NetWork.SUCCESS, invokeMessage);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A ResponseException adds its code and message to the status text.
                if (e instanceof ResponseException) {
                    requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.REQUEST_FAIL.appendMessage("请求失败, http错误【" + ((ResponseException) e).getCode() + "," + ((ResponseException) e).getMessage() + "】"), invokeMessage);
                } else {
                    requestJsMethod(queryMap.get("callback"), "response", null, NetWorkStatus.NetWork.REQUEST_FAIL, invokeMessage);
                }
            }
        };
        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
        // Only GET and POST are sent. Any other method gets PARAM_METHOD_ERROR with an empty
        // header map.
        if (TextUtils.equals(String.valueOf(method).trim().toUpperCase(), "GET")) {
            httpService.get(activity, (String) urlObj, headers, params, httpResponse, HttpOpt.create(false));
        } else if (TextUtils.equals(String.valueOf(method).trim().toUpperCase(), "POST")) {
            httpService.post(activity, (String) urlObj, headers, params, httpResponse, HttpOpt.create(false));
        } else {
            // 这种 method 暂时不支持
            requestJsMethod(queryMap.get("callback"), "response", null, new HashMap(), NetWorkStatus.NetWork.PARAM_METHOD_ERROR);
        }
    }

    private boolean isMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. Adding the separator stops
     * "/a/nocsan2/f" from matching base "/a/nocsan". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Outside mini apps every URL passes. In a mini app the lookup uses the app key, the URL and
     * the bridge path, so API, upload and download can have different lists. A miss answers under
     * "whiteList" and returns false.
     */
    private boolean checkUrlInWhiteList(String url, String path, Map<String, String> queryMap) {
        if (isMiniApp()) {
            boolean urlInWhiteList = MiniAppWhiteListProvider.getInstance().urlInWhiteList(mAppKey, url, path);
            if (urlInWhiteList) {
                return true;
            } else {
                requestJsMethod(queryMap.get("callback"), "whiteList", null,
                        NetWorkStatus.NetWork.URL_NOT_IN_WHITE_LIST.setMessage("非法访问:" + url));
                return false;
            }
        }
        return true;
    }

    /**
     * Overloads without a Message use mMessage as it is at call time. They suit synchronous
     * replies; asynchronous callbacks pass their captured invokeMessage instead.
     */
    private void requestJsMethod(String event, String key, Object data, TypeStatus typeStatus) {
        requestJsMethod(event, key, data, null, typeStatus);
    }

    private void requestJsMethod(String event, String key, Object data, TypeStatus typeStatus, Message message) {
        requestJsMethod(event, key, data, null, typeStatus, message);
    }

    private void requestJsMethod(String event, String key, Object data, Map headers, TypeStatus typeStatus) {
        requestJsMethod(event, key, data, headers, typeStatus, mMessage);
    }

    /**
     * Sends nothing when the web view is gone, is not a View, or the event name is empty. The data
     * is wrapped as {key: data}, or sent as an empty map when key is empty. The overload with
     * headers is used only when headers are non-null.
     */
    private void requestJsMethod(String event, String key, Object data, Map headers, TypeStatus typeStatus, Message message) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView iMaiaWebView = mWebViewReference.get();
        if (iMaiaWebView == null) {
            return;
        }
        if (iMaiaWebView instanceof View && iMaiaWebView != null && !TextUtils.isEmpty(event)) {
            Map<String, Object> callbackData = new HashMap<>();
            if (!TextUtils.isEmpty(key)) {
                callbackData.put(key, data);
            }
            if (headers != null) {
                BridgeUtil.requestJsMethod(iMaiaWebView, event, callbackData, headers, typeStatus.status(), typeStatus.message(), message.isInvokeFromQuickJs());
            } else {
                BridgeUtil.requestJsMethod(iMaiaWebView, event, callbackData, typeStatus.status(), typeStatus.message(), message.isInvokeFromQuickJs());
            }

            // Progress replies log the percentage; others log only the status message.
            if (data instanceof ProgressEvent) {
                LogUtils.e(typeStatus.message() + "，已完成: " + ((ProgressEvent) data).progress + "%");
            } else {
                LogUtils.e(typeStatus.message());
            }
        }
    }

    /**
     * Missing data, empty key or missing entry give an empty map, so optional sections pass. A
     * present non-object gives null, which callers report as a parameter error. Entries with null
     * values or empty keys are dropped. Keys become strings, so a key 1 becomes "1" and a null key
     * "null".
     */
    private Map<String, Object> buildMap(String key, Map<String, Object> data) {
        if (data == null || TextUtils.isEmpty(key)) {
            return new HashMap<>();
        }
        Object object = data.get(key);
        if (object == null) {
            return new HashMap<>();
        }
        if (!(object instanceof Map)) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
            if (entry == null) {
                continue;
            }
            String mapKey = String.valueOf(entry.getKey());
            Object mapValue = entry.getValue();
            if (TextUtils.isEmpty(mapKey) || mapValue == null) {
                continue;
            }
            result.put(mapKey, mapValue);
        }
        return result;
    }

    /**
     * 检查权限
     */
    private static boolean checkPermissionAllGranted() {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 构建上传，下载文件请求的超时时间
     */
    private Map<String, Object> buildTimeoutParams(int type) {
        IMaiaWebView iMaiaWebView = mWebViewReference.get();
        if (iMaiaWebView == null) {
            return null;
        }
        FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return null;
        }
        MiniAppConfigModel configModel = MiniAppUtils.getMiniAppConfigModel(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
        if (configModel == null) {
            return null;
        }
        MiniAppJsonModel.MiniAppNetWorkTimeout miniAppNetWorkTimeout = configModel.getNetworkTimeout();
        if (miniAppNetWorkTimeout == null) {
            return null;
        }
        String timeout;
        // Any type other than 0 starts from null, then types 1 and 2 overwrite it; any other type
        // stays null and returns null.
        if (type == 0) {
            timeout = miniAppNetWorkTimeout.getRequest();
        } else {
            timeout = null;
        }

        if (type == 1) {
            timeout = miniAppNetWorkTimeout.getUploadFile();
        }
        if (type == 2) {
            timeout = miniAppNetWorkTimeout.getDownloadFile();
        }
        if (TextUtils.isEmpty(timeout)) {
            return null;
        }
        Map<String, Object> timeoutParams = new HashMap<>();
        timeoutParams.put("maiaConnectTimeout", timeout);
        timeoutParams.put("maiaReadTimeout", timeout);
        timeoutParams.put("maiaWriteTimeout", timeout);
        return timeoutParams;
    }

    /**
     * Carries the latest progress event to the page on the main thread. Each transfer owns one
     * instance and updates its fields before posting it. message is set directly by the enclosing
     * class after construction.
     */
    private class ProgressRunnable implements Runnable {
        private ProgressEvent progressEvent;
        private String jsCallbackProgress;
        private TypeStatus status;
        /**
         * Cleared by onSucceed and onFailed so runs still queued after the final reply do nothing.
         */
        private boolean isRequestJsMethod;
        private Message message;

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
            isRequestJsMethod = requestJsMethod;
        }

        /**
         * Sends the current event under the key "progress" to the progress callback, using the
         * message captured when the transfer started.
         */
        @Override
        public void run() {
            if (isRequestJsMethod) {
                requestJsMethod(jsCallbackProgress, "progress", progressEvent, status, message);
            }
        }
    }


}
