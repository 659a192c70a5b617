/*
 * Checks a server for a newer package of one mini app, downloads and verifies it, then unpacks it
 * into a per-version offline directory on a background thread. startTask runs first: it validates
 * the app key and asks for storage permissions when the storage root is not the sandbox. runTask()
 * then settles the local version from the temp cache, and startCheckUpdate posts a signed request.
 * A reply announcing a new version leads to startZipPackageDownLoad, or straight to unpacking when
 * a matching zip is already on disk, and runTask(File) hands the zip to doInBackground. Outcomes
 * go to LoadWatcher.onComplete, with the previous local dist folder as fallback, and syncData
 * later promotes the temp version and prunes other version folders.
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
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppCheckVersionModel;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>description：小程序资源更新提供者</p >
 */
public class MiniAppUpdateProvider extends AsyncTask<File, Void, Object> {

    /**
     * 更新检测回调
     */
    public interface LoadWatcher {
        /**
         * 开始检测
         */
        void onStart();

        /**
         * 加载资源
         *
         * @param haveNewVersion  是否有新版本
         * @param mMiniAppName    名字
         * @param mMiniAppIconUrl 图片地址
         */
        void onLoadResources(int haveNewVersion, String mMiniAppName, String mMiniAppIconUrl);

        /**
         * 完成回调
         *
         * @param file          文件
         * @param newestVersion 新版本号
         * @param status        状态码
         */
        void onComplete(File file, String newestVersion, BridgeOffLineStatus status);
    }

    /**
     * 下载监听
     */
    public interface DownloadProgressListener {
        /**
         * 开始
         */
        void onStart();

        /**
         * 进度条显示
         *
         * @param progress 进度百分比
         */
        void onProgress(int progress);

        /**
         * 成功
         *
         * @param file 下载完成后的文件
         */
        void onSuccess(File file);

        /**
         * 失败
         *
         * @param e 异常信息
         */
        void onFail(Exception e);


        /**
         * 结束
         */
        void onComplete();
    }

    /**
     * 请求必要权限
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Header under which the mini app key is sent with the version check request, alongside the
     * common module parameters.
     */
    private static final String HEADER_MINI_APP_KEY = "maiaAppKey";
    /**
     * Key bytes for decrypt(), taken as UTF-8; if cipher initialisation rejects them, decrypt
     * returns an empty string instead of throwing.
     */
    private static final String KEY_SECRET = "YOUR_AES_KEY_16B";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Transformation used by decrypt(); a ciphertext whose padding does not check out fails in
     * doFinal and also yields an empty string.
     */
    private static final String KEY_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * context弱引用
     */
    private WeakReference<FragmentActivity> mActivityWeakReference;
    /**
     * 异步，更新回调
     */
    private LoadWatcher mWatcher;
    /**
     * 下载监听
     */
    private DownloadProgressListener mDownloadProgressListener;
    /**
     * 小程序开发者ID
     */
    private String mMiniAppKey;
    /**
     * 最新包下载地址
     */
    private String mNetworkNewestDownLoadUrl;
    /**
     * 最新版本号
     */
    private String mNetworkNewestVersionCode;
    /**
     * 最新版校验值
     */
    private String mNetworkNewestValidator;
    /**
     * 最新包名
     */
    private String mNetworkNewestMiniAppName;
    /**
     * 最新包Icon
     */
    private String mNetworkNewestMiniAppIcon;
    /**
     * 最新下载包本地路径
     */
    private String mNetworkNewestZipFilePath;
    /**
     * 最新下载包文件夹路径
     */
    private String mNetworkNewestZipDirectory;
    /**
     * 最新zip包解压源文件夹路径
     */
    private String mNetworkNewestUnzipDirectory;

    /**
     * 上次处理下载进度的时间，规避下载回调事件太频繁
     */
    private long mTimeMillis;

    /**
     * 小程序版本号
     */
    private String mLocalNewestVersionCode;
    /**
     * 小程序最新版本路径
     */
    private String mLocalNewestVersionFilePath;


