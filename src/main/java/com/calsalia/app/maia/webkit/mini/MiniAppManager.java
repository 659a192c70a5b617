/*
 * Loads a mini app's unpacked folder for a FragmentActivity and reports the parsed config and
 * app.js code through LoadCallback. startLoad either reads the existing folder directly, or loads
 * a usable cached copy at once while an update check runs alongside, or waits for the update
 * provider to finish and then loads what it unpacked. startLoadConfig reads app.json and each
 * page's JSON on a background executor, and may fetch a JS SDK through startLoadJsSdk before
 * reporting success. sMiniAppUnpackMap records, per app id, whether an update task is in progress.
 */
package com.calsalia.app.maia.webkit.mini;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.GsonUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppPageModel;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.mini.update.MiniAppLoadJsSdkProvider;
import com.calsalia.app.maia.webkit.mini.update.MiniAppUpdateProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.Map;

public class MiniAppManager {

    /**
     * Set true when an update task starts and false when it completes, keyed by app id; a
     * concurrent map allows reads and writes from different threads.
     */
    public static Map<String, Boolean> sMiniAppUnpackMap = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the nested Holder class and its instance are created on the first call, and
     * the JVM makes that class initialization thread-safe.
     */
    public static MiniAppManager getInstance() {
        return Holder.mInstance;
    }

    private MiniAppManager() {}

    /**
     * loadType 1 loads only from the existing folder; any other value goes through the cache and
     * update path. The callback may be null, and onStart fires before any check.
     */
    public void startLoad(final FragmentActivity mActivity, final String mAppId, final String mMiniName, final String mMiniIcon, final MiniAppSplashView mSplashView,int loadType, final LoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        File miniAppRootFile = MiniAppUtils.getMiniAppRootFile(mAppId);
        // A cached copy counts as usable only when the folder exists and the stored version type
        // is 0, which is also the default when none was saved.
        boolean isUseableCacheMiniApp = miniAppRootFile != null && miniAppRootFile.exists() && MiniAppCache.getVersionType(mAppId, 0) == 0;
        // Checked after computing the cache flag so this failure, with code 1000 for both gotoWhat
        // and resultCode, can still report it.
        if (mActivity == null || ActivityUtils.isActivityDestroyed(mActivity)) {
            if (callback != null) {
                callback.onFailed(1000, 1000, "Failed to get FragmentActivity context", isUseableCacheMiniApp);
            }
            return;
        }
        //直接读取文件夹
        if (loadType == 1) {
            // Direct loading skips the version-type check and the update check, and reports the
            // result as a cache version.
            if (miniAppRootFile != null && miniAppRootFile.exists()) {
                startLoadConfig(mActivity, mAppId, miniAppRootFile, true, callback);
            } else {
                if (callback != null) {
                    callback.onFailed(1001, 1001, "File does not exist", false);
                }
            }
        } else {
            // The temp version code, with "0" when unset, is recorded as the old version before
            // either path runs.
            String miniAppOldVersion = String.valueOf(MiniAppCache.getTempVersionCode(mAppId, String.valueOf(0)));
            MiniAppStatistics.setMiniAppOldVersion(mAppId, miniAppOldVersion);
            // Cached path: the config loads at once, and the update check gets no callback and
            // isLoadConfigImmediately false, so its completion neither loads the config nor
            // reports to the caller.
            if (miniAppRootFile != null && miniAppRootFile.exists() && MiniAppCache.getVersionType(mAppId, 0) == 0) {
                MiniAppStatistics.setMiniAppNowVersion(mAppId, miniAppOldVersion);
                startLoadConfig(mActivity, mAppId, miniAppRootFile, true, callback);
                startCheckUpdate(mActivity, mAppId, mMiniName, mMiniIcon, mSplashView,false, null);
            } else {
                // No usable cache: the caller hears nothing more until the update task completes
                // and either loads the unpacked folder or reports failure.
                startCheckUpdate(mActivity, mAppId, mMiniName, mMiniIcon, mSplashView,true, callback);
            }
        }
    }

