/*
 * Makes sure the JS SDK version named by a MiniAppJsonModel is unpacked on disk, and reports that
 * folder through a LoadWatcher. startTask checks the download URL and the activity, and requests
 * storage permissions when the storage root needs them. runTask then either reuses a recorded
 * local folder that still exists, or downloads sdk.zip. A downloaded zip is unpacked in
 * doInBackground on the AsyncTask thread pool, and onPostExecute records the version. Failures go
 * through checkLocalResources, which reports the local folder only if it matches the requested
 * version.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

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
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 小程序SDK加载服务
 */
public class MiniAppLoadJsSdkProvider extends AsyncTask<File, Void, Object> {

    /**
     * Top-level folder name for both the unpacked SDK and the downloaded zip, and the fallback
     * name in getJsSdkRootFilePath.
     */
    private static final String COMMON = "common";

    /**
     * onStart is called synchronously by startTask; the task's later paths report either onSuccess
     * with the unpacked folder and its version, or onFailed with a status.
     */
    public interface LoadWatcher {
        void onStart();

        void onSuccess(File jsSdkRootDirectory, String jsSdkVersionCode);

        void onFailed(BridgeOffLineStatus errorCode);
    }

    /**
     * Requested only when the storage root is not SANDBOX and the OS is API 23 or later.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MiniAppJsonModel miniAppJsonModel;
    private LoadWatcher mWatcher;//回调接口
    /**
     * Held weakly; getRxPermissions returns null once the activity is collected or destroyed,
     * which ends the task with ACTIVITY_HAS_DESTROY.
     */
    private WeakReference<FragmentActivity> mActivityWeakReference;//RxPermissions使用
    private String mJsSdkRootUnZipFilePath;//新版sdk解压后存放路径
    private String mJsSdkRootZipFilePath;//新版sdk文本路径
    private String mJsSdkRootZipDirectory;//新版sdkzip存放路径
    /**
     * Stays null unless runTask finds the requested version in the cached list or an unzip
     * succeeds; checkLocalResources compares it with the requested version.
     */
    private String mJsSdkVersionCode;//目前使用的版本
    private List<String> mJsSdkVersionCodeList;//当前本地离线版本列表

    private MiniAppLoadJsSdkProvider(FragmentActivity activity, MiniAppJsonModel miniAppJsonModel) {
        mActivityWeakReference = new WeakReference(activity);
        this.miniAppJsonModel = miniAppJsonModel;
    }

    /**
     * A new instance per call is needed because an AsyncTask can be executed only once.
     */
    public static MiniAppLoadJsSdkProvider get(FragmentActivity activity, MiniAppJsonModel miniAppJsonModel) {
        return new MiniAppLoadJsSdkProvider(activity, miniAppJsonModel);
    }