    /**
     * 私有构造函数，通过get创建对象
     *
     * @param mActivityWeakReference 传入Activity
     */
    private MiniAppUpdateProvider(FragmentActivity mActivityWeakReference, String miniAppKey) {
        // Only a weak reference is held, so the provider does not keep a finished Activity alive;
        // getRxPermissions checks whether it is still reachable.
        this.mActivityWeakReference = new WeakReference<>(mActivityWeakReference);
        this.mMiniAppKey = miniAppKey;
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static MiniAppUpdateProvider get(FragmentActivity mActivityWeakReference, String miniAppKey) {
        // Each call builds a fresh provider; as an AsyncTask, one instance can run its background
        // unpack only once.
        return new MiniAppUpdateProvider(mActivityWeakReference, miniAppKey);
    }

    /**
     * 设置下载监听
     *
     * @param progressListener
     * @return
     */
    public MiniAppUpdateProvider setDownloadProgressListener(DownloadProgressListener progressListener) {
        // Optional listener; every download callback checks it for null before use. Returns this
        // so it can be chained before startTask.
        this.mDownloadProgressListener = progressListener;
        return this;
    }

    /**
     * 启动检测
     */
    public void startTask(LoadWatcher watcher) {

        // The watcher is called here and in onPostExecute without a null check, so startTask needs
        // a non-null watcher.
        this.mWatcher = watcher;
        this.mWatcher.onStart();

        LogUtils.e("开始检测...");

        // An empty key ends the check at once with no file and no version, before any permission
        // or network work.
        if (TextUtils.isEmpty(mMiniAppKey)) {
            this.mWatcher.onComplete(null, null, BridgeOffLineStatus.PARAM_APP_KEY_ERROR);
            LogUtils.e("参数" + "LocalOfflineUri" + "不合法");
            return;
        }

        // Null means the Activity is gone or destroyed; RxPermissions needs a live
        // FragmentActivity to request permissions.
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            this.mWatcher.onComplete(null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }
        // Storage permissions are requested only when files live outside the app sandbox, runtime
        // permissions exist (API 23+) and they are not all granted yet; otherwise runTask runs
        // directly.
        if (DirectoryTypeOfUpdate.getRootFileType() != RootFileType.SANDBOX &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            // The request is asynchronous: runTask only runs after the user grants both
            // permissions, and a refusal ends with NO_PERMISSIONS.
            rxPermissions.request(PERMISSIONS).subscribe(granted -> {
                if (granted) {
                    runTask();
                } else {
                    mWatcher.onComplete(null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                    LogUtils.e("未申请权限");
                    LogUtils.e("检测完成");
                }
            });
        } else {
            runTask();
        }

    }

    /**
     * 准备参数进入下一步
     */
    private void runTask() {
        // Reads the temp version code, defaulting to "0", and builds <offline root>/<version>/dist
        // as the current local package path.
        mLocalNewestVersionCode = MiniAppCache.getTempVersionCode(mMiniAppKey, String.valueOf(0));
        String localFilePath = getTargetVersionRootFilePath(mLocalNewestVersionCode, DirectoryTypeOfUpdate.OFFLINE);
        mLocalNewestVersionFilePath = localFilePath + File.separator + "dist";
        // The local package is dropped when its dist folder is missing or the stored version type
        // is non-zero; version "0" with an empty path then means no usable copy, so failures later
        // report a null file. Example: temp code "5" with .../5/dist missing gives code "0" and
        // path "".
        if (!FileUtils.isFolderExist(mLocalNewestVersionFilePath) || MiniAppCache.getTempVersionType(mMiniAppKey, 0) != 0) {
            mLocalNewestVersionFilePath = "";
            mLocalNewestVersionCode = String.valueOf(0);
        }
        // Writes the settled values back so the version sent to the server in startCheckUpdate
        // matches what was found on disk.
        MiniAppCache.saveTempVersionCode(mMiniAppKey, mLocalNewestVersionCode);
        MiniAppCache.saveTempVersionType(mMiniAppKey, 0);

        startCheckUpdate();
    }

    /**
     * 开始检测更新
     */
    private void startCheckUpdate() {
        // The check attempt is recorded before the network test, so attempts made while offline
        // are counted too.
        MiniAppStatistics.miniAppUpdateCheck(mMiniAppKey, mLocalNewestVersionCode);
        //网络未连接
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            // Without a network the check ends with NET_NO_CONNECT but still passes the existing
            // local dist folder, if any, so it can be opened offline.
            if (mWatcher != null)
                mWatcher.onComplete(
                        !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                        mLocalNewestVersionCode,
                        BridgeOffLineStatus.NET_NO_CONNECT);
            return;
        }
        // Starts from the common module header map; the app key is always added and the API key
        // header only when one is configured.
        Map<String, Object> headerMap = CommonUtils.commonModuleParamsMap("3.2.2.8");
        headerMap.put(HEADER_MINI_APP_KEY, mMiniAppKey);

        String apiKey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headerMap.put("X-Gaia-Api-Key", apiKey);
        }
        // LinkedHashMap keeps insertion order, which createSign depends on: the signature covers
        // appId, miniAppVersion, timestamp and versionCode in this order.
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("appId", mMiniAppKey);
        paramsMap.put("miniAppVersion", MiniAppBaseConfig.getMiniAppVersion());
        paramsMap.put("timestamp", System.currentTimeMillis());
        // Reads back the value runTask just saved, parsed to int with 0 for a non-numeric string.
        paramsMap.put("versionCode", StringUtils.str2Int(MiniAppCache.getTempVersionCode(mMiniAppKey, String.valueOf(0)), 0));
        // The sign is computed before it is put into the map, so it never covers itself.
        paramsMap.put("sign", createSign(paramsMap));

        String uri = MiniAppRequestType.get().getCheckVersionUpdateUri();
        // Results arrive through the HttpResponse callbacks; each path in onSucceed and onFailed
        // ends in the local onComplete helper, the download step or the background unpack.
        RouteProvider.getInstance().getService(HttpService.class).post(
                uri,
                headerMap,
                paramsMap,
                new HttpResponse<MiniAppCheckVersionModel>() {
                    @Override
                    public void onSucceed(MiniAppCheckVersionModel checkUpdateModel) {

                        // A null model, a non-zero code or missing data all end with the existing
                        // local package and a failure status; for a non-zero code the server
                        // message and code are copied into the status.
                        if (checkUpdateModel == null) {
                            onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "parse", mLocalNewestVersionCode);
                            return;
                        }

                        /**
                         * 服务器端异常
                         */
                        if (checkUpdateModel.getCode() != 0) {
                            onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR.setMessage(checkUpdateModel.getMsg()).setCode(checkUpdateModel.getCode()));
                            MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "NotExsit-" + checkUpdateModel.getCode() + ":" + checkUpdateModel.getMsg(), mLocalNewestVersionCode);
                            return;
                        }
                        MiniAppCheckVersionModel.MiniAppCheckVersionDataModel dataModel = checkUpdateModel.getData();
                        if (dataModel == null) {
                            onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "parse", mLocalNewestVersionCode);
                            return;
                        }

