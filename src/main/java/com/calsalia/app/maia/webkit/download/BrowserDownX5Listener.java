/*
 * Handles download requests from the X5 WebView (com.tencent.smtt.sdk DownloadListener) through
 * the same flow as the platform listener. An optional DownloadDecider veto comes first, then the
 * activity's indicator is hidden. The request then either goes to an external app or is downloaded
 * locally after storage permissions are granted. The local path derives a file name, keeps it
 * inside the download folder, reuses a cached copy or fetches with the page's cookies via
 * HttpService. Each fetch is tracked as a DownTask in BrowserDownloadManager.
 */
package com.calsalia.app.maia.webkit.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.DownFileTypeProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.Permission;
import com.tencent.smtt.sdk.DownloadListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

/**
 * 文件下载的时候需要做存储权限的申请
 */
public class BrowserDownX5Listener implements DownloadListener {

    /**
     * Requested together; only grantAll starts the download, while a partial grant just logs the
     * counts.
     */
    private static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Weak reference whose get() can return null after the activity is gone, so callbacks re-check
     * it.
     */
    private WeakReference<FragmentActivity> activityReference;
    /**
     * Application context used to start the external viewer independently of the activity.
     */
    private WeakReference<Context> contextReference;

    /**
     * Decides whether files are opened through BridgeUtil.openFileWithX5 or BridgeUtil.openFile.
     */
    private boolean isUseX5FileBrowse;


    /**
     * A null activity throws NullPointerException from the constructor's requireNonNull.
     */
    public static BrowserDownX5Listener create(FragmentActivity activity, boolean isUseX5FileBrowse) {
        return new BrowserDownX5Listener(activity, isUseX5FileBrowse);
    }

    private BrowserDownX5Listener(FragmentActivity activity, boolean isUseX5FileBrowse) {
        Objects.requireNonNull(activity, "params is null.");
        activityReference = new WeakReference<>(activity);
        contextReference = new WeakReference<>(activity.getApplicationContext());
        this.isUseX5FileBrowse = isUseX5FileBrowse;
    }

    /**
     * A missing activity or a decider that returns false ends the request before any UI change or
     * permission prompt.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.d(url + "|" + userAgent + "|" + contentDisposition + "|" + mimetype + "|" + contentLength);
        if (activityReference == null || activityReference.get() == null) {
            return;
        }
        DownloadDecider downloadDecider = BundleHandlerContainer.getInstance().getDownloadDecider();
        if (downloadDecider != null) {
            if (!downloadDecider.accept(url, userAgent, contentDisposition, mimetype, contentLength)) {
                LogUtils.i("不执行文件下载|" + url);
                return;
            }
        }
        if (activityReference.get() instanceof INavigationListener) {
            INavigationListener iNavigationListener = (INavigationListener) activityReference.get();
            iNavigationListener.hideIndicator();
        }
        // For local, the configured downPath is used when it is non-empty, otherwise the
        // activity's default open-download path. broswer hands off to an external app, and any
        // other type does nothing.
        DownFileType type = DownFileTypeProvider.getInstance().getType();
        switch (type) {
            case local: {
                String downPath = BridgeManager.getInstance().getWebKitConfig().downPath;
                if (StringUtils.isNotEmpty(downPath)) {
                    // The four-argument downWithLocal passes activityReference.get() straight to
                    // the permission request; the activity was checked non-null at the top of this
                    // method.
                    downWithLocal(url, contentDisposition, mimetype, downPath);
                } else {
                    downWithLocal(url, contentDisposition, mimetype);
                }
                break;
            }
            case broswer:
                downWithBroswer(url);
                break;
        }
    }

    /**
     * Launches ACTION_VIEW from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void downWithBroswer(String url) {
        //交给系统浏览器打开下载地址
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextReference.get().startActivity(intent);
    }

    /**
     * Used when no downPath is configured; does nothing if the activity has already been released.
     */
    private void downWithLocal(String url, String contentDisposition, String mimetype) {
        if (activityReference != null && activityReference.get() != null) {
            downWithLocal(url, contentDisposition, mimetype, com.calsalia.app.maia.core.util.FileUtils.getOpenDownPath(activityReference.get()));
        }
    }