    /**
     * The watcher must be non-null because onStart is called on it at once; it is kept for every
     * later callback, including those from the download and the background task.
     */
    public void startTask(LoadWatcher loadWatcher) {
        this.mWatcher = loadWatcher;
        this.mWatcher.onStart();

        //开启线程检测
        LogUtils.e("开始检测JsSdk是否存在新版本...");

        //判断路径是否正确
        if (TextUtils.isEmpty(miniAppJsonModel.getLibDownloadUrl())) {
            // An empty download URL fails before any permission or disk work, using
            // CHECK_UPDATE_RETURN_STATUS_CODE_ERROR with a message.
            LogUtils.d("参数LocalJsSdkUri不合法");
            this.mWatcher.onFailed(BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR.setMessage("参数LocalJsSdkUri不合法"));
            return;
        }

        //请求权限
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            LogUtils.d("当前页面已销毁");
            this.mWatcher.onFailed(BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            return;
        }

        RootFileType rootFileType = DirectoryTypeOfUpdate.getRootFileType();
        if (!(rootFileType == RootFileType.SANDBOX) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
                // The grant arrives asynchronously, so runTask runs inside the subscriber, and the
                // return below keeps it from also running directly.
                rxPermissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            //继续
                            runTask();
                        } else {
                            //未申请权限
                            LogUtils.d("未申请权限");
                            mWatcher.onFailed(BridgeOffLineStatus.NO_PERMISSIONS);
                        }
                    }
                });
                return;
            }
        }
        //继续
        runTask();
    }

    /**
     * For library version 1.2.0 the target is the JSSDK resource path for "common" plus "/1.2.0".
     * The local copy is used only when the cached list holds that exact version and the folder
     * exists. A listed version whose folder is gone, or a folder never recorded, leads to a
     * download.
     */
    private void runTask() {
        //读取当前本地版本
        mJsSdkVersionCodeList = MiniAppCache.getJsSdkVersionCode("");

        //计算当前目标路径
        mJsSdkRootUnZipFilePath = getJsSdkRootFilePath(COMMON, miniAppJsonModel.getLibVersion(), DirectoryTypeOfUpdate.JSSDK);

        //检测本地是否有该版本的离线拷贝
        for (String jsSdkVersionCode : mJsSdkVersionCodeList) {
            if (jsSdkVersionCode.equals(miniAppJsonModel.getLibVersion())) {
                mJsSdkVersionCode = jsSdkVersionCode;
                break;
            }
        }
        if (TextUtils.isEmpty(mJsSdkVersionCode) || !FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            //开始检测
            startDownloadZipPackage();
        } else {
            //使用本地
            LogUtils.d("无新JsSdk版本，目前使用版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath);
            mWatcher.onSuccess(new File(mJsSdkRootUnZipFilePath), mJsSdkVersionCode);
        }
    }

    /**
     * 下载sdk.zip
     */
    private void startDownloadZipPackage() {
        // When offline, the task goes straight to the fallback, which succeeds only if the
        // requested version is already unpacked.
        if (!NetUtils.isNetworkConnected()) {//网络未连接
            LogUtils.d("网络未连接");
            checkLocalResources("网络无连接，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath, BridgeOffLineStatus.NET_NO_CONNECT);
            return;
        }
        // The zip lives under the ZIP resource path for "common/<JSSDK file name>" plus the
        // version folder, so for 1.2.0 it is …/1.2.0/sdk.zip, apart from the unpacked folder.
        String dir = getJsSdkRootFilePath(COMMON + File.separator + DirectoryTypeOfUpdate.JSSDK.getFileName(), miniAppJsonModel.getLibVersion(), DirectoryTypeOfUpdate.ZIP);
        mJsSdkRootZipDirectory = dir;
        mJsSdkRootZipFilePath = mJsSdkRootZipDirectory + File.separator + "sdk.zip";

        //下载
        HttpOpt opt = HttpOpt.createUnbind(false);
        HttpService api = RouteProvider.getInstance().getService(HttpService.class);
        api.download(miniAppJsonModel.getLibDownloadUrl(), new File(mJsSdkRootZipFilePath), new HttpResponse<File>() {
            @Override
            public void onStart(Disposable disposable) {
                LogUtils.d("发现了新JsSdk版本，开始下载...：");
            }

            @Override
            public void onProgress(ProgressEvent progress) {
                LogUtils.d("已下载：" + progress.progress + "%");
            }

            @Override
            public void onFailed(Exception e) {
                //先删除已下载文件，再使用本地已下载版本
                if (FileUtils.isFileExist(mJsSdkRootZipDirectory)) {
                    // Removes the whole zip directory so a partial download is not picked up
                    // later.
                    FileUtils.deleteFile(mJsSdkRootZipDirectory);
                }
                checkLocalResources("新版本下载失败，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                LogUtils.d("下载失败：" + e.getLocalizedMessage());
            }

            @Override
            public void onSucceed(File file) {
                // A reported success with no file on disk is treated as ZIP_NO_EXIST and not
                // unpacked.
                if (!FileUtils.isFileExist(file.getAbsolutePath())) {
                    //使用本地已下载版本
                    checkLocalResources("下载文件错误，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath, BridgeOffLineStatus.ZIP_NO_EXIST);
                    LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                } else {
                    LogUtils.d("下载成功：" + file.getAbsolutePath());
                    //解压
                    runUnBindTask(file);
                }
            }

            @Override
            public void onComplete() {

            }
        }, opt);
    }

    /**
     * Starts doInBackground on the shared thread pool; an exception thrown while starting it
     * becomes an UNKNOWN_EXCEPTION fallback instead of escaping the download callback.
     */
    private void runUnBindTask(File file) {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } catch (Exception e) {
            //使用本地已下载版本
            checkLocalResources("执行解压异常，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            LogUtils.d("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
        }
    }

    /**
     * Runs off the main thread and returns either a BridgeOffLineStatus or the unpacked folder;
     * onPostExecute branches on which type it gets.
     */
    @Override
    protected Object doInBackground(File... files) {
        if (files == null || files.length <= 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        boolean isExits = false;//判断传入文件中是否有已下载的zip文件
        // Continues only if one argument's absolute path equals mJsSdkRootZipFilePath, so a file
        // from anywhere else yields ZIP_NO_EXIST.
        for (File file : files) {
            if (file != null && TextUtils.equals(file.getAbsolutePath(), mJsSdkRootZipFilePath)) {
                isExits = true;
                break;
            }
        }
        if (!isExits) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }

        //判断存储空间
        LogUtils.d("正在检查手机剩余空间...");
        long zipFileSize = FileUtils.getFileSize(mJsSdkRootZipFilePath);//zip文件大小
        long sdFree = getSDFreeSize();//手机剩余存储大小
        // Compares the zip size, not its unpacked size, with free space: a 5 MB zip with 4 MB free
        // returns MEMORY_NO_ENOUGH. When getSDFreeSize returns 0, every zip fails here, even an
        // empty one.
        if (zipFileSize >= sdFree) {//如果zip文件大小不小于手机剩余存储大小
            LogUtils.d("手机剩余空间：" + sdFree / 1024 + "kb, zip占用空间: " + zipFileSize / 1024 + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }

        LogUtils.d("手机剩余空间：" + sdFree / 1024 + "kb, zip占用空间: " + zipFileSize / 1024 + "kb, 内存充足");

        //解压
        LogUtils.d("开始解压...");
        // Entry names are tried as UTF-8 first. On failure any partial output is deleted and the
        // archive is unpacked again with GBK names, then cleared again if that also fails.
        boolean result = FileUtils.unZipFile(mJsSdkRootZipFilePath, mJsSdkRootUnZipFilePath, "UTF-8");
        if (!result && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
        }
        if (!result) {
            if (FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
                FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
            }
            result = FileUtils.unZipFile(mJsSdkRootZipFilePath, mJsSdkRootUnZipFilePath, "GBK");
        }
        if (!result && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
        }

        // Both attempts failed, so the zip directory and any partial output are removed before
        // returning the status.
        if (!result) {//解压失败
            LogUtils.d("非常遗憾，解压失败");
            if (FileUtils.isFolderExist(mJsSdkRootZipDirectory)) {
                FileUtils.deleteDir(mJsSdkRootZipDirectory);
                LogUtils.d("删除 file://" + mJsSdkRootZipDirectory);
            }
            if (FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
                FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
                LogUtils.d("删除 file://" + mJsSdkRootUnZipFilePath);
            }
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }

        LogUtils.d("非常棒，解压成功，" + mJsSdkRootUnZipFilePath + "可以正常使用喔!");
        //删除zip
        if (FileUtils.isFolderExist(mJsSdkRootZipDirectory)) {
            // After a good unzip only the unpacked folder is kept.
            FileUtils.deleteDir(mJsSdkRootZipDirectory);
            LogUtils.d("删除已下载的zip文件所在目录, file://" + mJsSdkRootZipDirectory);
        }

        return new File(mJsSdkRootUnZipFilePath);
    }

    /**
     * Runs on the main thread. A status goes to the fallback. A folder is first recorded in
     * MiniAppCache so that a later runTask finds this version locally, and is then reported with
     * onSuccess.
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (o instanceof BridgeOffLineStatus) {
            checkLocalResources("解压失败使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath, (BridgeOffLineStatus) o);
        }

        if (o instanceof File) {
            MiniAppCache.saveJsSdkVersionCode(miniAppJsonModel.getLibVersion());
            mJsSdkVersionCode = miniAppJsonModel.getLibVersion();
            mWatcher.onSuccess((File) o, mJsSdkVersionCode);
        }

        LogUtils.e("检测完成");
    }

    /**
     * Reports the unpacked folder only when mJsSdkVersionCode equals the requested version and the
     * folder exists, logging the message in that case; otherwise onFailed gets the given status. A
     * null watcher ends the call with a log line only.
     */
    private void checkLocalResources(String message, BridgeOffLineStatus errorCode) {
        if (mWatcher == null) {
            LogUtils.d("回调接口为空");
            return;
        }
        //使用本地已下载版本
        if (TextUtils.equals(mJsSdkVersionCode, miniAppJsonModel.getLibVersion()) && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            LogUtils.d(message);
            mWatcher.onSuccess(new File(mJsSdkRootUnZipFilePath), mJsSdkVersionCode);

        } else {
            mWatcher.onFailed(errorCode);
        }
    }

    /**
     * Returns the resource path for the name and type, a separator and the version. An empty name
     * becomes "common" and an empty version becomes "0", so a model without a version maps to a
     * folder named 0.
     */
    private String getJsSdkRootFilePath(String jsSdkRootDirectoryName, String jsSdkVersionCode, DirectoryTypeOfUpdate type) {
        if (TextUtils.isEmpty(jsSdkRootDirectoryName)) {
            jsSdkRootDirectoryName = COMMON;
        }
        if (TextUtils.isEmpty(jsSdkVersionCode)) {
            jsSdkVersionCode = String.valueOf(0);
        }
        return BridgeUtil.getOpenResourcesAbsolutePath(jsSdkRootDirectoryName, type) + File.separator + jsSdkVersionCode;
    }

    /**
     * Creates a new RxPermissions bound to the activity on each call, or returns null when no live
     * activity remains.
     */
    private RxPermissions getRxPermissions() {
        if (mActivityWeakReference == null) {
            return null;
        }
        FragmentActivity activity = mActivityWeakReference.get();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }
        return new RxPermissions(activity);
    }

    /**
     * Free bytes on the app root path, computed as available blocks times block size. For example,
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000, which fits because both values are held
     * as long. Returns 0 when no root path is found.
     */
    private long getSDFreeSize() {
        //取得sd卡文件路径
        File path = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (path == null) {
            return 0;
        }
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //获取可用的数据块数量
        long freeBlocks = sf.getAvailableBlocks();
        //空闲空间
        return (freeBlocks * blockSize);
    }

}
