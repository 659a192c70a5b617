/*
 * Fetches a test build of a mini app from a scanned QR-code string, downloads and verifies its zip
 * package, then unpacks it on a background thread and reports the result. startTask checks the
 * input, the activity and storage permissions, then startAnalysisCodeRequest posts a signed
 * request. Its success handler stores the server's app id, version and paths in instance fields.
 * It then reports an existing build, reuses an already downloaded zip whose MD5 matches, or calls
 * startZipPackageDownLoad. A verified zip goes to runTask, which executes this AsyncTask:
 * doInBackground unpacks it, and onPostExecute records the version in MiniAppCache and reports to
 * LoadWatcher.onComplete with a BridgeOffLineStatus.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.Manifest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppTestModel;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The File parameter is the downloaded zip. The Object result is either a BridgeOffLineStatus for
 * failure or the unpacked dist directory on success. Build it with get, optionally set a progress
 * listener, then call startTask once, because an AsyncTask can only be executed a single time.
 */
public class MiniAppTestProvider extends AsyncTask<File, Void, Object> {

    /**
     * Raw QR-code content, sent as the qrCodeStr request parameter; startTask rejects it when it
     * is null or empty.
     */
    private String mQrCodeStr;
    /**
     * Fields prefixed mNetworkNewest stay unset until the analysis request succeeds. The download
     * and background unpack steps then read them, so they must not run before that handler fills
     * them.
     */
    private String mNetworkNewestDownLoadUrl;
    private String mNetworkNewestMiniAppIcon;
    private String mNetworkNewestMiniAppName;
    private int mNetworkNewestVersionCode;
    private String mNetworkNewestMiniAppKey;
    /**
     * Final directory for the unpacked package: the app's OFFLINE resource root plus the version
     * code.
     */
    private String mNetworkNewestUnzipDirectory;
    /**
     * Directory holding the downloaded zip: the app's ZIP resource root plus the version code. It
     * is deleted once unpacking ends, whether it succeeds or fails.
     */
    private String mNetworkNewestZipDirectory;
    private String mNetworkNewestZipFilePath;
    /**
     * Encoded value from the server. decrypt turns it into the extra argument for the first and
     * third unzip attempts.
     */
    private String mNetworkNewestValidator;

    /**
     * Time of the last progress event passed on. It starts at 0, so the first progress event
     * always gets through the throttle.
     */
    private long mTimeMillis;

    /**
     * Requested only when the storage root is not the sandbox and the platform is API 23 or
     * higher.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 密钥算法
     * 可用 AES， DESede，Blowfish
     */
    private static final String KEY_ALGORITHM = "AES";
    /**
     * 加密／解密算法／工作模式／填充方式
     */
    private static final String KEY_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * Its UTF-8 bytes become the AES key in decrypt. AES accepts only 16-, 24- or 32-byte keys, so
     * changing it to another length makes every decrypt return an empty string.
     */
    private static final String KEY_SECRET = "YOUR_AES_KEY_16B";

    /**
     * Receives the final result. Some callbacks check it for null, but onPostExecute does not.
     */
    private LoadWatcher mWatcher;
    private DownloadProgressListener mDownloadProgressListener;
    /**
     * Held weakly so a pending task does not keep a finished activity alive. It is used only to
     * create RxPermissions.
     */
    private WeakReference<FragmentActivity> mActivityWeakReference;

    private MiniAppTestProvider(FragmentActivity activity, String qrCodeStr) {
        mActivityWeakReference = new WeakReference<>(activity);
        mQrCodeStr = qrCodeStr;
    }

    /**
     * Always returns a new instance, because an AsyncTask cannot be executed twice.
     */
    public static MiniAppTestProvider get(FragmentActivity activity, String qrCodeStr) {
        return new MiniAppTestProvider(activity, qrCodeStr);
    }

