package com.calsalia.app.appupdater;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.appupdater.callback.MaiaAppDownloadCallback;
import com.calsalia.app.appupdater.callback.MaiaAppShowDialogInterceptor;
import com.calsalia.app.appupdater.callback.MaiaAppUpdateTypeSelectCallback;
import com.calsalia.app.appupdater.callback.MaiaAppVersionCheckCallback;
import com.calsalia.app.appupdater.dialog.AppUpdateDialogUtils;
import com.calsalia.app.appupdater.dialog.BaseAppUpdateDialog;
import com.calsalia.app.appupdater.dialog.BaseAppUpdateDialog.CustomButton;
import com.calsalia.app.appupdater.dialog.DefaultAppUpdateDialog;
import com.calsalia.app.appupdater.helper.AppUpdaterDownloadHelper;
import com.calsalia.app.appupdater.http.IAppUpdaterHttpManager;
import com.calsalia.app.appupdater.model.AppUpdateDataModel;
import com.calsalia.app.appupdater.model.AppUpdateModel;
import com.calsalia.app.appupdater.notification.AppUpdaterNotificationManager;
import com.calsalia.app.appupdater.service.AppUpdaterDownloadService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.Map;

public class MaiaAppUpdater {
    /**
     * Requested on API 23 and above before a download starts, unless the save path lies under the
     * app's own internal root (see checkPermissionAllGranted).
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Must be non-empty when startTask runs or it throws; it is sent as the appKey parameter of
     * the version check and is kept in sync with mConfig.
     */
    private String mAppKey;
    /**
     * Supplies the dialog theme, layout, title and message views and up to four buttons; any
     * button getter may return null when the layout has no such button.
     */
    private BaseAppUpdateDialog mBaseAppUpdateDialog;
    private String mDialogTitle;
    private MaiaAppDownloadCallback mDownloadCallback;
    //强制更新/立即更新
    private static final String TAG_FORCE    = "forceUpdate";
    //推迟更新/立即安装
    private static final String TAG_NO       = "noUpdate";
    //更新
    private static final String TAG_NORMAL   = "normalUpdate";

    /**
     * When false, clicking an update button dismisses the dialog at once; when true the dialog
     * stays so the button can show download progress.
     */
    private boolean             mBlockUseWhenUse;

    /**
     * Turns on the "downloading N %" text on the update button and the clickable/visible toggling
     * done by the download listener and setTextViewWhenComplete; those changes apply only when the
     * button view is a TextView.
     */
    private boolean mUseDefaultProgressOnTextView;

    /**
     * Shared by the version check (checksum), setDownloadUrl, hasDownloaded, deleteApkFiles,
     * installApk and the download service intent, so every one of them sees the latest setter or
     * response values.
     */
    private AppUpdateConfig mConfig;
    /**
     * Passed to every button getter of the dialog style so it can return a different button for
     * TV.
     */
    private boolean         mIsTV;
    /**
     * Asked once per check, after the top activity gains focus; returning true ends the wait loop
     * and no dialog is shown for that check.
     */
    private MaiaAppShowDialogInterceptor mInterceptorBeforeShowDialog;
    private MaiaAppUpdateTypeSelectCallback mMaiaAppUpdateTypeSelectCallback;

    private MaiaAppVersionCheckCallback mAppVersionCheckCallback;
    /**
     * The dialog currently owned by this updater; showUpdateDialog dismisses it before building a
     * new one, and dismissDialog closes it from outside.
     */
    private Dialog mDialog;

    /**
     * Seeds the key from GlobalConfig and copies it into the config, so startTask works without
     * setAppKey when the key is configured globally.
     */
    private MaiaAppUpdater() {
        mAppKey = GlobalConfig.getAppKey();
        mBaseAppUpdateDialog = new DefaultAppUpdateDialog();
        mConfig = new AppUpdateConfig();
        mConfig.setAppKey(mAppKey);
    }

    /**
     * Holder idiom: the instance is built on the first get() call, and class initialization
     * guarantees it is built once even with concurrent callers.
     */
    private static class Holder {
        private static final MaiaAppUpdater APP_UPDATER = new MaiaAppUpdater();
    }

    public static MaiaAppUpdater get() {
        return Holder.APP_UPDATER;
    }

    /**
     * app产品线秘钥
     * (建议写在AndroidManifest.xml的meta-data中)
     */
    public MaiaAppUpdater setAppKey(String appKey) {
        // Both copies are updated because startTask checks mAppKey while the download service only
        // receives mConfig.
        mAppKey = appKey;
        mConfig.setAppKey(appKey);
        return this;
    }