    /**
     * 下载文件/图片使用本地文件管理器打开
     */
    private void downWithLocal(final String url, final String contentDisposition, final String mimetype, final String downloadDir) {
        //开始执行文件下载,先判断权限
        PermissionProvider.getInstance().reqPermissions(activityReference.get(),
                new PermissionProvider.ReqPermissionsResult() {
                    // Called per permission result and only logs; the work happens in grantAll.
                    @Override
                    public void granted(Permission permission, int grantedCount, int deniedCount, int askCount) {
                        LogUtils.d(grantedCount + "|" + deniedCount + "|" + askCount);
                    }

                    @Override
                    public void grantAll() {
                        try {
                            // The activity is re-checked because the permission result arrives
                            // later, after the request.
                            if (activityReference == null || activityReference.get() == null) {
                                return;
                            }
                            FragmentActivity activity = activityReference.get();
                            String downFileName = BridgeUtil.getDownFileName(url, contentDisposition, mimetype);
                            // Rejects names that resolve outside downloadDir with IOException,
                            // which the outer catch reports as a failed download.
                            File file = resolveDownFile(downloadDir, downFileName);
                            LogUtils.i(file.getPath());
                            // An existing file for a URL that allows caching is opened at once,
                            // and no network request is made.
                            if (BridgeUtil.isDownloadFileUseCache(url) && file.exists()) {
                                if (isUseX5FileBrowse) {
                                    BridgeUtil.openFileWithX5(activityReference.get(), file);
                                } else {
                                    BridgeUtil.openFile(activityReference.get(), file);
                                }
                                return;
                            }
                            HttpService service = RouteProvider.getInstance().getService(HttpService.class);
                            HttpOpt httpOpt = HttpOpt.create();
                            // The inflated loading view shown during the download can be cancelled
                            // by the user.
                            httpOpt.loadingCancelable = true;
                            httpOpt.loadingView = LayoutInflater.from(activity).inflate(R.layout.maia_webkit_down_loading, null);

                            // Cookies are synced and read for the URL so the request carries the
                            // page's cookies; an empty value sends no Cookie header.
                            CookieSyncManager.createInstance(activity).sync();
                            String Cookie = CookieManager.getInstance().getCookie(url);

                            Map<String, Object> headers = new ArrayMap<>();
                            if (StringUtils.isNotEmpty(Cookie)) {
                                headers.put("Cookie", Cookie);
                            }
                            // Added to the manager before the request begins; onStart then stores
                            // the request's Disposable on the task.
                            final BrowserDownloadManager.DownTask downTask = BrowserDownloadManager.DownTask.create(url, contentDisposition, mimetype);
                            BrowserDownloadManager.getInstance().add(downTask);
                            service.download(activity, url, headers, file, new HttpResponseListener<File>() {

                                @Override
                                public void onStart(Disposable disposable) {
                                    LogUtils.d("onStart");
                                    downTask.setDisposable(disposable);
                                }

                                // The file opens only if the activity is still alive, yet the task
                                // is marked successful regardless.
                                @Override
                                public void onSucceed(File data) {
                                    LogUtils.d("onSucceed|" + (data != null && data.exists()));
                                    // A null file counts as a failure even on the success
                                    // callback, and success is never set on the task.
                                    if (data == null) {
                                        showToast("文件下载失败");
                                        return;
                                    }
                                    // Reports the absolute path of the saved file.
                                    showToast("附件下载完成,保存的路径是:" + data.getAbsolutePath());
                                    if (activityReference != null && activityReference.get() != null) {
                                        if (isUseX5FileBrowse) {
                                            //以腾讯的X5文档加载地文件打开
                                            BridgeUtil.openFileWithX5(activityReference.get(), data);
                                        } else {
                                            //直接以系统自带的方式打开
                                            BridgeUtil.openFile(activityReference.get(), data);
                                        }
                                    }

                                    downTask.setSuccess(true);
                                }

                                // Only the outer exception's message is shown, even when it wraps
                                // a cause.
                                @Override
                                public void onFailed(Exception e) {
                                    LogUtils.d("onFailed");
                                    showToast(e.getMessage());
                                    downTask.setFails(true);
                                }

                                @Override
                                public void onComplete() {
                                    LogUtils.d("onComplete");
                                    downTask.setComplete(true);
                                }

                                @Override
                                public void onProgress(ProgressEvent event) {
                                    LogUtils.d("onProgress|" + JSON.toJSONString(event));
                                    downTask.setProgressEvent(event);
                                }
                            }, httpOpt);
                        } catch (Exception e) {
                            // Covers failures before the request is handed to HttpService,
                            // including the path check and layout inflation.
                            LogUtils.e(e);
                            showToast("文件下载失败");
                        }
                    }

                    // Denial, whether once or permanent, only shows a prompt and never starts the
                    // download.
                    @Override
                    public void denied(Permission permission, int grantedCount, int deniedCount, int askCount) {
                        showToast("开启权限后才能进行下载操作");
                    }

                    @Override
                    public void deniedAlways(Permission permission, int grantedCount, int deniedCount, int askCount) {
                        showToast("开启权限后才能进行下载操作");
                    }
                }, REQUEST_PERMISSIONS);
    }

    private void showToast(String message) {
        MainThreadPostUtils.toast(message);
    }

    /**
     * Canonical paths must share the downloadDir prefix plus a separator. For instance, dir /d
     * with name ../x becomes /x and throws, and /d2/x also fails because it lacks /d/.
     */
    private static File resolveDownFile(String downloadDir, String downFileName) throws IOException {
        File file = new File(downloadDir, downFileName);
        String dirPath = new File(downloadDir).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + downFileName);
        }
        return file;
    }
}
