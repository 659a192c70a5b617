/*
 * Checks a server for a newer offline HTML bundle for one app key, downloads and MD5-checks its
 * zip, unzips it in the background and reports a file, version and status to a LoadWatcher.
 * startTask validates the parsed URI and may ask for storage permission, runTask(), resolves the
 * current local version, startCheckUpdate posts the version check, and either a cached zip with
 * the same MD5 is reused or startZipPackageDownLoad fetches it. runTask(File) then executes this
 * AsyncTask: doInBackground unzips, and onPostExecute reports the result and caches the new
 * version as the temporary one. The new-version path fields are written in the check callback and
 * read later by doInBackground, so they must be set before execution. The static updateHtmlVersion
 * is a separate call that promotes the temporary version and deletes the directories of other
 * versions.
 */
package com.calsalia.app.maia.webkit.offline;

import android.Manifest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * doInBackground returns a BridgeOffLineStatus when it fails and a File for the unzipped entry
 * page when it succeeds; onPostExecute branches on which of the two it received.
 */
public class BridgeOffLineProvider extends AsyncTask<File, Void, Object> {
    /**
     * Both permissions are checked as a set: on API 23 and above the task runs without a prompt
     * only when every entry is already granted.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Only one of this field and mActivityWeakReference is set, depending on which factory was
     * used; getRxPermissions tries the activity first and then the fragment.
     */
    private WeakReference<Fragment> mFragmentWeakReference;
    private WeakReference<FragmentActivity> mActivityWeakReference;
    /**
     * May be null when the URI cannot be parsed; startTask checks this before anything reads it.
     */
    private BridgeLocalOfflineModel mBridgeLocalOfflineModel;
    /**
     * Assigned in startTask; most callbacks null-check it, but startTask and onPostExecute call it
     * directly.
     */
    private LoadWatcher mWatcher;

    // 当前版本html文件路径, 当前版本号
    private String mCurrentHtmlPath;
    /**
     * Holds the cached temporary version, reset to "0" by runTask() when that version's HTML file
     * is missing.
     */
    private String mCurrentHtmlVersion;

    // 新版本zip包下载地址, 新版本号, zip包本地路径, zip包所在目录, zip包解压目录
    private String mNewHtmlUrl;
    /**
     * The version code as a string; used as the name of both the zip and unzip directories for the
     * new version.
     */
    private String mNewHtmlVersionCode;
    /**
     * The zip file inside mNewVersionZipDirectory; doInBackground accepts only a file whose
     * absolute path equals this value.
     */
    private String mNewVersionZipPath;
    private String mNewVersionZipDirectory;
    private String mNewVersionUnzipDirectory;
    /**
     * Optional; every call is null-checked, and only the download path reports to it.
     */
    private DownloadProgressListener mDownloadProgressListener;
    // 上一次下载进度回调的时间戳, 用于过滤过于频繁的进度数据
    private long mTimeMillis;

    /**
     * The constructors parse the URI right away, so an invalid URI is detected only when startTask
     * runs.
     */
    private BridgeOffLineProvider(Fragment fragment, String localOfflineUri) {
        mFragmentWeakReference = new WeakReference<>(fragment);
        this.mBridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
    }

    private BridgeOffLineProvider(FragmentActivity activity, String localOfflineUri) {
        mActivityWeakReference = new WeakReference<>(activity);
        this.mBridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
    }

    /**
     * Each call returns a fresh instance, which is required because an AsyncTask can be executed
     * only once.
     */
    public static BridgeOffLineProvider get(Fragment fragment, String localOfflineUri) {
        return new BridgeOffLineProvider(fragment, localOfflineUri);
    }

    public static BridgeOffLineProvider get(FragmentActivity activity, String localOfflineUri) {
        return new BridgeOffLineProvider(activity, localOfflineUri);
    }