    /**
     * 自定义样式弹窗
     */
    public MaiaAppUpdater setCustomStyleDialog(BaseAppUpdateDialog dialog) {
        mBaseAppUpdateDialog = dialog;
        return this;
    }

    /**
     * 设置当前环境
     *
     * @param env
     * @return
     */
    public MaiaAppUpdater setEnv(AppUpdateRequestType env) {
        MaiaAppUpdaterEnvSettings.getInstance().setModuleEnv(env);
        return this;
    }

    /**
     * 设置apk下载地址
     *
     * @param url
     */
    private void setDownloadUrl(String url) {
        // Private because the URL comes only from a successful version-check response, just before
        // the dialog is scheduled.
        mConfig.setUrl(url);
    }

    /**
     * 下载APK到那个文件夹内
     *
     * @param path
     * @return
     */
    public MaiaAppUpdater setDownloadDirectory(String path) {
        // Path plus filename name the single file used by hasDownloaded, installApk() and
        // deleteApkFiles.
        mConfig.setPath(path);
        return this;
    }

    /**
     * 设置APK文件保存的名称，Demo："xxxx.apk"
     *
     * @param filename
     * @return
     */
    public MaiaAppUpdater setFilename(String filename) {
        mConfig.setFilename(filename);
        return this;
    }

    /**
     * 设置下载进度通知栏是否需要显示
     *
     * @param showNotification true:显示, false:不显示
     * @return
     */
    public MaiaAppUpdater setShowNotification(boolean showNotification) {
        mConfig.setShowNotification(showNotification);
        return this;
    }

    /**
     * 设置下载通知栏标识
     *
     * @param id
     * @return
     */
    public MaiaAppUpdater setNotificationId(int id) {
        mConfig.setNotificationId(id);
        return this;
    }

    /**
     * 设置通知栏渠道ID
     *
     * @param channelId
     * @return
     */
    public MaiaAppUpdater setChannelId(String channelId) {
        mConfig.setChannelId(channelId);
        return this;
    }

    /**
     * 设置通知栏渠道名称
     *
     * @param channelName
     * @return
     */
    public MaiaAppUpdater setChannelName(String channelName) {
        mConfig.setChannelName(channelName);
        return this;
    }

    /**
     * 设置下载通知小图标
     *
     * @param iconRes drawable的icon资源文件ID
     * @return
     */
    public MaiaAppUpdater setNotificationIcon(int iconRes) {
        mConfig.setNotificationIcon(iconRes);
        return this;
    }

    /**
     * 下载完成后是否需要自动安装
     *
     * @param isInstallApk
     * @return
     */
    public MaiaAppUpdater setInstallApk(boolean isInstallApk) {
        // When true, a download that passes the MD5 check calls installApk() right away in
        // onDownloadSuccess.
        mConfig.setInstallApk(isInstallApk);
        return this;
    }

    /**
     * 下载进度文字通子上是否显示百分比
     *
     * @param showPercentage
     * @return
     */
    public MaiaAppUpdater setShowPercentage(boolean showPercentage) {
        mConfig.setShowPercentage(showPercentage);
        return this;
    }

    /**
     * 下载失败时是否需要重新下载
     *
     * @param isRedownload
     * @return
     */
    public MaiaAppUpdater setReDownload(boolean isRedownload) {
        mConfig.setReDownload(isRedownload);
        return this;
    }

    /**
     * 设置弹窗标题
     */
    public MaiaAppUpdater setDialogTitle(String title) {
        mDialogTitle = title;
        return this;
    }

    /**
     * 点击更新按钮后不关闭弹窗
     *
     * @param blockUseWhenUse 默认为false
     * @return
     */
    public MaiaAppUpdater setBlockUseWhenUpgrade(boolean blockUseWhenUse) {
        mBlockUseWhenUse = blockUseWhenUse;
        return this;
    }

    /**
     * 正在下载App的过程中是否使用TextView自定义按钮显示进度条。
     *
     * @param isUse 开关
     * @return
     */
    public MaiaAppUpdater setUseDefaultProgressOnTextView(boolean isUse) {
        mUseDefaultProgressOnTextView = isUse;
        return this;
    }

    /**
     * 是否实现断点下载
     *
     * @param intentDown
     * @return
     */
    public MaiaAppUpdater setIsBreakpointDown(boolean intentDown) {
        mConfig.setBreakpointDown(intentDown);
        return this;
    }

    /**
     * 下载回调
     *
     * @param callback
     * @return
     */
    public MaiaAppUpdater setDownloadCallback(MaiaAppDownloadCallback callback) {
        mDownloadCallback = callback;
        return this;
    }

