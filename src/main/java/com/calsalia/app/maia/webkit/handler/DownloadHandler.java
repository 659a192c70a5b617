/*
 * Lets H5 pages start, query, pause, resume and delete file downloads through DownloadService, and
 * sends each outcome back to a JS callback named in the request. handler() checks that the weakly
 * held web view is still a View inside a FragmentActivity that is not destroyed. On Android 6.0
 * and later it also makes sure both storage permissions are granted, then handlerMessage() picks
 * one operation by the message path. Each operation reads and checks its query parameters, then
 * calls DownloadService with a listener that turns results into DownloadStatus codes. Every reply
 * goes through requestJsMethod, which reads the most recently stored message to pick the QuickJs
 * flag.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.download.DownloadDataBean;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.handler.DownloadStatus.Status;
import com.calsalia.app.maia.webkit.handler.DownloadStatus.startStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5批量下载http和https文件API参数传递
 *
 */
public class DownloadHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "download";
    private static final String SCHEME = "iceassets:/";

    /**
     * Matched exactly against Message.getPath(); for example only "/start" starts a download, and
     * "start" or "/start/" falls to the default branch.
     */
    private static final String START = "/start";
    private static final String QUERY = "/query";
    private static final String SUSPEND = "/suspend";
    private static final String RESUME = "/resume";
    private static final String DELETE = "/delete";

    /**
     * Both must be granted for the check to pass; the check only runs on Android 6.0 and later.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /**
     * Held weakly, so the handler does not keep the web view reachable; once it is collected,
     * handler() returns false and every later reply is dropped without notice.
     */
    private WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Replaced on each handler call and read by requestJsMethod and the permission callback for
     * the QuickJs flag; listener callbacks that fire later read whichever message was stored last.
     */
    private Message mMessage;
    /**
     * Passed to DownloadService for start, query, suspend and resume; delete does not use it.
     */
    private Context mContext;

    public DownloadHandler(Context context, IMaiaWebView webView) {
        mWebViewReference = new WeakReference<>(webView);
        mContext = context;
    }

    /**
     * Returns false when nothing can be done or the path is unknown; true when an operation ran or
     * the permission prompt was started.
     */
    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Stored before the web view checks, so it is set even when this call returns false.
        mMessage = message;

        if (mWebViewReference == null) {
            return false;
        }

        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) {
            return false;
        }
        if (!(webView instanceof View)) {
            return false;
        }

        // The activity hosts the RxPermissions prompt; a destroyed activity stops handling before
        // any permission request.
        FragmentActivity activity = ActivityUtils.findActivity(((View) webView), FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return false;
        }

        if (message == null) {
            return false;
        }
        //权限控制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {//android 6.0以上
            // With both permissions already granted, or below 6.0, the message is handled at once;
            // otherwise handling waits until the user answers the prompt.
            return handlerMessageAfterRequestPermission(new RxPermissions(activity),webView, message);
        }
        return handlerMessage(message);
    }


    /**
     * An unknown path returns false and sends no JS reply. Each branch passes the query map as it
     * is; if the map is null, the operation returns at once with no reply, since there is no
     * callback name to answer.
     */
    private boolean handlerMessage(Message message) {
        String path = message.getPath();
        switch (path) {
            case START://启动批量下载
                Map<String, String> startParameter = message.getQueryMap();
                startDownload(startParameter);
                break;
            case QUERY://查询下载
                Map<String, String> queryParameter = message.getQueryMap();
                queryDownload(queryParameter);
                break;
            case SUSPEND://暂停下载
                Map<String, String> suspendParameter = message.getQueryMap();
                suspendDownload(suspendParameter);
                break;
            case RESUME://继续下载
                Map<String, String> resumeParameter = message.getQueryMap();
                resumeDownload(resumeParameter);
                break;
            case DELETE://删除下载
                Map<String, String> deleteParameter = message.getQueryMap();
                deleteDownload(deleteParameter);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 启动下载
     */
    private void startDownload(Map<String, String> parameterMap) {
        // No map means no callback name, so the call ends without any reply.
        if (parameterMap == null) {
            return;
        }
        // downloadUrl is required; savePath and resume may be left out but not sent empty.
        // callback receives the request id when the task starts; finishCallback receives the final
        // result or a validation error.
        String downloadUrl = parameterMap.get("downloadUrl");
        String savePath = parameterMap.get("savePath");
        String resume = parameterMap.get("resume");
        String jsCallback = parameterMap.get("callback");
        String finishCallback = parameterMap.get("finishCallback");

        //参数合法性校验
        if (TextUtils.isEmpty(downloadUrl)) {
            requestJsMethod(finishCallback, startStatus.PARAM_URL_ERROR);
            return;
        }
        // Only an empty string fails here. A missing savePath (null) goes on to DownloadService;
        // savePath="" replies 1001 to finishCallback.
        if (savePath != null && savePath.length() == 0) {
            requestJsMethod(finishCallback, startStatus.PARAM_SAVE_PATH_ERROR);
            return;
        }
        if (resume != null && resume.length() == 0) {
            requestJsMethod(finishCallback, startStatus.PARAM_RESUME_ERROR);
            return;
        }

        // The service runs the download and drives the listener below: onStart answers on
        // callback, and the other methods answer on finishCallback.
        RouteProvider.getInstance().getService(DownloadService.class).download(
                mContext,
                downloadUrl,
                savePath,
                resume,
                new DownloadResponseListener<File>() {

                    @Override
                    public void onStart(String id) {
                        // requestJsMethod also drops an empty callback name, so the id is only
                        // sent when callback is non-empty, and then it is sent even when the id is
                        // empty.
                        if (jsCallback == null && TextUtils.isEmpty(id)) {
                            return;
                        } else {
                            requestJsMethod(jsCallback, "requestId", id, null);
                        }

                    }

                    @Override
                    public void onSuccess(File data) {
                        if (data == null || !data.isFile()) {
                            requestJsMethod(finishCallback, "downloadPath", data == null ? null : "iceassets:/" + data.getAbsolutePath(), startStatus.PARAM_RETURN_DATA_ERROR);
                        } else {
                            requestJsMethod(finishCallback, "downloadPath", "iceassets:/" + data.getAbsolutePath(), startStatus.SUCCESS);
                        }
                    }

                    @Override
                    public void onFailed(Exception e, String savePath) {

                        // For a ResponseException the code stays 2000 and the exception message is
                        // added after a comma to the status text.
                        if (e instanceof ResponseException) {
                            requestJsMethod(finishCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR.appendMessage("," + e.getMessage()));
                        } else {
                            requestJsMethod(finishCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR);
                        }
                    }

                    @Override
                    public void onOtherMessage(int code, String obj) {
                        // Only 2001 is forwarded; any other code sends nothing to finishCallback.
                        if (code == startStatus.PARAM_NET_NO_CONTENT.status()) {
                            requestJsMethod(finishCallback, "downloadPath", obj, startStatus.PARAM_NET_NO_CONTENT);
                        }
                    }

                }
        );
    }

    /**
     * 查询下载
     */
    private void queryDownload(Map<String, String> parameterMap) {
        if (parameterMap == null) {
            return;
        }
        String requestIds = parameterMap.get("requestIds");
        String jsCallback = parameterMap.get("callback");
        // Network is checked before the ids, so an offline device replies 2001 even when
        // requestIds is empty.
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(jsCallback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestIds)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        // requestIds goes to the service as one string; a null result sends no reply at all.
        List<DownloadInfo> dataBeans = RouteProvider.getInstance().getService(DownloadService.class).query(mContext, requestIds);
        if (dataBeans == null) {
            return;
        } else {
            List<DownloadDataBean> results = new ArrayList<>();
            // Copies five fields of each DownloadInfo into a DownloadDataBean in the same order,
            // and sends the list under results with no status code.
            for (int i = 0; i < dataBeans.size(); i++) {
                DownloadDataBean dataBean = new DownloadDataBean();
                dataBean.setRequestId(dataBeans.get(i).getRequestId());
                dataBean.setHas(dataBeans.get(i).getHas());
                dataBean.setTotal(dataBeans.get(i).getTotal());
                dataBean.setDone(dataBeans.get(i).getDone());
                dataBean.setDownloadPath(dataBeans.get(i).getDownloadPath());
                results.add(dataBean);
            }
            requestJsMethod(jsCallback, "results", results, null);
        }
    }

    /**
     * 暂停下载
     */
    private void suspendDownload(Map<String, String> parameterMap) {
        if (parameterMap == null) {
            return;
        }
        String requestId = parameterMap.get("requestId");
        String jsCallback = parameterMap.get("callback");
        // Same order as queryDownload: offline replies 2001 first, then an empty requestId replies
        // 1000.
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(jsCallback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        // onStart sends nothing here; the other three methods reply on callback.
        RouteProvider.getInstance().getService(DownloadService.class).suspend(mContext, requestId, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(File data) {
                if (data == null || !data.isFile()) {
                    requestJsMethod(jsCallback, "downloadPath", data == null ? null : "iceassets:/" + data.getAbsolutePath(), startStatus.PARAM_RETURN_DATA_ERROR);
                } else {
                    requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + data.getAbsolutePath(), startStatus.SUCCESS);
                }
            }


            @Override
            public void onFailed(Exception e, String savePath) {
                if (e instanceof ResponseException) {
                    requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR.appendMessage("," + e.getMessage()));
                } else {
                    requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR);
                }
            }

            @Override
            public void onOtherMessage(int code, String obj) {
                // Codes 1000 and 1301 to 1304 map to the status with that code; any other code
                // reports success with code 0.
                if (code == Status.PARAM_REQUEST_ID_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
                } else if (code == Status.PARAM_SUSPEND_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_SUSPEND_ERROR);
                } else if (code == Status.PARAM_SUSPEND_FINISH_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_SUSPEND_FINISH_ERROR);
                } else if (code == Status.PARAM_SUSPEND_DOWNLOAD_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_SUSPEND_DOWNLOAD_ERROR);
                } else if (code == Status.PARAM_SUSPEND_DELETE_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_SUSPEND_DELETE_ERROR);
                } else {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_SUCCESS);
                }
            }
        });
    }


    /**
     * 继续下载
     */
    private void resumeDownload(Map<String, String> parameterMap) {
        if (parameterMap == null) {
            return;
        }
        String requestId = parameterMap.get("requestId");
        String jsCallback = parameterMap.get("callback");
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(jsCallback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        RouteProvider.getInstance().getService(DownloadService.class).resume(mContext, requestId, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(File data) {
                requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + data.getAbsolutePath(), startStatus.SUCCESS);
            }

            @Override
            public void onFailed(Exception e, String savePath) {
                if (e instanceof ResponseException) {
                    // The HTTP code and message are added in brackets; for example code 404 keeps
                    // status 2000 and its text ends with ,http错误【404, followed by the message and
                    // 】.
                    requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR.appendMessage(",http错误【" + ((ResponseException)e).getCode() + "," + ((ResponseException)e).getMessage() + "】"));
                } else {
                    requestJsMethod(jsCallback, "downloadPath", "iceassets:/" + savePath, startStatus.PARAM_REQUEST_ERROR);
                }
            }

            @Override
            public void onOtherMessage(int code, String obj) {
                // Codes 1000, 1403, 1401 and 1402 map to their statuses; any other code reports
                // success with obj sent as downloadPath without the iceassets:/ prefix.
                if (code == Status.PARAM_REQUEST_ID_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
                } else if (code == Status.PARAM_FILE_DELETE_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_FILE_DELETE_ERROR);
                } else if (code == Status.PARAM_RESUME_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_RESUME_ERROR);
                } else if (code == Status.PARAM_FILE_FINISH_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_FILE_FINISH_ERROR);
                } else {
                    requestJsMethod(jsCallback, "downloadPath", obj, Status.PARAM_REQUEST_SUCCESS);
                }
            }
        });

    }

    /**
     * 删除下载
     */
    private void deleteDownload(Map<String, String> parameterMap) {
        if (parameterMap == null) {
            return;
        }
        String requestId = parameterMap.get("requestId");
        String delType = parameterMap.get("delType");
        String jsCallback = parameterMap.get("callback");
        // Unlike the other operations that take a requestId, delete makes no network check.
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        // Empty delType replies 1501; a missing delType goes on to the range check.
        if (delType != null && delType.length() == 0) {
            requestJsMethod(jsCallback, Status.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        // Only 0, 1 and 2 pass the range check; "3" replies 1501. A missing or non-numeric delType
        // makes parseInt throw; the exception is only logged, and the delete goes ahead with that
        // value, so "abc" reaches the service.
        try {
            if (Integer.parseInt(delType) != 0 && Integer.parseInt(delType) != 1 && Integer.parseInt(delType) != 2) {
                requestJsMethod(jsCallback, Status.PARAM_RESOURCE_TYPE_ERROR);
                return;
            }
        } catch (NumberFormatException e) {
            LogUtils.e(e);
        }
        // Only onOtherMessage replies; onStart, onSuccess and onFailed send nothing.
        RouteProvider.getInstance().getService(DownloadService.class).delete(requestId, delType, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(File data) {

            }

            @Override
            public void onFailed(Exception e, String requestId) {

            }

            @Override
            public void onOtherMessage(int code, String obj) {
                // PARAM_DELETE_SUCCESS and PARAM_REQUEST_SUCCESS both use code 0, so code 0 always
                // matches this first branch; codes not listed fall to PARAM_REQUEST_SUCCESS.
                if (code == Status.PARAM_DELETE_SUCCESS.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DELETE_SUCCESS);
                } else if (code == Status.PARAM_DELETE_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DELETE_ERROR);
                } else if (code == Status.PARAM_DOWNLOADING_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DOWNLOADING_ERROR);
                } else {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_SUCCESS);
                }
            }
        });
    }


    /**
     * Sends only the status, with an empty payload map.
     */
    private void requestJsMethod(String jsCallback, TypeStatus status) {
        requestJsMethod(jsCallback, null, null, status);
    }

    /**
     * 调用H5方法
     *
     * @param jsCallback js回调方法标识
     */

    private void requestJsMethod(String jsCallback, String key, Object value, TypeStatus status) {
        // The reply is dropped when the web view is gone or not a View, or when no callback name
        // was given. key enters the payload only when non-empty, and its value may be null; a null
        // status uses the overload without code and message.
        if (mWebViewReference == null) {
            return;
        }

        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) {
            return;
        }
        if (!(webView instanceof View)) {
            return;
        }
        if (webView == null || TextUtils.isEmpty(jsCallback)) {
            return;
        } else {
            Map<String, Object> map = new HashMap<>();
            if (!TextUtils.isEmpty(key)) {
                map.put(key, value);
            }
            if (status != null) {
                BridgeUtil.requestJsMethod(webView, jsCallback, map, status.status(), status.message(), mMessage.isInvokeFromQuickJs());
            } else {
                BridgeUtil.requestJsMethod(webView, jsCallback, map, mMessage.isInvokeFromQuickJs());
            }
        }
    }

    /**
     * 请求文件读写权限，并在授予权限后执行handler操作
     */
    private boolean handlerMessageAfterRequestPermission(RxPermissions rxPermissions,IMaiaWebView webView, Message message) {
        // Returns true at once, and the answer arrives later. If granted, the stored message is
        // handled and the result of handlerMessage is dropped, so an unknown path gets no reply.
        // If denied, NO_PERMISSION goes to the request's callback and a toast asks the user to
        // enable the permission in settings.
        rxPermissions.request(PERMISSIONS)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        handlerMessage(message);
                    } else {
                        BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null,
                                NetWorkStatus.NetWork.NO_PERMISSION.status(),
                                NetWorkStatus.NetWork.NO_PERMISSION.message(), mMessage.isInvokeFromQuickJs());
                        MainThreadPostUtils.toast("请前往设置中开启权限");
                    }
                });
        return true;
    }

    /**
     * 检查文件读写权限是否允许请求
     */
    private static boolean checkPermissionAllGranted() {
        // Checks against the application context and returns false at the first permission not
        // granted, so true means both are granted.
        for (String permission : PERMISSIONS) {
            int state = ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