    /**
     * Returns this so it can be chained before startTask; it must be set before the download
     * starts to receive any events.
     */
    public BridgeOffLineProvider setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.mDownloadProgressListener = progressListener;
        return this;
    }

    /**
     * The watcher must be non-null, since onStart is called on it before any validation.
     */
    public void startTask(LoadWatcher mWatcher) {
        this.mWatcher = mWatcher;

        mWatcher.onStart();
        LogUtils.e("开始检测...");

        // A URI that fails to parse or fails isValidData ends the task at once with a null file
        // and version.
        if (mBridgeLocalOfflineModel == null || !mBridgeLocalOfflineModel.isValidData()) {
            this.mWatcher.onComplete(null, null, BridgeOffLineStatus.PARAM_URI_ERROR);
            LogUtils.e("参数LocalOfflineUri不合法");
            return;
        }

        // Below API 23 storage permissions are granted at install time, so the check is skipped
        // and the task runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            runTaskAfterRequestPermission();
        } else {
            runTask();
        }
    }

    /**
     * Resolves the local version: for a cached temporary version "5" the path is the OFFLINE
     * directory for "5" with getFilePath() appended as is.
     */
    private void runTask() {
        mCurrentHtmlVersion = BridgeOffLineCache.getTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), String.valueOf(0));
        mCurrentHtmlPath = getDirectory(mCurrentHtmlVersion, DirectoryTypeOfUpdate.OFFLINE) + mBridgeLocalOfflineModel.getFilePath();

        // A missing HTML file means the cached version cannot be used, so the watcher later gets a
        // null file and version "0".
        if (!FileUtils.isFileExist(mCurrentHtmlPath)) {
            mCurrentHtmlPath = "";
            mCurrentHtmlVersion = String.valueOf(0);
        }

        // Writing the resolved version back matters because startCheckUpdate reads the temporary
        // version again for the request body; after a reset the server is queried with "0".
        BridgeOffLineCache.saveTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), mCurrentHtmlVersion);

        startCheckUpdate();
    }

    /**
     * 将临时版本号保存为当前版本号, 并删除其他版本的离线目录.
     */
    public static void updateHtmlVersion(final String localOfflineUri) {
        // Only a null parse result stops this method; isValidData is not checked here.
        final BridgeLocalOfflineModel bridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
        if (bridgeLocalOfflineModel == null) return;

        // Promotes the temporary version, which onPostExecute writes after a successful unzip, to
        // the saved version.
        final String tempHtmlVersionCode = BridgeOffLineCache.getTempHtmlVersion(bridgeLocalOfflineModel.getAppKey(), String.valueOf(0));
        BridgeOffLineCache.saveHtmlVersion(bridgeLocalOfflineModel.getAppKey(), tempHtmlVersionCode);

        // Without storage permissions the version is still saved, but the old directories are left
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            return;
        }

        // Deletion runs on a plain thread that is not awaited, so the caller returns before the
        // old directories are gone.
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteVersionDirectory(bridgeLocalOfflineModel.getAppKey(), tempHtmlVersionCode);
            }
        }).start();
    }

    /**
     * 检查之前需要 RxPermissions 请求SD卡读写权限.
     */
    private void runTaskAfterRequestPermission() {
        // Null when the activity is destroyed and the fragment is missing or not added, in which
        // case the task ends with ACTIVITY_HAS_DESTROY.
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            mWatcher.onComplete(null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }

        // When the resource root for version "0" is not on the SD card, no storage permission is
        // needed and the task runs without a prompt.
        if (!FileUtils.isPathOnSdcard(DirectoryTypeOfUpdate.getRootAbsolutePath(String.valueOf(0)))) {
            runTask();
            return;
        }

        // The request result is delivered to the consumer below; denial ends the task with
        // NO_PERMISSIONS and a toast.
        rxPermissions.request(PERMISSIONS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            runTask();
                        } else {
                            mWatcher.onComplete(null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                            LogUtils.e("未申请权限");
                            LogUtils.e("检测完成");
                            MainThreadPostUtils.toast("请开启权限");
                        }
                    }
                });
    }

    /**
     * Records the check event first, so a check is recorded even when it fails right after for
     * lack of network.
     */
    private void startCheckUpdate() {
        WebkitSharp.maiaFAppCheck(mBridgeLocalOfflineModel.getAppKey());

        /* 未开启网络连接. */
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null)
                mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.NET_NO_CONNECT);

            WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "network",
                    BridgeOffLineStatus.NET_NO_CONNECT.getStatus(), BridgeOffLineStatus.NET_NO_CONNECT.getMessage());

            return;
        }

        // Common parameters come from CommonUtils for the given module version string; the API key
        // header is added only when one is configured.
        Map<String, Object> commonParamsMap = CommonUtils.commonModuleParamsMap("3.2.2.8");
        String apikey = BridgeOffLineRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apikey)) commonParamsMap.put("X-Gaia-Api-Key", apikey);

        // Request body: deviceId when available, the app key and the temporary version saved by
        // runTask().
        Map<String, Object> loginParamsMap = new HashMap<>();
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) loginParamsMap.put("deviceId", deviceId);
        loginParamsMap.put("fastAppKey", mBridgeLocalOfflineModel.getAppKey());
        loginParamsMap.put("versionCode", BridgeOffLineCache.getTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), String.valueOf(0)));

        RouteProvider.getInstance().getService(HttpService.class)
                .post(BridgeOffLineRequestType.get().getCheckVersionUpdateUri(), commonParamsMap, loginParamsMap, new HttpResponse<BridgeOffLineCheckVersionModel>() {

                    @Override
                    public void onSucceed(BridgeOffLineCheckVersionModel model) {
                        // A missing model or any non-zero code counts as a data error; the current
                        // local file and version are reported unchanged.
                        if (model == null || model.getCode() != 0) {
                            onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage()
                                            + " model == null || model.getCode() != 0");
                            return;
                        }

                        BridgeOffLineCheckVersionModel.CheckVersionDataModel dataModel = model.getData();
                        if (dataModel == null) {
                            onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage() + " dataModel == null");
                            return;
                        }

                        // haveNewVersion 0 means the local version is current, so the watcher gets
                        // KEEP with the existing file.
                        int haveNewVersion = dataModel.getHaveNewVersion();
                        if (haveNewVersion == 0) {
                            onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.KEEP);
                            return;
                        }

                        int htmlVersionCode = dataModel.getVersionCode();
                        String htmlUrl = dataModel.getHtmlUrl();
                        String htmlMd5 = dataModel.getHtmlMd5();

                        // A negative version code, an empty URL or an empty MD5 is rejected, since
                        // each is needed to name, fetch or verify the zip.
                        if (htmlVersionCode < 0 || TextUtils.isEmpty(htmlUrl) || TextUtils.isEmpty(htmlMd5)) {
                            onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage()
                                            + " htmlVersionCode < 0 || TextUtils.isEmpty(htmlUrl) || TextUtils.isEmpty(htmlMd5)");
                            return;
                        }


                        // mNewHtmlUrl must be set before getZipPath, which takes the zip file name
                        // from the URL path.
                        mNewHtmlUrl = htmlUrl;
                        mNewHtmlVersionCode = String.valueOf(htmlVersionCode);

                        // For version 7 the zip goes under the ZIP directory for "7" and is
                        // unzipped into the OFFLINE directory for "7".
                        mNewVersionZipPath = getZipPath(mNewHtmlVersionCode);
                        mNewVersionZipDirectory = getDirectory(mNewHtmlVersionCode, DirectoryTypeOfUpdate.ZIP);
                        mNewVersionUnzipDirectory = getDirectory(mNewHtmlVersionCode, DirectoryTypeOfUpdate.OFFLINE);

                        // 清空新版本的解压目录
                        FileUtils.deleteDir(mNewVersionUnzipDirectory);

                        // 如果MD5相同, 说明已经下载过相同最新zip包, 就不需要从网络端重新拉取
                        if (FileUtils.isFileExist(mNewVersionZipPath) && isMD5Match(mNewVersionZipPath, htmlMd5)) {
                            // The path passed here equals mNewVersionZipPath, which is what
                            // doInBackground requires, so the download is skipped.
                            runTask(new File(mNewVersionZipPath));
                            LogUtils.e("file://" + mNewVersionZipPath + "已下载过, 无需重新下载...");
                        } else {
                            // A stale or mismatching zip is removed first, so the download writes
                            // to a clean path.
                            FileUtils.deleteFile(mNewVersionZipPath);
                            startZipPackageDownLoad(htmlMd5);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failed request leaves the local state untouched and reports the
                        // current file and version.
                        onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL);
                        WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                                BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getStatus(),
                                BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage());
                    }

                    // Shared by the outcomes of this callback: turns an empty path into a null
                    // file before notifying the watcher.
                    private void onComplete(String currentHtmlPath, String htmlCode, BridgeOffLineStatus status) {
                        if (mWatcher != null)
                            mWatcher.onComplete(TextUtils.isEmpty(currentHtmlPath) ? null : new File(currentHtmlPath)
                                    , htmlCode, status);

                        LogUtils.e(status.getMessage());
                        LogUtils.e("检测完成");
                    }
                }, HttpOpt.createUnbind(false));
    }

    /**
     * htmlMd5 is captured so the downloaded file can be checked against the value from the version
     * response.
     */
    private void startZipPackageDownLoad(final String htmlMd5) {
        WebkitSharp.maiaFAppUpgrade(mBridgeLocalOfflineModel.getAppKey());

        // The network is checked again because the check callback can arrive after the connection
        // is lost.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null)
                mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.NET_NO_CONNECT);

            WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "download",
                    BridgeOffLineStatus.NET_NO_CONNECT.getStatus(), BridgeOffLineStatus.NET_NO_CONNECT.getMessage() + "网络未连接");

            return;
        }

        // Downloads to mNewVersionZipPath, the same path doInBackground later expects.
        RouteProvider.getInstance().getService(HttpService.class)
                .download(mNewHtmlUrl, new File(mNewVersionZipPath), new HttpResponse<File>() {

                    @Override
                    public void onStart(Disposable d) {
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onStart();
                        LogUtils.e("发现了新版本zip包，开始下载...：");
                    }

                    @Override
                    public void onProgress(ProgressEvent event) {
                        // 过滤过于频繁的进度数据
                        if (isShieldInvalidData()) return;

                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onProgress(event.progress);
                        LogUtils.e("已下载：" + event.progress + "%");
                    }

                    @Override
                    public void onSucceed(File file) {
                        LogUtils.e("下载成功");
                        // A success callback with no file on disk is reported as ZIP_NO_EXIST to
                        // both listeners.
                        if (!FileUtils.isFileExist(file.getAbsolutePath())) {
                            if (mDownloadProgressListener != null)
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                            if (mWatcher != null)
                                mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.ZIP_NO_EXIST);
                            WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                                    BridgeOffLineStatus.ZIP_NO_EXIST.getStatus(),
                                    BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                            LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                            LogUtils.e("检测完成");
                            return;
                        }

                        LogUtils.e("开始校验MD5值...");
                        // A zip with the wrong digest is deleted, so the next check downloads it
                        // again instead of reusing it.
                        if (!isMD5Match(file.getAbsolutePath(), String.valueOf(htmlMd5))) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                            if (mDownloadProgressListener != null)
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                            if (mWatcher != null)
                                mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                            WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "checksum",
                                    BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getStatus(), BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage());
                            LogUtils.e("非常抱歉，MD5值校验不通过");
                            LogUtils.e("检测完成");
                            return;
                        }

                        LogUtils.e("非常棒，MD5值校验通过");
                        LogUtils.e("最新下载包路径：file://" + file.getAbsolutePath());
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onSuccess(file);

                        // 记录文件大小, kb
                        long fileSize = FileUtils.getFileSize(file.getAbsolutePath());
                        // The size in bytes is divided by 1024 to give kilobytes with scale 2;
                        // 204800 bytes gives 200.0.
                        WebkitSharp.maiaFAppDownload(mBridgeLocalOfflineModel.getAppKey(), StringUtils.getFormatScaleDecimal(fileSize / 1024F, 2));

                        // The verified zip goes to the AsyncTask for the space check and unzip.
                        runTask(file);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Any partial file is removed, so a later check does not find a broken zip
                        // at this path.
                        if (FileUtils.isFileExist(mNewVersionZipPath)) {
                            FileUtils.deleteFile(mNewVersionZipPath);
                        }
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onFail(e);
                        if (mWatcher != null)
                            mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                        WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "download",
                                BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL.getStatus(),
                                BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL.getMessage() + e.getMessage());
                        LogUtils.e("下载失败：" + e.getMessage());
                        LogUtils.e("检测完成");
                    }

                    // Only the progress listener is told here; the watcher has already been given
                    // the result in onSucceed or onFailed.
                    @Override
                    public void onComplete() {
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onComplete();
                    }

                    // 距上次回调不超过60毫秒的进度数据被过滤
                    private boolean isShieldInvalidData() {
                        // mTimeMillis starts at 0, so the first event always passes; with events
                        // at 1000, 1040 and 1070 ms, 1040 is dropped (40 ms is not more than 60)
                        // and 1070 passes (70 ms). A dropped event does not move the timestamp,
                        // and a final event arriving within 60 ms of the last one passed is
                        // dropped too.
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - mTimeMillis > 60L) {
                            mTimeMillis = currentTimeMillis;
                            return false;
                        } else {
                            return true;
                        }
                    }
                }, HttpOpt.createUnbind(false));
    }

    /**
     * The thread pool executor lets this task run alongside other AsyncTasks; a second execution
     * of the same instance throws, which the catch reports as UNKNOWN_EXCEPTION.
     */
    private void runTask(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
            else
                execute(file);
        } catch (Exception e) {
            if (mWatcher != null)
                mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            LogUtils.e("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
            LogUtils.e("检测完成 ");
        }
    }

    @Override
    protected Object doInBackground(File... files) {
        // The guard covers execution with no arguments.
        if (files == null || files.length <= 0) return BridgeOffLineStatus.ZIP_NO_EXIST;

        boolean isExistZipFile = false;
        // Only the zip whose path matches the one computed from the version response is accepted;
        // any other file gives ZIP_NO_EXIST.
        for (File file : files) {
            if (file != null
                    && TextUtils.equals(file.getAbsolutePath(), mNewVersionZipPath)) {
                isExistZipFile = true;
                break;
            }
        }

        if (!isExistZipFile) return BridgeOffLineStatus.ZIP_NO_EXIST;

        LogUtils.e("正在检查手机剩余空间...");
        // Free space must be strictly greater than the zip size; when getSDFreeSize returns 0
        // because there is no root path, even an empty zip fails with MEMORY_NO_ENOUGH.
        long zipSize = FileUtils.getFileSize(mNewVersionZipPath);
        long sdFreeSize = getSDFreeSize();
        if (zipSize >= sdFreeSize) {
            LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSize / 1024 + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }

        LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSize / 1024 + "kb, 内存充足");
        LogUtils.e("开始解压...");
        // UTF-8 is tried first for entry names; GBK below is the only fallback.
        boolean unZipSucceed = FileUtils.unZipFolder(mNewVersionZipPath, mNewVersionUnzipDirectory, "UTF-8");

        // 再次尝试GBK解压
        if (!unZipSucceed) {
            // Output left by the failed UTF-8 attempt is removed so the GBK retry writes into an
            // empty directory.
            boolean isExistOldVersionUnzipDirectory = FileUtils.isFolderExist(mNewVersionUnzipDirectory);
            if (isExistOldVersionUnzipDirectory)
                FileUtils.deleteDir(mNewVersionUnzipDirectory);

            unZipSucceed = FileUtils.unZipFolder(mNewVersionZipPath, mNewVersionUnzipDirectory, "GBK");
        }

        if (!unZipSucceed) {
            LogUtils.e("非常遗憾，解压失败");

            // Both directories are removed after a failed unzip, so the next check finds no cached
            // zip and downloads again.
            boolean isExistZipPath = FileUtils.isFolderExist(mNewVersionZipDirectory);
            if (isExistZipPath) {
                FileUtils.deleteDir(mNewVersionZipDirectory);
                LogUtils.e("删除 file://" + mNewVersionZipDirectory);
            }

            boolean isExistUnZipPath = FileUtils.isFolderExist(mNewVersionUnzipDirectory);
            if (isExistUnZipPath) {
                FileUtils.deleteDir(mNewVersionUnzipDirectory);
                LogUtils.e("删除 file://" + mNewVersionUnzipDirectory);
            }

            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }

        LogUtils.e("非常棒，解压成功，" + mBridgeLocalOfflineModel.getFilePath() + "可以正常使用喔!");

        // 删除已下载的zip文件所在目录
        boolean isExistZipPath = FileUtils.isFolderExist(mNewVersionZipDirectory);

        // The zip is no longer needed once unzipped; removing its directory means a later check
        // for this version downloads it again.
        if (isExistZipPath) {
            FileUtils.deleteDir(mNewVersionZipDirectory);
            LogUtils.e("删除已下载的zip文件所在目录, file://" + mNewVersionZipDirectory);
        }

        // Built as the unzip directory plus getFilePath(), the same formula runTask() uses, so
        // once this version is cached the next run finds this file.
        return new File(mNewVersionUnzipDirectory + mBridgeLocalOfflineModel.getFilePath());
    }

    @Override
    protected void onPostExecute(Object resObj) {
        super.onPostExecute(resObj);

        if (resObj instanceof BridgeOffLineStatus) {
            BridgeOffLineStatus status = (BridgeOffLineStatus) resObj;
            String statusFailType = null;
            // These three statuses are the only ones doInBackground returns, each mapped to its
            // own failure type for reporting.
            switch (status) {
                case ZIP_NO_EXIST:
                    statusFailType = "other";
                    break;
                case ZIP_DECOMPRESSION_FAIL:
                    statusFailType = "unzip";
                    break;
                case MEMORY_NO_ENOUGH:
                    statusFailType = "disk";
                    break;
            }

            if (!TextUtils.isEmpty(statusFailType)) {
                WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), statusFailType, status.getStatus(), status.getMessage());
            }
            mWatcher.onComplete(!TextUtils.isEmpty(mCurrentHtmlPath) ? new File(mCurrentHtmlPath) : null, mCurrentHtmlVersion, status);
        }

        if (resObj instanceof File) {
            WebkitSharp.maiaFAppUpSuccess(mBridgeLocalOfflineModel.getAppKey());

            // Saved only as the temporary version; the saved version changes only when
            // updateHtmlVersion is called.
            BridgeOffLineCache.saveTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), mNewHtmlVersionCode);
            mWatcher.onComplete((File) resObj, mNewHtmlVersionCode, BridgeOffLineStatus.UPDATED);
        }

        LogUtils.e("检测完成");
    }

    /**
     * An empty version falls back to "0"; the result is the resource root, a separator and the
     * version, with no trailing separator.
     */
    private String getDirectory(String diffVersionCode, DirectoryTypeOfUpdate directoryType) {
        if (TextUtils.isEmpty(diffVersionCode))
            diffVersionCode = String.valueOf(0);

        return BridgeUtil.getOpenResourcesAbsolutePath(mBridgeLocalOfflineModel.getAppKey(), directoryType) + File.separator + diffVersionCode;
    }

    /**
     * A URL whose path ends in "/pkg.zip" gives "pkg.zip"; a URL with no path or no file name
     * keeps "app.zip".
     */
    private String getZipPath(String diffVersionCode) {
        String zipName = "app.zip";
        String urlPath;
        if (!TextUtils.isEmpty(mNewHtmlUrl) && !TextUtils.isEmpty(urlPath = Uri.parse(mNewHtmlUrl).getPath())) {
            String urlZipName = new File(urlPath).getName();
            if (!TextUtils.isEmpty(urlZipName)) {
                zipName = urlZipName;
            }
        }

        return getDirectory(diffVersionCode, DirectoryTypeOfUpdate.ZIP) + File.separator + zipName;
    }

    /**
     * Both StatFs values are stored as long before multiplying, so large volumes do not overflow
     * int; returns 0 when no root path is found.
     */
    private long getSDFreeSize() {
        File rootPath = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (rootPath == null) return 0;

        StatFs fileStat = new StatFs(rootPath.getPath());
        long blockSize = fileStat.getBlockSize();
        long blockCount = fileStat.getAvailableBlocks();

        return blockSize * blockCount;
    }

    /**
     * Compares digests without regard to case; an empty path or expected value never matches.
     */
    private boolean isMD5Match(String filePath, String oldMD5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(oldMD5))
            return false;

        String newMD5 = DigestUtils.md5(new File(filePath));

        return TextUtils.equals(newMD5.toLowerCase(), oldMD5.toLowerCase());
    }

    /**
     * 删除离线目录下除指定版本外的所有文件和目录.
     *
     * @param versionCode 要保留的版本号
     */
    private static void deleteVersionDirectory(String appKey, String versionCode) {
        // With directories 3, 5 and 7 under the OFFLINE root and version "7" kept, 3 and 5 are
        // deleted, along with any loose files.
        String offlineRootDirectoryPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfUpdate.OFFLINE);
        if (!FileUtils.isFolderExist(offlineRootDirectoryPath))
            return;

        File file = new File(offlineRootDirectoryPath);
        File[] files;
        // A null listing, such as an I/O error, and an empty folder both end the method without
        // deleting anything.
        if ((files = file.listFiles()) == null || files.length <= 0) return;

        for (final File child : files) {
            if (child == null) continue;
            if (TextUtils.equals(child.getName(), versionCode)) continue;

            if (child.isFile())
                FileUtils.deleteFile(child.getAbsolutePath());

            if (child.isDirectory())
                FileUtils.deleteDir(child.getAbsolutePath());
        }
    }

    /**
     * An activity that is alive is preferred; a fragment is used only when it is still added.
     */
    private RxPermissions getRxPermissions() {
        RxPermissions object = null;
        if (mActivityWeakReference != null) {
            FragmentActivity activity = mActivityWeakReference.get();
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                object = new RxPermissions(activity);
            }
        }

        if (object != null) return object;

        if (mFragmentWeakReference != null) {
            Fragment fragment = mFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded())
                object = new RxPermissions(fragment);
        }

        return object;
    }

    /**
     * onProgress receives throttled values, onSuccess comes after the MD5 check passes, and onFail
     * covers a missing file, a wrong digest or a failed download.
     */
    public interface DownloadProgressListener {

        void onStart();

        void onProgress(int progress);

        void onSuccess(File file);

        void onFail(Exception e);

        void onComplete();
    }

    /**
     * onStart is called once by startTask; onComplete carries the page file (null when none), its
     * version and the status.
     */
    public interface LoadWatcher {

        void onStart();

        /**
         * On UPDATED the file and version belong to the new bundle; on any other status they are
         * the previous local ones.
         */
        void onComplete(File file, String codeVersionCode, BridgeOffLineStatus status);
    }

}