    /**
     * 检查版本更新结果回调
     * @param callback
     * @return
     */
    public MaiaAppUpdater setAppVersionCheckCallback(MaiaAppVersionCheckCallback callback) {
        mAppVersionCheckCallback = callback;
        return this;
    }

    /**
     *
     * @param callback  弹窗中选择的更新类型回调
     * @return
     */
    public MaiaAppUpdater setMaiaAppUpdateTypeSelectCallback(MaiaAppUpdateTypeSelectCallback callback) {
        mMaiaAppUpdateTypeSelectCallback = callback;
        return this;
    }

    /**
     *
     * @param interceptor  控制弹窗显示的拦截器
     * @return
     */
    public MaiaAppUpdater setInterceptorBeforeShowDialog(MaiaAppShowDialogInterceptor interceptor) {
        mInterceptorBeforeShowDialog = interceptor;
        return this;
    }

    /**
     * 是否兼容TV
     * @param isTV
     * @return
     */
    public MaiaAppUpdater setFromTV(boolean isTV) {
        mIsTV = isTV;
        mConfig.setIsTV(isTV);
        return this;
    }

    /**
     * 使用自定义网络请求库设置
     *
     * @param httpManager
     * @return
     */
    public MaiaAppUpdater setHttpManager(IAppUpdaterHttpManager httpManager) {
        // Stored on the download helper singleton rather than in mConfig, so it applies to every
        // later download.
        AppUpdaterDownloadHelper.getInstance().setHttpManager(httpManager);
        return this;
    }

    /**
     * 使用自定义通知栏显示
     *
     * @param notificationManager
     * @return
     */
    public MaiaAppUpdater setNotificationManager(AppUpdaterNotificationManager notificationManager) {
        AppUpdaterDownloadHelper.getInstance().setNotificationManager(notificationManager);
        return this;
    }

    /**
     * 关闭弹窗
     */
    public void dismissDialog() {
        AppUpdateDialogUtils.dismiss(mDialog);
    }

    /**
     * 删除APK下载目录
     *
     * @return 删除成功/失败
     */
    public boolean deleteApkFiles() {
        // Deletes the parent directory of path/filename, that is the whole download directory, not
        // just the APK; with path "/x/updates" and filename "a.apk" the directory "/x/updates" is
        // removed.
        File saveFile = new File(mConfig.getPath(), mConfig.getFilename());
        File saveDir = saveFile.getParentFile();
        // A missing directory counts as success; a null path makes the File act as just the
        // filename, whose parent is null, so this also returns true.
        if (saveDir == null || !saveDir.exists()) {
            return true;
        }
        return FileUtils.deleteDir(saveDir);
    }