    /**
     * 设置下载进度回调接口，详细实现自行参考 {@link #startZipPackageDownLoad(String)} 方法实现
     */
    public MiniAppTestProvider setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        mDownloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * Calls onStart synchronously before any check. The outcome arrives later through onComplete,
     * possibly after a permission dialog and two network calls.
     */
    public void startTask(LoadWatcher watcher) {
        mWatcher = watcher;

        watcher.onStart();
        LogUtils.e("开始检测...");

        // Fails fast with PARAM_QR_CODE_STR_ERROR, before any permission or network work.
        if (TextUtils.isEmpty(mQrCodeStr)) {
            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.PARAM_QR_CODE_STR_ERROR);
            LogUtils.e("参数QrCodeStr不合法");
            return;
        }

        // Returns null when the activity has been collected or destroyed, because permission
        // requests need a live activity.
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }

        // Sandbox storage needs no runtime permission, and before API 23 permissions are granted
        // at install. In either case the request goes out at once.
        if (DirectoryTypeOfUpdate.getRootFileType() != RootFileType.SANDBOX && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            rxPermissions
                    .request(PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                startAnalysisCodeRequest();
                            } else {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                                LogUtils.e("未申请权限");
                                LogUtils.e("检测完成");
                            }
                        }
                    });
        } else {
            startAnalysisCodeRequest();
        }
    }

    /**
     * 发送版本检测的网络请求
     */
    private void startAnalysisCodeRequest() {

        // Checked again here because this method can run after the permission dialog, when
        // connectivity may have changed.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            return;
        }

        MiniAppStatistics.miniAppTestCheck(mNetworkNewestMiniAppKey, mQrCodeStr);

        // Common module headers. The API key header is added only when the request type supplies a
        // non-empty value.
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.2.2.8");
        String gaiaApiKey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(gaiaApiKey)) {
            headers.put("X-Gaia-Api-Key", gaiaApiKey);
        }

        // LinkedHashMap keeps insertion order, and createSign depends on it: it signs the entries
        // in exactly this order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("miniAppVersion", MiniAppBaseConfig.getMiniAppVersion());
        params.put("qrCodeStr", mQrCodeStr);
        params.put("timestamp", System.currentTimeMillis());
        // The sign is computed before it is added, so it covers only miniAppVersion, qrCodeStr and
        // timestamp.
        params.put("sign", createSign(params));

        RouteProvider.getInstance()
                .getService(HttpService.class)
                .post(MiniAppRequestType.get().getAnalysisCodeUri(), headers, params, new HttpResponse<MiniAppTestModel>() {
                    @Override
                    public void onFailed(Exception e) {
                        onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL);
                        MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey, mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage());
                    }

                    @Override
                    public void onSucceed(MiniAppTestModel model) {
                        // Each validation failure below reports through the local onComplete and
                        // records a failed check in MiniAppStatistics.
                        if (model == null) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey, mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                            return;
                        }

                        // A non-zero code is a server-side rejection. The server's message and
                        // code are copied onto the status handed to the watcher.
                        if (model.getCode() != 0) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR
                                    .setMessage(model.getMsg()).setCode(model.getCode()));
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey, mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR.getMessage());
                            return;
                        }

                        MiniAppTestModel.MiniAppTestDataModel data = model.getData();
                        if (data == null) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey, mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                            return;
                        }

                        String downLoadUrl = data.getUrl();
                        // The app id becomes a directory name. isSinglePathSegment requires it to
                        // be one plain name, so a value such as "a/b" or ".." is treated as bad
                        // data.
                        if (TextUtils.isEmpty(downLoadUrl) || TextUtils.isEmpty(data.getAppId()) || !isSinglePathSegment(data.getAppId())) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey, mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                            return;
                        }

                        // The download and unpack steps read these fields later.
                        mNetworkNewestDownLoadUrl = downLoadUrl;
                        mNetworkNewestMiniAppName = data.getName();
                        mNetworkNewestMiniAppIcon = data.getIcon();
                        mNetworkNewestValidator = data.getValidator();
                        mNetworkNewestVersionCode = data.getVersionCode();
                        mNetworkNewestMiniAppKey = data.getAppId();
                        mNetworkNewestUnzipDirectory = getTargetVersionRootFilePath(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode), DirectoryTypeOfUpdate.OFFLINE); // 代码包解压后存放的最终目录
                        mNetworkNewestZipDirectory = getTargetVersionRootFilePath(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode), DirectoryTypeOfUpdate.ZIP); // 代码包压缩包存放的最终目录
                        // The file name comes from the URL path. For example, a URL path of
                        // /pkg/v2/app.zip stores the file as <zip dir>/app.zip.
                        mNetworkNewestZipFilePath = mNetworkNewestZipDirectory + File.separator + getZipFileName(); // 代码包下载后的存放路径

                        // Statistics for this app id are reset, then filled with the previously
                        // cached test version and the new version.
                        MiniAppStatistics.remove(data.getAppId());
                        MiniAppStatistics.setMiniAppOldVersion(mNetworkNewestMiniAppKey, MiniAppCache.getTestVersionCode(mNetworkNewestMiniAppKey, "0"));
                        MiniAppStatistics.setMiniAppNowVersion(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
                        MiniAppStatistics.setMiniAppNewVersion(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));

                        // 小程序解压后存储的目录
                        String unzipOfficialDistPath = getTargetVersionRootFilePath(data.getAppId(), String.valueOf(data.getVersionCode()), DirectoryTypeOfUpdate.OFFLINE) + File.separator + "dist";
                        // 优先判断是否已存在本地版本
                        if (MiniAppCache.getVersionType(data.getAppId(), 0) == 1 && FileUtils.isFolderExist(unzipOfficialDistPath) && TextUtils.equals(MiniAppCache.getVersionCode(data.getAppId(), "1"), String.valueOf(data.getVersionCode()))) {
                            // Reports KEEP with the existing dist path, and nothing is downloaded.
                            // All three must hold: the cached version type is 1, the dist folder
                            // exists, and the cached version code equals the server's. For
                            // example, cached "12" with server 12 and the folder present.
                            onComplete(unzipOfficialDistPath, data.getAppId(), data.getVersionCode(), data.getName(), data.getIcon(), BridgeOffLineStatus.KEEP);
                            return;
                        }

                        // 删除旧版本的解压后的文件目录
                        String unZipTempDistPath = getTargetVersionRootFilePath(data.getAppId(), MiniAppCache.getTestVersionCode(data.getAppId(), ""), DirectoryTypeOfUpdate.OFFLINE);
                        // Removes the directory of the previously unpacked test version. If no
                        // test version is cached, the empty value maps to the "0" directory.
                        FileUtils.deleteDir(unZipTempDistPath);

                        // 判断是否已存在更新文件
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath) && isMD5Match(mNetworkNewestZipFilePath, data.getCheckSum())) {
                            // A zip left from an earlier run is reused only when its MD5 matches
                            // the server checksum. It skips the download and goes straight to
                            // unpacking.
                            runTask(new File(mNetworkNewestZipFilePath));
                            LogUtils.e("file://" + mNetworkNewestZipFilePath + "已下载过, 无需重新下载...");
                            return;
                        }
                        // Clears any stale or mismatching zip before downloading it again to the
                        // same path.
                        FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        startZipPackageDownLoad(data.getCheckSum());
                    }

                    // Turns a non-empty path into a File, or passes null. Every failure exit of
                    // the analysis request goes through here, so the watcher is notified and the
                    // status is logged.
                    private void onComplete(String localPath, String newestMiniAppName, int newestVersionCode, String name, String icon, BridgeOffLineStatus bridgeOffLineStatus) {
                        if (mWatcher != null) {
                            mWatcher.onComplete(!TextUtils.isEmpty(localPath) ? new File(localPath) : null, newestMiniAppName, newestVersionCode, name, icon, bridgeOffLineStatus);
                        }
                        LogUtils.e(bridgeOffLineStatus.getMessage());
                        LogUtils.e("检测完成");
                    }
                }, HttpOpt.createUnbind(false));
    }

    /**
     * 开始下载压缩包
     */
    private void startZipPackageDownLoad(String checkSum) {

        // Connectivity is checked again just before the download, and the watcher gets
        // NET_NO_CONNECT on failure.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            return;
        }

        RouteProvider.getInstance()
                .getService(HttpService.class)
                .download(mNetworkNewestDownLoadUrl, new File(mNetworkNewestZipFilePath), new HttpResponse<File>() {

                    @Override
                    public void onStart(Disposable disposable) {
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onStart();
                        }
                        LogUtils.e("发现了新版本zip包，开始下载...：");
                    }

                    @Override
                    public void onProgress(ProgressEvent progressEvent) {
                        // Progress is forwarded at most about once every 60 ms. Events arriving
                        // sooner are dropped, and the listener simply sees fewer updates.
                        if (isShieldInvalidData()) {
                            return;
                        }
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onProgress(progressEvent.progress);
                        }
                        LogUtils.e("已下载：" + progressEvent.progress + "%");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A partial file is removed so a later run cannot treat it as a finished
                        // download.
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath)) {
                            FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        }
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onFail(e);
                        }
                        if (mWatcher != null) {
                            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                        }
                        LogUtils.e("下载失败：" + e.getMessage());
                        LogUtils.e("检测完成");
                    }

                    @Override
                    public void onSucceed(File data) {
                        LogUtils.e("下载成功");
                        // The HTTP layer may report success without the file on disk, so this
                        // check reports ZIP_NO_EXIST in that case.
                        if (!FileUtils.isFileExist(data.getAbsolutePath())) {
                            if (mDownloadProgressListener != null) {
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                            }
                            if (mWatcher != null) {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ZIP_NO_EXIST);
                            }
                            LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                            LogUtils.e("检测完成");
                            return;
                        }

                        LogUtils.e("开始校验MD5值...");
                        // String.valueOf turns a null checksum into "null". That never matches a
                        // digest, so a missing checksum deletes the file and reports
                        // ZIP_MD5_NO_MATCH.
                        if (!isMD5Match(data.getAbsolutePath(), String.valueOf(checkSum))) {
                            FileUtils.deleteFile(data.getAbsolutePath());

                            if (mDownloadProgressListener != null) {
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                            }
                            if (mWatcher != null) {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                            }
                            LogUtils.e("非常抱歉，MD5值校验不通过");
                            LogUtils.e("检测完成");
                            return;
                        }
                        LogUtils.e("非常棒，MD5值校验通过");
                        LogUtils.e("最新下载包路径：" + "file://" + data.getAbsolutePath());

                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onSuccess(data);
                        }

                        // Unpacking starts only after the listener has been told the download
                        // succeeded.
                        runTask(data);
                    }

                    @Override
                    public void onComplete() {
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onComplete();
                        }
                    }

                    // Returns true, meaning skip, when less than 60 ms have passed since the last
                    // event let through. For example, events at 1000 and 1030 ms pass the first
                    // and drop the second.
                    private boolean isShieldInvalidData() {
                        final long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - mTimeMillis > 60) {
                            mTimeMillis = currentTimeMillis;
                            return false;
                        }
                        return true;
                    }

                }, HttpOpt.createUnbind(false));
    }

    /**
     * Runs on the thread pool executor so unpacking does not wait behind other serial AsyncTasks.
     */
    private void runTask(File file) {
        try {
            // An AsyncTask that has already run or is running throws IllegalStateException here.
            // The watcher then receives UNKNOWN_EXCEPTION.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } catch (Exception e) {
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            }
            LogUtils.e("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
            LogUtils.e("检测完成 ");
        }
    }

    @Override
    protected Object doInBackground(File... files) {
        // Only the expected zip path is accepted. Any other file yields ZIP_NO_EXIST.
        if (files != null && files.length > 0) {
            boolean isNewestZip = false;
            for (File file : files) {
                if (file != null && TextUtils.equals(file.getAbsolutePath(), mNetworkNewestZipFilePath)) {
                    isNewestZip = true;
                    break;
                }
            }
            if (!isNewestZip) {
                return BridgeOffLineStatus.ZIP_NO_EXIST;
            }

            LogUtils.e("正在检查手机剩余空间...");

            // Uses the size on disk of the expected zip as the space estimate. The unpacked
            // contents may be larger.
            long zipSize = FileUtils.getFileSize(mNetworkNewestZipFilePath);
            long sdFreeSize = getSDFreeSize();
            // Equal sizes count as not enough. If getSDFreeSize returns 0 because the root path is
            // missing, this always fails with MEMORY_NO_ENOUGH.
            if (zipSize >= sdFreeSize) {
                LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSize / 1024 + "kb, 内存不足");
                return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
            }
            LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSize / 1024 + "kb, 内存充足");
            LogUtils.e("开始解压...");
            // Up to four attempts are made in this order: UTF-8 with the decrypted validator,
            // UTF-8 without it, GBK with it, and GBK without it. The first success wins.
            boolean isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "UTF-8", decrypt(mNetworkNewestValidator));
            // Each retry first deletes what the failed attempt left behind, so files from
            // different attempts never mix.
            if (!isSuccess) {
                if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                    FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                }
                isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "UTF-8");
            }
            if (!isSuccess) {
                if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                    FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                }
                isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "GBK", decrypt(mNetworkNewestValidator));
            }
            if (!isSuccess) {
                if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                    FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                }
                isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "GBK");
            }

            // All four attempts failed. Both the zip directory and the partial unpack directory
            // are deleted, so the next run starts fresh.
            if (!isSuccess) {
                LogUtils.e("非常遗憾，解压失败");
                if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                    FileUtils.deleteDir(mNetworkNewestZipDirectory);
                    LogUtils.e("删除 " + "file://" + mNetworkNewestZipDirectory);
                }

                if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                    FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                    LogUtils.e("删除 " + "file://" + mNetworkNewestUnzipDirectory);
                }
                return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
            }

            LogUtils.e("非常棒，解压成功，" + mNetworkNewestUnzipDirectory + File.separator + "dist" + "可以正常使用喔!");
            // On success the zip directory is removed. A later run therefore cannot take the reuse
            // shortcut for this version.
            if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestZipDirectory);
                LogUtils.e("删除已下载的zip文件所在目录, " + "file://" + mNetworkNewestZipDirectory);
            }
            // The entry point is the dist subfolder, matching the path used for the KEEP check.
            return new File(mNetworkNewestUnzipDirectory + File.separator + "dist");
        }
        return BridgeOffLineStatus.ZIP_NO_EXIST;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread. A status result is passed through as is, with no cache changes.
        if (o instanceof BridgeOffLineStatus) {
            mWatcher.onComplete(null, null, -1, null, null, (BridgeOffLineStatus) o);
        }
        if (o instanceof File) {
            // The version code and type, name and icon are saved only after a successful unpack. A
            // later check for the same version can then return KEEP.
            MiniAppCache.saveTempVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveTestVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveTempVersionType(mNetworkNewestMiniAppKey, 1);
            MiniAppCache.saveVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveVersionType(mNetworkNewestMiniAppKey, 1);
            MiniAppCache.saveName(mNetworkNewestMiniAppKey, mNetworkNewestMiniAppName);
            MiniAppCache.saveIcon(mNetworkNewestMiniAppKey, mNetworkNewestMiniAppIcon);
            mWatcher.onComplete((File) o, mNetworkNewestMiniAppKey, mNetworkNewestVersionCode, mNetworkNewestMiniAppName, mNetworkNewestMiniAppIcon, BridgeOffLineStatus.UPDATED);
        }
        LogUtils.e("检测完成");
    }

    /**
     * startTask calls onStart, and each outcome reports through onComplete with a
     * BridgeOffLineStatus.
     */
    public interface LoadWatcher {
        void onStart();

        /**
         * On failure the file, key, name and icon are null and the version code is -1.
         */
        void onComplete(File file, String newestMiniAppKey, int newestVersionCode, String name, String icon, BridgeOffLineStatus bridgeOffLineStatus);
    }

    /**
     * 详细实现自行参考 {@link #startZipPackageDownLoad(String)} 方法实现
     */
    @SuppressWarnings("all")
    public interface DownloadProgressListener {
        /**
         * Called from the download callbacks only, so none of these fire when the reuse or KEEP
         * path skips the download.
         */
        void onStart();

        /**
         * Receives progressEvent.progress, which is logged as a percentage, throttled to roughly
         * one call per 60 ms.
         */
        void onProgress(int progress);

        void onFail(Exception e);

        void onSuccess(File file);

        void onComplete();
    }

    /**
     * True only when the name is non-empty, is not "." or "..", and equals its own last path
     * component. For example, "demo" passes, while "a/b" fails because getName gives "b".
     */
    private boolean isSinglePathSegment(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * The path is the resource root for the app and directory type, then a separator, then the
     * target. An empty target becomes "0", so the path never ends in a bare separator.
     */
    private String getTargetVersionRootFilePath(String appId, String target, DirectoryTypeOfUpdate directoryTypeOfUpdate) {

        if (TextUtils.isEmpty(target)) {
            target = String.valueOf(0);
        }

        // 小程序代码解压后存储的目录
        return BridgeUtil.getOpenResourcesAbsolutePath(appId, directoryTypeOfUpdate) + File.separator + target;
    }

    /**
     * 获取下载的压缩包的文件名
     */
    private String getZipFileName() {
        // Fallback name, used when the URL is empty or has no usable last segment.
        String zip = "dist.ma";
        if (!TextUtils.isEmpty(mNetworkNewestDownLoadUrl)) {
            // Only the URL path is used, so a query string does not end up in the file name.
            String path = Uri.parse(mNetworkNewestDownLoadUrl).getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                zip = file.getName();
            }
        }
        // A path ending in "/" gives an empty name, which falls back to the default.
        return !TextUtils.isEmpty(zip) ? zip : "dist.ma";
    }

    /**
     * 获取当前SD卡的剩余空间
     */
    private long getSDFreeSize() {
        // Free space is measured on the app's root storage path. A null path yields 0, which the
        // caller treats as no space.
        File path = FileUtils.getRootPath(GlobalConfig.getApplication());
        // Returns 0 with no StatFs call when there is no root path.
        if (path == null) {
            return 0;
        }
        // 取得SD卡文件路径
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小，单位Byte
        return (freeBlocks * blockSize);
    }

    /**
     * The comparison ignores case. An empty path or checksum is false, never an exception.
     */
    private boolean isMD5Match(String filePath, String checkSum) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(checkSum)) {
            // The digest of the file on disk is computed and lowercased, then compared with the
            // lowercased checksum.
            return TextUtils.equals(DigestUtils.md5(new File(filePath)).toLowerCase(), checkSum.toLowerCase());
        }
        return false;
    }

    /**
     * Returns null when the reference is missing, cleared, or points to a destroyed activity. The
     * caller maps that to ACTIVITY_HAS_DESTROY.
     */
    private RxPermissions getRxPermissions() {
        if (mActivityWeakReference == null) {
            return null;
        }
        FragmentActivity activity = mActivityWeakReference.get();
        // A destroyed but not yet collected activity cannot show a permission dialog, so it is
        // rejected as well.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }

        return new RxPermissions(activity);
    }

    /**
     * Works on a copy, so the caller's map never receives the secretKey entry.
     */
    private String createSign(Map<String, Object> map) {
        map = new LinkedHashMap<>(map);
        // Added last, so it comes after every request parameter in the signed string.
        map.put("secretKey", "YOUR_SIGN_SECRET_KEY");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> item : map.entrySet()) {
            builder.append(item.getKey());
            builder.append("=");
            builder.append(item.getValue());
            builder.append("&");
        }
        // Drops the trailing "&". A map always has at least the secretKey entry, so the builder is
        // never empty here. For example, "a=1&b=2&" becomes "a=1&b=2".
        String str = builder.substring(0, builder.length() - 1);
        // Uppercase MD5 of the joined string, sent as the sign parameter.
        return DigestUtils.md5(str).toUpperCase();
    }

    /**
     * 解密
     *
     * @param string 待解密的信息
     * @return 解密后的信息
     */
    private String decrypt(String string) {
        // Empty input gives an empty string, and so does any failure below, so the unzip call
        // always gets a non-null value.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            // NO_WRAP means the input is expected as one Base64 line without line breaks.
            byte[] bytes = Base64.decode(string, Base64.NO_WRAP);
            // 创建密码器
            Cipher cipher = Cipher.getInstance(KEY_CIPHER_ALGORITHM);
            // 使用秘钥初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY_SECRET.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM));
            // doFinal also checks and strips the PKCS5 padding. A wrong key or corrupt input
            // throws, and the catch turns that into an empty string.
            bytes = cipher.doFinal(bytes);
            string = new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Every decoding, cipher or padding error ends here with an empty string instead of
            // being thrown.
            return "";
        }
        return string;
    }

}