                        // Name, icon and version are stored before haveNewVersion is tested, so
                        // the watcher receives name and icon through onLoadResources whether or
                        // not an update exists.
                        int versionCode = dataModel.getVersionCode();
                        mNetworkNewestMiniAppName = dataModel.getName();
                        mNetworkNewestMiniAppIcon = dataModel.getIcon();
                        mNetworkNewestVersionCode = String.valueOf(versionCode);
                        MiniAppStatistics.setMiniAppNewVersion(mMiniAppKey, mNetworkNewestVersionCode);

                        if (mWatcher != null) {
                            mWatcher.onLoadResources(dataModel.getHaveNewVersion(), mNetworkNewestMiniAppName, mNetworkNewestMiniAppIcon);
                        }

                        // haveNewVersion 0 means keep the current package: the watcher gets the
                        // local path with status KEEP and no download starts.
                        if (dataModel.getHaveNewVersion() == 0) {
                            onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.KEEP);
                            MiniAppStatistics.setMiniAppNowVersion(mMiniAppKey, mLocalNewestVersionCode);
                            MiniAppStatistics.miniAppUpdateCheckSucc(mMiniAppKey, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey), MiniAppStatistics.getMiniAppNewVersion(mMiniAppKey));
                            return;
                        }

                        String downLoadUrl = dataModel.getUrl();
                        String md5Code = dataModel.getCheckSum();

                        // A negative version, or an empty URL or checksum, cannot be downloaded or
                        // verified, so such a reply is treated as bad data.
                        if (versionCode < 0 ||
                                TextUtils.isEmpty(downLoadUrl) ||
                                TextUtils.isEmpty(md5Code)) {
                            onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "parse:", mLocalNewestVersionCode);
                            return;
                        }

                        MiniAppStatistics.miniAppUpdateCheckSucc(mMiniAppKey, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey), MiniAppStatistics.getMiniAppNewVersion(mMiniAppKey));
                        mNetworkNewestDownLoadUrl = downLoadUrl;
                        mNetworkNewestValidator = dataModel.getValidator();
                        // Target paths come from the new version: <offline root>/<new> for
                        // unpacked files and <zip root>/<new>/<zip name> for the archive. Example:
                        // version 7 with a URL ending /pkg/app.zip gives .../7/app.zip.
                        mNetworkNewestUnzipDirectory = getTargetVersionRootFilePath(mNetworkNewestVersionCode, DirectoryTypeOfUpdate.OFFLINE);
                        mNetworkNewestZipDirectory = getTargetVersionRootFilePath(mNetworkNewestVersionCode, DirectoryTypeOfUpdate.ZIP);
                        mNetworkNewestZipFilePath = mNetworkNewestZipDirectory + File.separator + getZipFileName();
                        // Clears any earlier unpack of the same version so old files cannot mix
                        // with the new archive's contents.
                        FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                        // An archive already on disk whose MD5 matches the checksum is reused and
                        // unpacked without downloading it again.
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath) && isMD5Match(mNetworkNewestZipFilePath, md5Code)) {
                            runTask(new File(mNetworkNewestZipFilePath));
                            LogUtils.e("file://" + mNetworkNewestZipFilePath + "已下载过, 无需重新下载...");
                            return;
                        }
                        // A stale or mismatched archive is removed first so the download writes a
                        // fresh file.
                        FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        startZipPackageDownLoad(md5Code);
                    }

                    // Shared ending for the check callbacks: turns an empty path into a null file
                    // and logs the status message.
                    private void onComplete(String localFilePath, String localVersionCode, BridgeOffLineStatus status) {
                        if (mWatcher != null) {
                            mWatcher.onComplete(
                                    !TextUtils.isEmpty(localFilePath) ? new File(localFilePath) : null,
                                    localVersionCode, status);
                        }

                        LogUtils.d(status.getMessage());

                        LogUtils.d("检测完成");
                    }

                    // A failed request reports CHECK_UPDATE_REQUEST_FAIL and keeps the local
                    // package as fallback.
                    @Override
                    public void onFailed(Exception exception) {
                        //网络请求检查更新接口失败
                        onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL);
                        MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "server:" + exception.getMessage(), mLocalNewestVersionCode);
                        LogUtils.e(exception);
                    }
                },
                HttpOpt.createUnbind(false)
        );
    }

    /**
     * 开始zip包下载
     */
    private void startZipPackageDownLoad(String md5Code) {

        //网络未连接
        if (!NetUtils.isNetworkConnected()) {
            // Connectivity is checked again right before downloading; without it the watcher gets
            // the local package and NET_NO_CONNECT.
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                mWatcher.onComplete(
                        !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                        mLocalNewestVersionCode,
                        BridgeOffLineStatus.NET_NO_CONNECT);
                MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "network", mLocalNewestVersionCode);
            }
            return;
        }

        // Writes the archive to mNetworkNewestZipFilePath; progress events are thinned by
        // isShieldInvalidData before they reach the listener.
        RouteProvider.getInstance().getService(HttpService.class).download(
                mNetworkNewestDownLoadUrl,
                new File(mNetworkNewestZipFilePath),
                new HttpResponse<File>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onStart();

                        MiniAppStatistics.miniAppDownloadStart(mMiniAppKey, mNetworkNewestVersionCode, mLocalNewestVersionCode);
                        LogUtils.e("发现了新版本zip包，开始下载...：");
                    }

                    @Override
                    public void onProgress(ProgressEvent progressEvent) {
                        if (isShieldInvalidData()) {
                            return;
                        }

                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onProgress(progressEvent.progress);
                        LogUtils.e("已下载：" + progressEvent.progress + "%");
                    }

                    @Override
                    public void onSucceed(File file) {
                        LogUtils.e("下载成功");
                        // The returned file must exist before it is sized and hashed; otherwise
                        // the listener gets onFail and the watcher ZIP_NO_EXIST.
                        String path = file.getAbsolutePath();
                        if (!FileUtils.isFileExist(path)) {

                            if (mDownloadProgressListener != null)
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                            if (mWatcher != null)
                                mWatcher.onComplete(
                                        !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                                        mLocalNewestVersionCode, BridgeOffLineStatus.ZIP_NO_EXIST);
                            MiniAppStatistics.miniAppDownloadFail(mMiniAppKey, "zip文件\uf967存在", mLocalNewestVersionCode, mNetworkNewestVersionCode);
                            LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                            LogUtils.e("检测完成");
                            return;
                        }
                        String size = FileUtils.getFileSize(file);
                        MiniAppStatistics.miniAppDownloadSucc(mMiniAppKey, size, mLocalNewestVersionCode, mNetworkNewestVersionCode);
                        LogUtils.e("开始校验MD5值...");
                        // On a checksum mismatch the downloaded archive is deleted, the listener
                        // gets onFail and the watcher ZIP_MD5_NO_MATCH with the local package.
                        if (!isMD5Match(file.getAbsolutePath(), String.valueOf(md5Code))) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                            if (mDownloadProgressListener != null)
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                            if (mWatcher != null)
                                mWatcher.onComplete(
                                        !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                                        mLocalNewestVersionCode, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                            MiniAppStatistics.miniAppInstallFail(mMiniAppKey, "MD5值校验不通过", mLocalNewestVersionCode, mNetworkNewestVersionCode);
                            LogUtils.e("非常抱歉，MD5值校验不通过");
                            LogUtils.e("检测完成");
                            return;
                        }
                        LogUtils.e("非常棒，MD5值校验通过");
                        LogUtils.e("最新下载包路径：file://" + file.getAbsolutePath());
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onSuccess(file);
                        // Only an archive that passed the MD5 check reaches the background unpack.
                        runTask(file);
                    }


                    @Override
                    public void onFailed(Exception exception) {

                        // Removes any partial download after a failure so the next attempt starts
                        // from an empty target path.
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath)) {
                            FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        }
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onFail(exception);
                        if (mWatcher != null)
                            mWatcher.onComplete(
                                    !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                                    mLocalNewestVersionCode, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                        MiniAppStatistics.miniAppDownloadFail(mMiniAppKey, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL + exception.getMessage(), mLocalNewestVersionCode, mNetworkNewestVersionCode);
                        LogUtils.e("下载失败：" + exception.getMessage());
                        LogUtils.e("检测完成");
                    }

                    @Override
                    public void onComplete() {
                        // This only forwards to the download listener; the watcher's result comes
                        // from onSucceed, onFailed or, after unpacking, onPostExecute.
                        if (mDownloadProgressListener != null)
                            mDownloadProgressListener.onComplete();
                    }

                    /**
                     * 限制进度回调频率，距上次处理不超过60毫秒的进度被忽略
                     * @return 返回false，可以进入下一步；返回true，被拦截
                     */
                    private boolean isShieldInvalidData() {

                        // mTimeMillis starts at 0, so the first event passes. Example: last
                        // accepted at 1000 ms, an event at 1050 ms (50 ≤ 60) is dropped, while one
                        // at 1061 ms is passed on and becomes the new mark.
                        long currentTimeMillis = System.currentTimeMillis();
                        long remainderTime = currentTimeMillis - mTimeMillis;
                        if (remainderTime <= 60) {

                            return true;
                        }
                        mTimeMillis = currentTimeMillis;


                        return false;
                    }
                },
                HttpOpt.createUnbind(false)
        );
    }

    /**
     * Starts the background unpack on the shared thread pool. AsyncTask throws if an instance is
     * executed a second time; any exception while starting is reported as UNKNOWN_EXCEPTION with
     * the local package.
     */
    private void runTask(File file) {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } catch (Exception exception) {
            //异步线程错误
            if (mWatcher != null)
                mWatcher.onComplete(
                        !TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null,
                        mLocalNewestVersionCode,
                        BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            LogUtils.e("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
            LogUtils.e("检测完成 ");
        }
    }


    /**
     * Runs off the main thread: checks the argument and free space, then unpacks the archive and
     * returns either the dist folder as a File or a BridgeOffLineStatus for onPostExecute.
     */
    @Override
    protected Object doInBackground(File... files) {

        if (files == null || files.length <= 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }

        // Only an argument whose absolute path equals the expected archive path is accepted;
        // anything else gives ZIP_NO_EXIST.
        int cursor = 0;
        for (File file : files) {
            if (file != null &&
                    TextUtils.equals(file.getAbsolutePath(), mNetworkNewestZipFilePath)) {
                cursor = 1;
                break;
            }
        }

        if (cursor == 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }

        LogUtils.e("正在检查手机剩余空间...");
        // The zip size must be strictly below the free space on the storage root, and a free size
        // of 0 fails for any non-negative zip size. Example: a 3 MB zip with 2 MB free returns
        // MEMORY_NO_ENOUGH.
        long zipSize = FileUtils.getFileSize(mNetworkNewestZipFilePath);
        long sdFreeSize = getSDFreeSize();
        if (zipSize >= sdFreeSize) {
            LogUtils.e("手机剩余空间：" + sdFreeSize / 1024
                    + "kb, zip占用空间: " + zipSize / 1024
                    + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }

        LogUtils.e("手机剩余空间：" + sdFreeSize / 1024
                + "kb, zip占用空间: " + zipSize / 1024
                + "kb, 内存充足");


        String sourceZipFilePath = mNetworkNewestZipFilePath;


        LogUtils.e("开始解压...");
        // First attempt uses the UTF-8 charset and passes the decrypted validator, which is an
        // empty string when the validator is missing or cannot be decrypted.
        boolean unzipResult = FileUtils.unZipFile(sourceZipFilePath, mNetworkNewestUnzipDirectory, "UTF-8", decrypt(mNetworkNewestValidator));
        if (!unzipResult && FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
            FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
        }
        // If the UTF-8 attempt fails, partial output is cleared and the archive is unpacked again
        // with the GBK charset.
        if (!unzipResult) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
            unzipResult = FileUtils.unZipFile(sourceZipFilePath,
                    mNetworkNewestUnzipDirectory,
                    "GBK",
                    decrypt(mNetworkNewestValidator));
        }

        if (!unzipResult && FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
            FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
        }
        // When both attempts fail, the archive folder and any partial output are deleted, so the
        // MD5 shortcut cannot pick the archive up and the next check downloads it again.
        if (!unzipResult) {
            LogUtils.e("非常遗憾，解压失败");
            if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestZipDirectory);
                LogUtils.e("删除" + " file://" + mNetworkNewestZipDirectory);
            }

            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                LogUtils.e("删除" + " file://" + mNetworkNewestUnzipDirectory);
            }
            MiniAppStatistics.miniAppInstallFail(mMiniAppKey, "解压失败", mLocalNewestVersionCode, mNetworkNewestVersionCode);
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }
        LogUtils.e("非常棒，解压成功，" + mNetworkNewestUnzipDirectory + File.separator + "dist" + "可以正常使用喔!");

        // After a successful unpack the archive's folder is removed; the install statistic is
        // recorded only when that folder existed.
        if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
            FileUtils.deleteDir(mNetworkNewestZipDirectory);
            MiniAppStatistics.miniAppInstallSuccess(mMiniAppKey, mLocalNewestVersionCode, mNetworkNewestVersionCode);
            LogUtils.e("删除已下载的zip文件所在目录, file://" + mNetworkNewestZipDirectory);
        }


        // The usable package is the dist folder inside the unpacked version directory, the same
        // layout runTask() looks for in a local copy.
        return new File(mNetworkNewestUnzipDirectory + File.separator + "dist");
    }

    /**
     * 异步任务结束通知接口 检测回调
     *
     * @param result
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A status result reports the outcome with the previous local package and version.
        if (result instanceof BridgeOffLineStatus) {
            mWatcher.onComplete(!TextUtils.isEmpty(mLocalNewestVersionFilePath) ? new File(mLocalNewestVersionFilePath) : null, mLocalNewestVersionCode, (BridgeOffLineStatus) result);
        }

        // A File result records the new version as temp with type 0 and reports UPDATED; the
        // committed version changes only when syncData is called.
        if (result instanceof File) {
            MiniAppCache.saveTempVersionCode(mMiniAppKey, mNetworkNewestVersionCode);
            MiniAppCache.saveTempVersionType(mMiniAppKey, 0);
            mWatcher.onComplete((File) result, mNetworkNewestVersionCode, BridgeOffLineStatus.UPDATED);
        }

        LogUtils.e("检测完成");

    }

    /**
     * 解密校验值
     *
     * @param str 加密的校验值
     * @return 校验值
     */
    private String decrypt(String str) {
        // Empty input yields an empty string without touching the cipher.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        byte[] bytes;
        try {
            // Base64-decodes without line wrapping, then decrypts with the cipher in mode 2,
            // Cipher's decrypt mode. Any failure, such as bad Base64, key or padding, returns an
            // empty string.
            bytes = Base64.decode(str, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(KEY_CIPHER_ALGORITHM);
            SecretKeySpec keySpec = new SecretKeySpec(KEY_SECRET.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
            cipher.init(2, keySpec);
            byte[] result = cipher.doFinal(bytes);

            return new String(result, StandardCharsets.UTF_8);

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * 根据版本号，获取子版本信息目录
     *
     * @param versionCode
     * @return
     */
    private String getTargetVersionRootFilePath(String versionCode, DirectoryTypeOfUpdate directoryTypeOfUpdate) {
        // An empty version becomes "0", giving <resources root for this key and type>/0.
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(0);
        }
        return BridgeUtil.getOpenResourcesAbsolutePath(mMiniAppKey, directoryTypeOfUpdate) + File.separator + versionCode;
    }

    private String getZipFileName() {
        String zipFileName = "dist.ma";
        do {
            if (TextUtils.isEmpty(mNetworkNewestDownLoadUrl)) {
                break;
            }

            Uri uri = Uri.parse(mNetworkNewestDownLoadUrl);
            String path = uri.getPath();


            if (TextUtils.isEmpty(path)) {
                break;
            }

            File file = new File(path);
            zipFileName = file.getName();

        } while (false);

        if (TextUtils.isEmpty(zipFileName)) {
            zipFileName = "dist.ma";
        }
        return zipFileName;
    }

    /**
     * 获取存储根目录的剩余空间
     *
     * @return 剩余空间（Byte），取不到根目录时返回0
     */
    private long getSDFreeSize() {

        // Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
        // gives 4,096,000. Returns 0 when there is no root path.
        File rootPath = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (rootPath == null) return 0;

        // 取得sd卡文件路径
        StatFs fs = new StatFs(rootPath.getPath());
        // 获取单个数据块的大小(byte)
        long blockSize = fs.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = fs.getAvailableBlocks();
        // 返回SD卡空闲大小，单位Byte
        return (freeBlocks * blockSize);
    }

    /**
     * 校验MD5值是否匹配
     *
     * @param src           源文件
     * @param targetMD5Code 目标MD5值
     * @return true 匹配
     */
    private boolean isMD5Match(String src, String targetMD5Code) {
        // An empty path or checksum never matches; otherwise the file's MD5 is compared
        // case-insensitively, so an uppercase checksum from the server still matches.
        if (TextUtils.isEmpty(src) ||
                TextUtils.isEmpty(targetMD5Code)) {
            return false;
        }
        return TextUtils.equals(DigestUtils.md5(new File(src)).toLowerCase(), targetMD5Code.toLowerCase());
    }

    /**
     * 删除除保留版本外的其他版本目录
     *
     * @param miniAppKey
     * @param except     保留的版本号
     */
    private static void deleteVersionDirectory(String miniAppKey, String except) {

        // Deletes each entry in the key's offline root whose name is not the kept version, files
        // and folders alike. Example: entries 3, 5 and 7 with except "7" leave only 7.
        String miniAppRootPath = BridgeUtil.getOpenResourcesAbsolutePath(miniAppKey, DirectoryTypeOfUpdate.OFFLINE);
        if (!FileUtils.isFolderExist(miniAppRootPath)) {
            return;
        }
        File miniAppRootDirectory = new File(miniAppRootPath);
        File files[] = miniAppRootDirectory.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        String versionCode;
        for (File file : files) {
            if (file == null) {
                continue;
            }
            versionCode = file.getName();
            //应该删除该文件
            if (!TextUtils.equals(versionCode, except)) {
                if (file.isFile()) {
                    FileUtils.deleteFile(file.getAbsolutePath());
                }

                if (file.isDirectory()) {
                    FileUtils.deleteDir(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 同步离线数据，进行覆盖保存
     *
     * @param miniAppKey
     */
    public static void syncData(String miniAppKey) {

        // Promotes the temp version from the update flow to the committed version code with type
        // 0, then prunes the other versions on a new thread so the caller does not wait for the
        // file deletion.
        String targetVersionCode = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));
        MiniAppCache.saveVersionCode(miniAppKey, targetVersionCode);
        MiniAppCache.saveVersionType(miniAppKey, 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteVersionDirectory(miniAppKey, targetVersionCode);
            }
        }).start();

    }

    /**
     * @return RxPermissions
     */
    private RxPermissions getRxPermissions() {

        // Returns null when the Activity has been collected or destroyed, which startTask reports
        // as ACTIVITY_HAS_DESTROY.
        if (mActivityWeakReference == null) {
            return null;
        }
        FragmentActivity context = mActivityWeakReference.get();
        if (context == null || ActivityUtils.isActivityDestroyed(context)) {
            return null;
        }

        return new RxPermissions(context);
    }

    /**
     * Copies the params so the caller's map is untouched, adds secretKey last, and joins the
     * entries as key=value& in insertion order. The trailing & is cut before an uppercase MD5; the
     * string is never empty because secretKey is always present. Example:
     * appId=a&miniAppVersion=v&timestamp=t&versionCode=3&secretKey=….
     */
    private String createSign(Map<String, Object> map) {
        Map<String, Object> newMap = new LinkedHashMap<>(map);
        newMap.put("secretKey", "YOUR_SIGN_SECRET_KEY");
        StringBuilder pas = new StringBuilder();
        Set<Map.Entry<String, Object>> entrys = newMap.entrySet();
        for (Map.Entry<String, Object> item : entrys) {
            pas.append(item.getKey()).append("=").append(item.getValue()).append("&");
        }
        return DigestUtils.md5(pas.substring(0, pas.length() - 1)).toUpperCase();
    }
}