    /**
     * Runs on a background executor. When app.json is missing, empty or fails to parse, onSuccess
     * gets a config without app json.
     */
    private void startLoadConfig(final FragmentActivity fragmentActivity, final String mAppId, final File miniAppRootFile, final boolean isCacheVersion, final LoadCallback callback) {
        // File reads and parsing run inside this task. Each success reaches the caller through
        // MainThreadPostUtils.post, while a JS SDK failure is passed on directly.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // app.js is read even when app.json turns out to be missing, and whatever this
                // read returns is handed to onSuccess as appJsCode.
                String appJsCode = FileUtils.readTextFile(new File(miniAppRootFile, "app.js"));
                String appJsonCode = FileUtils.readTextFile(new File(miniAppRootFile, "app.json"));
                final MiniAppConfigModel configModel = new MiniAppConfigModel(mAppId);
                MiniAppJsonModel appJsonModel;
                if (!TextUtils.isEmpty(appJsonCode)) {
                    appJsonModel = GsonUtils.fromJson(appJsonCode, MiniAppJsonModel.class);
                } else {
                    appJsonModel = null;
                }
                if (appJsonModel != null) {
                    configModel.setAppJson(appJsonModel);
                } else {
                    // No usable app.json: the caller's app.json check ends the splash with its error.
                    MainThreadPostUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(configModel, appJsCode, isCacheVersion);
                            }
                        }
                    });
                }
                //补偿解析每个页面json的配置
                if (appJsonModel != null) {
                    // Page names are resolved against the root, e.g. page "pages/index" reads
                    // "pages/index.json". Empty files, and files that parse to null, are skipped,
                    // so those pages have no entry in configModel and the load goes on.
                    for (String page : appJsonModel.getPages()) {
                        String pageJsonCode = FileUtils.readTextFile(new File(miniAppRootFile, page + ".json"));
                        if (TextUtils.isEmpty(pageJsonCode)) {
                            continue;
                        }
                        MiniAppPageModel pageConfig = GsonUtils.fromJson(pageJsonCode, MiniAppPageModel.class);
                        if (pageConfig == null) {
                            continue;
                        }
                        configModel.addPage(page, pageConfig);
                    }
                    // getAppJson() is the model set above. When it names a lib download URL,
                    // success waits for the JS SDK task; otherwise onSuccess is posted straight
                    // away.
                    if (!TextUtils.isEmpty(configModel.getAppJson().getLibDownloadUrl())) {
                        startLoadJsSdk(fragmentActivity, configModel, appJsCode, isCacheVersion,callback);
                    } else {
                        MainThreadPostUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(configModel, appJsCode, isCacheVersion);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * isLoadConfigImmediately decides whether completion loads the config and reports to the
     * callback. The name and icon updates in onLoadResources happen either way.
     */
    private void startCheckUpdate(final FragmentActivity mActivity, final String mAppId, final String mMiniName, final String mMiniIcon, final MiniAppSplashView mSplashView, final boolean isLoadConfigImmediately, final LoadCallback callback) {
        MiniAppUpdateProvider.get(mActivity, mAppId).startTask(new MiniAppUpdateProvider.LoadWatcher() {
            @Override
            public void onStart() {
                // Marks the app as unpacking before any resources arrive.
                sMiniAppUnpackMap.put(mAppId, true);
            }

            @Override
            public void onLoadResources(int haveNewVersion, String miniName, String miniIcon) {
                //首页展示配置
                if (TextUtils.isEmpty(mMiniName)) {
                    if (mSplashView != null) {
                        mSplashView.setName(miniName);
                    }
                    // The stored name is overwritten only when none is stored yet or
                    // haveNewVersion is 1; e.g. stored "A" with haveNewVersion 0 keeps "A".
                    if (TextUtils.isEmpty(MiniAppCache.getName(mAppId, "")) || haveNewVersion == 1) {
                        MiniAppCache.saveName(mAppId, miniName);
                    }
                } else {
                    if (mSplashView != null) {
                        mSplashView.setName(mMiniName);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getName(mAppId, "")) || haveNewVersion == 1) {
                        MiniAppCache.saveName(mAppId, mMiniName);
                    }
                }
                // The icon follows the same rules as the name: the caller's icon wins when
                // non-empty, and the cache is overwritten only when empty or on a new version.
                if (TextUtils.isEmpty(mMiniIcon)) {
                    if (mSplashView != null) {
                        mSplashView.setIcon(miniIcon);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getIcon(mAppId, "")) || haveNewVersion == 1) {
                        MiniAppCache.saveIcon(mAppId, miniIcon);
                    }
                } else {
                    if (mSplashView != null) {
                        mSplashView.setIcon(mMiniIcon);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getIcon(mAppId, "")) || haveNewVersion == 1) {
                        MiniAppCache.saveIcon(mAppId, mMiniIcon);
                    }
                }

            }

            @Override
            public void onComplete(File miniAppRootFile, String version, BridgeOffLineStatus offLineStatus) {
                // Cleared before the branch, so the flag is false even when completion ends in
                // failure or nothing is loaded.
                sMiniAppUnpackMap.put(mAppId, false);
                if (isLoadConfigImmediately) {
                    if (miniAppRootFile != null && miniAppRootFile.exists()) {
                        // Loaded as a non-cache version, and the now-version statistic takes the
                        // version the provider reports.
                        startLoadConfig(mActivity, mAppId, miniAppRootFile, false, callback);
                        MiniAppStatistics.setMiniAppNowVersion(mAppId, version);
                    } else {
                        if (callback != null) {
                            // The failure's codes and message come from the provider's status, and
                            // the cache flag is false because this path runs only when no usable
                            // cache existed.
                            callback.onFailed(offLineStatus.getCode(), offLineStatus.getStatus(), offLineStatus.getMessage(), false);
                        }
                    }
                }
            }

        });
    }

    /**
     * The provider is obtained from the activity and the app.json model. On success the SDK file
     * and version are not used; the original config and app.js code are reported.
     */
    public void startLoadJsSdk(final FragmentActivity activity, final MiniAppConfigModel configModel, final String appJsCode, final boolean isCacheVersion, final LoadCallback callback) {
        MiniAppLoadJsSdkProvider.get(activity, configModel.getAppJson()).startTask(new MiniAppLoadJsSdkProvider.LoadWatcher() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File jsSdkFilePath, String versionJsSdk) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(configModel, appJsCode, isCacheVersion);
                        }
                    }
                });
            }

            @Override
            public void onFailed(BridgeOffLineStatus offLineStatus) {
                if (callback != null) {
                    // Forwarded with the caller's isCacheVersion and, unlike success, called
                    // directly rather than posted through MainThreadPostUtils.
                    callback.onFailed(offLineStatus.getCode(), offLineStatus.getStatus(), offLineStatus.getMessage(), isCacheVersion);
                }
            }
        });
    }


    private static class Holder {
        private static final MiniAppManager mInstance = new MiniAppManager();
    }

    /**
     * Local failures pass the same number as gotoWhat and resultCode (1000 or 1001); provider
     * failures take them from BridgeOffLineStatus's code and status.
     */
    public interface LoadCallback {
        void onStart();

        void onSuccess(MiniAppConfigModel configModel, String appJsCode, boolean isCacheVersion);

        void onFailed(int gotoWhat, int resultCode, String errorMsg, boolean isCacheVersion);
    }

}