    /**
     * Starts the system installer for the given APK from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed.
     */
    public void installApk(File path, String fileProviderAuthority) {
        Context context = GlobalConfig.getApplication();
        Intent installIntent = new Intent("android.intent.action.VIEW");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addCategory("android.intent.category.DEFAULT");
        Uri apkFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkFileUri = FileProvider.getUriForFile(context, fileProviderAuthority, path);
        } else {
            apkFileUri = Uri.fromFile(path);
        }
        installIntent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        try {
            // If no activity can handle the intent, a long toast asks the user to install the
            // latest version by hand instead of throwing.
            context.startActivity(installIntent);
        } catch (Exception e) {
            ToastUtils.show(context, "无法安装App，请手动下载最新版并覆盖安装", Toast.LENGTH_LONG);
        }
    }

    /**
     * 启动task任务
     */
    public void startTask() {
        // An empty key is a setup error, so it fails fast before any event or callback fires.
        if (TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY " +
                "in your AndroidManifest.xml");
        }
        SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheck");
        // onStart fires before the network check, so an offline device still gets onStart followed
        // by onFail.
        if (mAppVersionCheckCallback != null) {
            mAppVersionCheckCallback.onStart();
        }
        if (!PhoneUtils.isNetworkConnected()) {
            if (mAppVersionCheckCallback != null) {
                mAppVersionCheckCallback.onFail(new Exception("网络未连接"));
            }
            SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckFail", "network");
            LogUtils.e("网络未连接");
            return;
        }
        // 申请TV读取权限
        AppUpdateTVPermissionProvider.get().setConfig(mConfig).requestReadWritePermission();
        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
        // 请求 最新版本的信息
        Map<String, Object> params = new ArrayMap<>();
        params.put("platform", "Android");
        params.put("appKey", mAppKey);
        // The server compares this installed version code against the newest release to fill
        // haveNewVersion.
        params.put("versionCode", AppUtils.getVersionCode(GlobalConfig.getApplication()));
        params.put("deviceId", PhoneUtils.getDeviceId(GlobalConfig.getApplication()));
        LogUtils.i(AppUpdateRequestType.get().getCheckVersionUpdateUri());
        httpService.post(AppUpdateRequestType.get().getCheckVersionUpdateUri(), getHeader(), params, new HttpResponse<AppUpdateModel>() {
            @Override
            public void onSucceed(@Nullable AppUpdateModel appUpdateModel) {
                // A null body or null data is a failure; a body whose code is not 0 is a failure
                // carrying the server message and code.
                if (appUpdateModel == null || appUpdateModel.getData() == null) {
                    notifyFail(new Exception("检查版本更新接口返回数据异常"));
                    return;
                }
                if (appUpdateModel.getCode() != 0) {
                    notifyFail(new Exception(appUpdateModel.getMsg() + " code:" + appUpdateModel.getCode()));
                    return;
                }
                final AppUpdateDataModel data = appUpdateModel.getData();
                // Only 0 means "no update": the callback gets onSuccess(false) and no dialog is
                // scheduled; any other value is treated as a new version.
                if (data.getHaveNewVersion() == 0) {
                    // 没有新版本
                    notifySuccess(false);
                    return;
                }
                // Stored before the dialog is built so hasDownloaded can verify an existing file
                // by MD5; an empty checksum makes it fall back to comparing version codes.
                mConfig.setFileMd5Checksum(data.getChecksum());
                notifySuccess(true);
                setDownloadUrl(data.getDownloadUrl());
                // 等待当前页面获得焦点后再弹框，每500ms检测一次
                ExecutorUtils.submit(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            // The loop ends only when the interceptor blocks the dialog or a
                            // dialog post is queued; an interrupt during sleep is printed and the
                            // loop keeps waiting.
                            Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
                            if (topActivity == null || !topActivity.hasWindowFocus()) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if (mInterceptorBeforeShowDialog != null && mInterceptorBeforeShowDialog.showDialogInterceptor(data.isForceUpdate(), data.getVersionCode())) {
                                // 弹窗被拦截
                                break;
                            } else {
                                // 准备显示弹窗
                                MainThreadPostUtils.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The top activity is read again on the main thread
                                        // because it may have changed or been destroyed since the
                                        // check; in that case the dialog is skipped and not
                                        // retried.
                                        Activity activity = TopActivityProvider.getInstance().getTopActivity();
                                        if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                                            showUpdateDialog(activity, mDialogTitle, data.getContent(), data.isForceUpdate(), data.getVersionCode());
                                        }
                                    }
                                });
                                break;
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailed(@Nullable Exception e) {
                notifyFail(e);
            }

            // Reports whether a newer version exists and logs the success event in both cases.
            private void notifySuccess(boolean haveNewVersion) {
                if (mAppVersionCheckCallback != null) {
                    mAppVersionCheckCallback.onSuccess(haveNewVersion);
                }
                SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckSuccess");
            }

            // Shared by every failure path: null body, bad code and transport failure.
            private void notifyFail(Exception e) {
                if (mAppVersionCheckCallback != null) {
                    mAppVersionCheckCallback.onFail(e);
                }
                SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckFail", "other");
            }
        });
    }

    /**
     * Common module parameters plus an API key header that is added only when the request type
     * provides a non-empty key.
     */
    private Map<String, Object> getHeader() {
        Map<String, Object> headerMap = CommonUtils.commonModuleParamsMap("1.1.0.0");
        String apiKey = AppUpdateRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headerMap.put("X-Gaia-Api-Key", apiKey);
        }
        return headerMap;
    }

    /**
     * 判断版本更新文件是否下载完成
     */
    private boolean hasDownloaded(int serverVersionCode) {
        boolean downloadApk = false;
        // Missing file means nothing downloaded, whatever the server version.
        File tempDownloadFile = new File(mConfig.getPath(), mConfig.getFilename());
        if (!tempDownloadFile.exists()) {
            return false;
        }
        String checksum = mConfig.getFileMd5Checksum();
        // With a checksum, the MD5 comparison alone decides, ignoring case and surrounding spaces
        // of the server value, and the version code is not checked.
        if (!TextUtils.isEmpty(checksum)) {
            String md5 = DigestUtils.md5(tempDownloadFile);
            return md5.equalsIgnoreCase(checksum.trim());
        }
        // Without a checksum, the APK archive is parsed and its versionCode must equal the
        // server's; for example server 120 and archive 120 gives true, while an unreadable archive
        // leaves -1 and matches no positive server code.
        int fileVersionCode = -1;
        try {
            PackageManager packageManager = GlobalConfig.getApplication().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(tempDownloadFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.versionCode > 0) {
                fileVersionCode = packageInfo.versionCode;
            }
        } catch (Exception ignore) {
        }
        if (serverVersionCode == fileVersionCode) {
            downloadApk = true;
        }
        return downloadApk;
    }

    /**
     * 弹框提醒
     */
    private void showUpdateDialog(Activity activity, String title, final String content, final boolean forceUpdate,
                                  final int versionCodeFromServer) {
        // Closes any earlier dialog first so repeated checks never stack two update dialogs.
        AppUpdateDialogUtils.dismiss(mDialog);
        mDialog = new Dialog(activity, mBaseAppUpdateDialog.getDialogThemeResId());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside touches cannot close it; only the button handlers dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(mBaseAppUpdateDialog.getLayoutResId());
        mBaseAppUpdateDialog.init(mDialog);
        // Read once here; setTextViewWhenComplete reads it again after a download ends.
        final boolean enableDelayUpdate = mBaseAppUpdateDialog.enableDelayUpdate();

        final CustomButton forceUpdateButton = mBaseAppUpdateDialog.getForceUpdateButton(mDialog, mIsTV);
        final CustomButton delayUpdateButton = mBaseAppUpdateDialog.getDelayUpdateButton(mDialog, mIsTV);
        final CustomButton normalUpdateButton = mBaseAppUpdateDialog.getNormalUpdateButton(mDialog, mIsTV);
        final CustomButton noUpdateButton = mBaseAppUpdateDialog.getNoUpdateButton(mDialog, mIsTV);

        // All four buttons start hidden; the blocks below make only the chosen group visible.
        if (forceUpdateButton != null) {
            forceUpdateButton.setBackground();
            forceUpdateButton.setVisible(false);
        }
        if (delayUpdateButton != null) {
            delayUpdateButton.setBackground();
            delayUpdateButton.setVisible(false);
        }
        if (normalUpdateButton != null) {
            normalUpdateButton.setBackground();
            normalUpdateButton.setVisible(false);
        }
        if (noUpdateButton != null) {
            noUpdateButton.setBackground();
            noUpdateButton.setVisible(false);
        }

        // The style must return a title view; an empty title hides it rather than showing a blank
        // row.
        TextView titleTextView = mBaseAppUpdateDialog.getTitleView(mDialog);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        TextView messageTextView = mBaseAppUpdateDialog.getMessageView(mDialog);
        if (TextUtils.isEmpty(content)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(content);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // Set only when the force button exists and forceUpdate is true; it selects the force
        // group, otherwise the normal and no-update buttons are shown, even for a forced update
        // when the layout has no force button.
        View displayView = null;

        if (forceUpdateButton != null) {
            if (forceUpdate) {
                // The tag is read back by setTextViewWhenComplete to decide whether the paired
                // second button may reappear after a failed download.
                forceUpdateButton.btnView.setTag(TAG_FORCE);
                forceUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order on click: the style's own listener, then the type callback, then
                        // install or download, then the optional dismiss; the enter/exit calls
                        // wrap the whole handler for instrumentation.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (forceUpdateButton.listener != null) {
                            forceUpdateButton.listener.onClick(v);
                        }
                        if (mMaiaAppUpdateTypeSelectCallback != null) {
                            mMaiaAppUpdateTypeSelectCallback.onForceUpdate();
                        }
                        // Checked again on each click, so a file finished since the dialog opened
                        // is installed rather than downloaded again.
                        if (hasDownloaded(versionCodeFromServer)) {
                            MaiaAppUpdater.this.installApk();
                        } else {
                            // The delay button is passed as the second button so the download
                            // listener can hide it during progress and restore it after a failure.
                            startDownloadApkAfterCheckPermissions(forceUpdateButton, delayUpdateButton);
                        }
                        if (!mBlockUseWhenUse) {
                            AppUpdateDialogUtils.dismiss(mDialog);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // Shows "立即安装" (install now) when a matching file exists, otherwise the style's
                // text or the "强制更新" default.
                if (forceUpdateButton.btnView instanceof TextView) {
                    String text = "立即安装";
                    if (!hasDownloaded(versionCodeFromServer)) {
                        text = TextUtils.isEmpty(forceUpdateButton.btnText) ? "强制更新" : forceUpdateButton.btnText;
                    }
                    TextView tvBtn = (TextView) forceUpdateButton.btnView;
                    tvBtn.setText(text);
                }

                forceUpdateButton.btnView.setVisibility(View.VISIBLE);
            } else {
                forceUpdateButton.btnView.setVisibility(View.GONE);
            }

            // Recorded here so the delay and normal groups below know whether the force button is
            // showing.
            if (forceUpdateButton.btnView.getVisibility() == View.VISIBLE) {
                displayView = forceUpdateButton.btnView;
            }
        }

        // 强制更新按钮显示且允许推迟更新时，显示推迟更新按钮
        if (delayUpdateButton != null && displayView != null && enableDelayUpdate) {
            // Shares TAG_NO with the no-update button; it is shown only while nothing has been
            // downloaded, so once a matching file exists the user can only install.
            delayUpdateButton.btnView.setTag(TAG_NO);
            delayUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (delayUpdateButton.listener != null) {
                        delayUpdateButton.listener.onClick(v);
                    }
                    if (mMaiaAppUpdateTypeSelectCallback != null) {
                        mMaiaAppUpdateTypeSelectCallback.onCancelUpdate();
                    }
                    // Always dismisses, whatever mBlockUseWhenUse says.
                    AppUpdateDialogUtils.dismiss(mDialog);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            if (!hasDownloaded(versionCodeFromServer)) {
                if (delayUpdateButton.btnView instanceof TextView) {
                    TextView tvBtn = (TextView) delayUpdateButton.btnView;
                    String text = TextUtils.isEmpty(delayUpdateButton.btnText) ? "推迟升级" : delayUpdateButton.btnText;
                    tvBtn.setText(text);
                }
                delayUpdateButton.btnView.setVisibility(View.VISIBLE);
            } else {
                delayUpdateButton.btnView.setVisibility(View.GONE);
            }
        }

        // 如果强制更新不存在，那么显示更新按钮
        if (normalUpdateButton != null && displayView == null) {
            // Mirrors the force click flow but reports onNormalUpdate and pairs with the no-update
            // button for progress handling.
            normalUpdateButton.btnView.setTag(TAG_NORMAL);
            normalUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (normalUpdateButton.listener != null) {
                        normalUpdateButton.listener.onClick(v);
                    }
                    if (mMaiaAppUpdateTypeSelectCallback != null) {
                        mMaiaAppUpdateTypeSelectCallback.onNormalUpdate();
                    }
                    if (hasDownloaded(versionCodeFromServer)) {
                        MaiaAppUpdater.this.installApk();
                    } else {
                        startDownloadApkAfterCheckPermissions(normalUpdateButton, noUpdateButton);
                    }
                    if (!mBlockUseWhenUse) {
                        AppUpdateDialogUtils.dismiss(mDialog);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Same labelling as the force button: install-now when a matching file exists, else
            // the style's text or "更新".
            if (normalUpdateButton.btnView instanceof TextView) {
                TextView tvBtn = (TextView) normalUpdateButton.btnView;
                String text = "立即安装";
                if (!hasDownloaded(versionCodeFromServer)) {
                    text = TextUtils.isEmpty(normalUpdateButton.btnText) ? "更新" : normalUpdateButton.btnText;
                }
                tvBtn.setText(text);
            }
            normalUpdateButton.btnView.setVisibility(View.VISIBLE);
        }

        // 如果强制更新不存在，那么显示取消按钮
        if (noUpdateButton != null && displayView == null) {
            // Cancels without touching any download and always closes the dialog.
            noUpdateButton.btnView.setTag(TAG_NO);
            noUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (noUpdateButton.listener != null) {
                        noUpdateButton.listener.onClick(v);
                    }
                    if (mMaiaAppUpdateTypeSelectCallback != null) {
                        mMaiaAppUpdateTypeSelectCallback.onCancelUpdate();
                    }
                    AppUpdateDialogUtils.dismiss(mDialog);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            if (noUpdateButton.btnView instanceof TextView) {
                TextView tvBtn = (TextView) noUpdateButton.btnView;
                // 如果已经下载好，显示 不安装弹窗
                String text = "暂不安装";
                // "暂不安装" (don't install yet) replaces "暂不升级" once the file is ready, so the
                // wording matches the install-now label on the update button.
                if (!hasDownloaded(versionCodeFromServer)) {
                    text = TextUtils.isEmpty(noUpdateButton.btnText) ? "暂不升级" : noUpdateButton.btnText;
                }
                tvBtn.setText(text);
            }
            noUpdateButton.btnView.setVisibility(View.VISIBLE);
        }

        // Shown only after every button is configured, so no half-built state is ever visible.
        AppUpdateDialogUtils.show(mDialog);
    }

    private void startDownloadApkAfterCheckPermissions(final CustomButton updateButton, final CustomButton noUpdateButton) {
        // Permissions are needed only from API 23 with a path outside the app's internal root;
        // otherwise the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            Activity activity = TopActivityProvider.getInstance().getTopActivity();
            // RxPermissions needs a FragmentActivity; any other top activity gets onStart then
            // onFail through the download callback, and without a callback nothing happens at all.
            if (activity instanceof FragmentActivity) {
                new RxPermissions((FragmentActivity) activity)
                        .request(PERMISSIONS).subscribe(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(@io.reactivex.rxjava3.annotations.NonNull Boolean granted) throws Throwable {
                            // The single boolean is true only when every requested permission was
                            // granted; a denial reports onStart then onFail, keeping the same
                            // start/fail pairing as the other failure paths.
                            if (granted) {
                                startDownloadApk(updateButton, noUpdateButton);
                            } else if (mDownloadCallback != null) {
                                mDownloadCallback.onStart();
                                mDownloadCallback.onFail(new Exception("申请权限失败"));
                            }
                        }
                    }
                );
            } else if (mDownloadCallback != null){
                mDownloadCallback.onStart();
                mDownloadCallback.onFail(new Exception("申请权限失败，请使用FragmentActivity"));
                LogUtils.e("请使用FragmentActivity");
            }
        } else {
            startDownloadApk(updateButton, noUpdateButton);
        }
    }

    /**
     * 跳转到允许当前app安装软件的设置页
     */
    private void checkJumpToSysInstallPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = TopActivityProvider.getInstance().getTopActivity();
            boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                //跳转到(允许当前app安装软件)
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    MainThreadPostUtils.toast( "跳转到(允许当前app安装软件)失败，请在手机设置中手动设置");
                }
            }
        }
    }

    /**
     * Restores the buttons after a download ends: the update button becomes clickable again and
     * reads "立即安装" on success, else the style's text or "立即更新"; nothing changes unless the
     * progress option is on and the button is a TextView.
     */
    private void setTextViewWhenComplete(boolean success, final CustomButton updateButton, final CustomButton noUpdateButton) {
        boolean forceUpdate = false;

        if (mUseDefaultProgressOnTextView && updateButton != null && updateButton.btnView != null && updateButton.btnView instanceof TextView) {
            // The tag was set in showUpdateDialog; if this block is skipped forceUpdate stays
            // false and the second button is treated as non-forced.
            forceUpdate = TAG_FORCE.equals(updateButton.btnView.getTag().toString());
            updateButton.btnView.setClickable(true);
            String text = success ? "立即安装" : (TextUtils.isEmpty(updateButton.btnText) ? "立即更新" : updateButton.btnText);
            if (!TextUtils.isEmpty(text)) {
                TextView tvBtn = (TextView) updateButton.btnView;
                tvBtn.setText(text);
            }
        }

        if (mUseDefaultProgressOnTextView && noUpdateButton != null && noUpdateButton.btnView != null && noUpdateButton.btnView instanceof TextView) {
            noUpdateButton.btnView.setClickable(true);
            boolean enableDelayUpdate = mBaseAppUpdateDialog.enableDelayUpdate();
            // On success the second button stays hidden so only install remains; on failure it
            // reappears unless the update is forced and delay is not allowed, e.g. a forced update
            // with delay disabled keeps only "立即更新".
            if (success) {
                noUpdateButton.btnView.setVisibility(View.GONE);
            } else {
                // 是强制更新还是不强制更新
                if (forceUpdate && !enableDelayUpdate) {
                    noUpdateButton.btnView.setVisibility(View.GONE);
                } else {
                    noUpdateButton.btnView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * onStart fires before the network check, so offline downloads report onStart then onFail and
     * never reach the service.
     */
    private void startDownloadApk(final CustomButton updateButton, final CustomButton noUpdateButton) {
        if (mDownloadCallback != null) {
            mDownloadCallback.onStart();
        }
        if (!PhoneUtils.isNetworkConnected()) {
            if (mDownloadCallback != null) {
                mDownloadCallback.onFail(new Exception("网络未连接"));
            }
            LogUtils.e("网络未连接");
            return;
        }

        // Bridges helper events to the download callback and to the two dialog buttons captured
        // from the click that started the download.
        final AppUpdaterDownloadHelper.DownloadListener downloadListenerAdapter = new AppUpdaterDownloadHelper.DownloadListener() {

            @Override
            public void onDownloadStart() {
                if (mUseDefaultProgressOnTextView && updateButton != null && updateButton.btnView != null && updateButton.btnView instanceof TextView) {
                    updateButton.btnView.setClickable(false);
                }
            }

            @Override
            public void onDownloadProgress(int progress, int max) {
                if (mDownloadCallback != null) {
                    mDownloadCallback.onProgress(progress, max);
                }
                if (mUseDefaultProgressOnTextView && updateButton != null && updateButton.btnView != null && updateButton.btnView instanceof TextView) {
                    // Percentage of max, rounded: progress 512 of max 2048 gives 0.25 × 100 = 25,
                    // shown as "下载中 25 %".
                    int value = Math.round(progress * 1.0f / max * 100);
                    CharSequence text = "下载中 " + value + " " + "%";
                    TextView tvBtn = (TextView) updateButton.btnView;

                    tvBtn.setText(text);
                }
                // progress equal to max is treated as complete for the buttons; any earlier value
                // disables both buttons and hides the second one.
                if (progress == max) {
                    setTextViewWhenComplete(true, updateButton, noUpdateButton);
                } else {
                    if (mUseDefaultProgressOnTextView && updateButton != null && updateButton.btnView != null) {
                        updateButton.btnView.setClickable(false);
                    }
                    if (mUseDefaultProgressOnTextView && noUpdateButton != null && noUpdateButton.btnView != null) {
                        noUpdateButton.btnView.setClickable(false);
                        noUpdateButton.btnView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDownloadSuccess(final File apk) {
                // The TV install permission is requested before verification so it is in place
                // when installation follows.
                AppUpdateTVPermissionProvider.get().setConfig(mConfig).requestInstallPermission();

                if (apk != null && apk.exists()) {
                    LogUtils.e("MD5 =" + DigestUtils.md5(apk) + "   checksum =" + mConfig.getFileMd5Checksum());
                    // Verified only when a checksum was supplied; a mismatch reports failure and
                    // deletes the whole download directory so hasDownloaded will not accept the
                    // bad file later.
                    if (!TextUtils.isEmpty(mConfig.getFileMd5Checksum()) && !DigestUtils.md5(apk).equalsIgnoreCase(mConfig.getFileMd5Checksum().trim())) {
                        setTextViewWhenComplete(false, updateButton,  noUpdateButton);

                        if (mDownloadCallback != null) {
                            mDownloadCallback.onFail(new Exception("下载文件不完整，MD5校验错误"));
                        }
                        deleteApkFiles();
                    } else {
                        setTextViewWhenComplete(true, updateButton,  noUpdateButton);

                        if (mDownloadCallback != null) {
                            mDownloadCallback.onSuccess(apk);
                        }
                        // installApk() finds the file from mConfig's path and filename.
                        if (mConfig.isInstallApk()) {
                            MaiaAppUpdater.this.installApk();
                        }
                    }
                } else {
                    setTextViewWhenComplete(false, updateButton, noUpdateButton);
                    if (mDownloadCallback != null) {
                        mDownloadCallback.onFail(new Exception("下载的文件不存在"));
                    }
                }

            }

            @Override
            public void onDownloadFailed() {
                if (mDownloadCallback != null) {
                    mDownloadCallback.onFail(new Exception("下载失败"));
                }
                // The callback is notified before the buttons are reset here, the reverse of the
                // success path.
                setTextViewWhenComplete(false, updateButton,  noUpdateButton);
            }

        };


        // 注册下载监听
        AppUpdaterDownloadHelper.getInstance().setDownloadListener(downloadListenerAdapter);

        // The listener is registered before the service starts so no early event is lost; it
        // replaces any earlier listener, so only the latest dialog's buttons are updated.
        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        Intent intent = new Intent(topActivity, AppUpdaterDownloadService.class);
        // The service gets the whole config, including the URL and checksum from the last version
        // check.
        intent.putExtra("app_update_config", mConfig);
        topActivity.startService(intent);
    }

    /**
     * 安装新版本应用
     */
    public void installApk() {
        Context context = GlobalConfig.getApplication();
        String tempFilePath = mConfig.getPath() + File.separator + mConfig.getFilename();
        // Defaults to the package name plus ".fileProvider"; whichever value is used must match a
        // FileProvider authority declared in the manifest.
        String authority = TextUtils.isEmpty(mConfig.getAuthority()) ? (context.getPackageName() + ".fileProvider") : mConfig.getAuthority();
        installApk(new File(tempFilePath), authority);
    }

    private boolean checkPermissionAllGranted() {
        // 路径在手机内部存储路径下时无需申请读写权限
        String savePath = mConfig.getPath();
        // A plain string prefix test against the app's internal root; such paths skip the storage
        // permission check.
        if (!TextUtils.isEmpty(savePath) && savePath.startsWith(FileUtils.getRootPathOnPhone(GlobalConfig.getApplication()).getAbsolutePath())) {
            return true;
        }
        // Every permission must be granted; the first missing one returns false.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
