/*
 * Hosts one mini-app page. It reads launch arguments from the intent extras, chooses a theme and
 * loading UI from the page cell type and task type, and then loads the page. Entry pages may first
 * request storage permission. They then call MiniAppManager.startLoad, whose callback checks the
 * config, registers it, initializes the QuickJS environment and shows the entry page between
 * LAUNCH and SHOW lifecycle events. Failures stop the splash animation, show the error in the
 * splash, notify launch callbacks and report statistics. onCustomizeMyTheme and onViewCreated read
 * fields set in onCustomizeArguments and fall back to the field defaults if it has not run.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.IMiniAppLaunchCallback;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.MiniAppManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerStand;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJS;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.mini.update.MiniAppUpdateProvider;
import com.calsalia.app.maia.webkit.mini.whitelist.MiniAppWhiteListProvider;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.NavigationView;
import com.calsalia.app.maia.webkit.view.actionbar.MiniAppLoadingPageActionBar;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;
import com.calsalia.app.maia.webkit.view.tipsview.TipsViewUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小程序容器页面
 */
public class BaseMiniAppActivity extends BaseJsBridgeActivity {

    /**
     * 小程序的页面类型
     */
    private PageCellType mPageCellType = PageCellType.ENTRY_PAG;

    /**
     * Task mode of the mini-app. It decides whether the entry page gets a splash or a standard
     * loading view, where the launch callback is looked up, and whether the back key moves the
     * task back or finishes.
     */
    private MiniAppType mMinAppType = MiniAppType.NEW_TASK;

    /**
     * web view load load whole success or failed
     */
    private boolean isLoadSuccess = true;

    public boolean mMiniAppLaunched = false;

    /**
     * Requested in onCreate only when the root file type is DEFAULT, the API level is 23 or higher
     * and not all of these are already granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Parsed from the launch URL in onCustomizeArguments and passed unchanged to
     * MiniAppUtils.showEntryPage.
     */
    private Map<String, String> mMiniAppRedirectParameters = new HashMap<>();

    /**
     * Extra "mini_app_version_type", defaulting to 0. It is passed to MiniAppManager.startLoad,
     * and only the value 0 triggers MiniAppUpdateProvider.syncData after a successful entry load.
     */
    private int mMiniAppVersionType;

    @Override
    protected void onCustomizeArguments() {
        final Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (null != bundle) {
            // The extras carry enum ordinals. A value outside the range of values() throws
            // ArrayIndexOutOfBoundsException, so senders must write the ordinal of an existing
            // constant.
            mPageCellType = PageCellType.values()[bundle.getInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal())];
            mMinAppType = MiniAppType.values()[bundle.getInt("miniapp_type", MiniAppType.NEW_TASK.ordinal())];
            mMiniAppVersionType = bundle.getInt("mini_app_version_type", 0);

            mMiniAppUrl = bundle.getString("url");
            mMiniAppName = bundle.getString("mini_app_name", "");
            mMiniAppIcon = bundle.getString("mini_app_icon", "");
            // The app key comes from the launch URL and keys the caches, launch callbacks, QuickJS
            // instance and statistics used throughout this class.
            mMiniAppKey = BridgeUtil.getAppKeyFromUrl(mMiniAppUrl, "");

            mMiniAppRedirectParameters = MiniAppUtils.getRedirectParameters(mMiniAppUrl);

            //设置小程序加载的回调
            setMiniAppLaunchCallback();
        }

        // Name and icon are cached only when they are non-blank after trimming, so "  " is
        // skipped. Without extras both stay null and nothing is saved.
        if(mMiniAppName != null && !TextUtils.isEmpty(mMiniAppName.trim())){
            MiniAppCache.saveName(mMiniAppKey,mMiniAppName);
        }

        if(mMiniAppIcon != null && !TextUtils.isEmpty(mMiniAppIcon.trim())){
            MiniAppCache.saveIcon(mMiniAppKey,mMiniAppIcon);
        }
    }

    @Override
    protected void onCustomizeMyTheme() {
        // Entry pages get their own theme. Secondary, redirect and relaunch pages share the other
        // theme.
        if (mPageCellType == PageCellType.ENTRY_PAG) {
            setTheme(R.style.maia_miniapp_entry_activity_style);
        } else {
            setTheme(R.style.maia_miniapp_secondary_activity_style);
        }
        StatusBarColor.setStatusBarColor(this, android.R.color.white);
        StatusBarColor.setLightMode(this);
    }

    @Override
    protected void pushToPageManager() {

    }

    @Override
    protected void onViewCreated() {
        mMiniAppRootView = findViewById(R.id.maia_webkit_miniapp_root);
        // Only entry pages get a loading UI, so for other page types mMiniAppSplashView stays null
        // and showTipsView does nothing.
        if (mPageCellType == PageCellType.ENTRY_PAG) {
            mStandTaskLoadingView = createMiniAppLoadingView();
            boolean isNewTask = MiniAppPageManagerUtil.isNewTaskMiniApp(mMinAppType);
            if (isNewTask) {
                // When no icon was passed, the splash receives the resource name of the default
                // mipmap icon instead of a URL.
                mMiniAppSplashView = MiniAppUtils.buildLoadingView(mMiniAppRootView, mMiniAppKey, mMiniAppName, TextUtils.isEmpty(mMiniAppIcon) ? getResources().getResourceName(R.mipmap.mini_app_default_icon) : mMiniAppIcon, null, this);
                mMiniAppSplashView.setAppKey(mMiniAppKey);
                mMiniAppSplashView.getBtnContainer().setVisibility(View.VISIBLE);
                mMiniAppSplashView.hideBack();
            } else if(mStandTaskLoadingView != null){
                // Standard-task entry page with a custom loading view: an action bar is added
                // above that view, and both are removed again in onSuccess.
                mActionBar = new MiniAppLoadingPageActionBar(this);
                mActionBar
                        .setOnClickListener(new MiniAppLoadingPageActionBar.OnClickListener() {
                            @Override
                            public void onClickBack() {
                                BaseMiniAppActivity.this.finish();
                            }

                            @Override
                            public void onClickMore() {
                                MiniAppUtils.clickOptionView(mMiniAppKey, BaseMiniAppActivity.this);
                                MiniAppStatistics.miniAppMoreBtn(mMiniAppKey, "");
                            }

                            @Override
                            public void onClickClose() {
                                // Close moves the whole mini-app task to the back instead of
                                // finishing this activity, so the loaded mini-app is kept.
                                MiniAppPageManager.getInstance().moveTaskToBack();
                                MiniAppStatistics.miniAppClose(mMiniAppKey,"",MiniAppPageManager.getInstance().getAppMiniStartType().get(mMiniAppKey));
                            }
                        });
                mMiniAppRootView.addView(mActionBar);
                mActionBar.showBack();
                mActionBar.hideRightButton();
                // Reuses the root view's own layout params, so the loading view is sized like the
                // root container.
                mMiniAppRootView.addView(mStandTaskLoadingView, mMiniAppRootView.getLayoutParams());
            } else {
                // Standard-task entry page without a custom loading view: the splash hides its
                // button container and shows a back button instead.
                mMiniAppSplashView = MiniAppUtils.buildLoadingView(mMiniAppRootView, mMiniAppKey, mMiniAppName, TextUtils.isEmpty(mMiniAppIcon) ? getResources().getResourceName(R.mipmap.mini_app_default_icon) : mMiniAppIcon, null, this);
                mMiniAppSplashView.setAppKey(mMiniAppKey);
                mMiniAppSplashView.getBtnContainer().setVisibility(View.GONE);
                mMiniAppSplashView.showBack();
            }
        }
        mNavigationView = findViewById(R.id.maia_webkit_miniapp_navigation);
        // A tab click switches the shown fragment and records the tab path with an empty query in
        // mArgument, so getMiniAppArgument reflects the current tab.
        mNavigationView.setOnItemClickListener((view, position) -> {
            MiniAppUtils.showTargetFragment(BaseMiniAppActivity.this, position, view.getPagePath());
            if(mArgument == null){
                mArgument = new MiniAppArgument();
            }
            mArgument.path = view.getPagePath();
            mArgument.query = new HashMap<>();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config center is restored before super.onCreate, so the saved mini-app configs are
        // already in place while the base class creates the activity.
        if (savedInstanceState != null) {
            LogUtils.d("小程序恢复数据");
            MiniAppConfigCenter.getInstance().restoreInstanceState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // When permission is not needed or already granted, loading starts at once. Otherwise it
        // waits for the permission result.
        if (DirectoryTypeOfUpdate.getRootFileType() == RootFileType.DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // RxPermissions emits true only when every requested permission is granted. On denial
            // the splash stops, shows the error text and a run failure is reported.
            rxPermissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (aBoolean) {
                        startLoadPage();
                    } else {
                        // 关闭加载
                        stopSplashViewAnimation();
                        String msg = "加载失败, 请关闭重试";
                        showTipsView(msg);
                        MiniAppStatistics.miniAppRunFail(mMiniAppKey,MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey),"未开启权限",MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey),MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));
                    }
                }
            });
        } else {
            startLoadPage();
        }
    }

    @Override
    protected void buildFragment() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("onSaveInstance 小程序被系统回收或意外杀死");
        // Saves the config center into the same bundle that onCreate restores from.
        MiniAppConfigCenter.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //do not need miniapp java stack to handle page data any more
        //remove invalidate miniapp
        if (!isLoadSuccess) {
            // Only a mini-app whose load ended in failure is removed when the page stops.
            // isLoadSuccess starts as true, so a load still in progress is not removed.
            MiniAppPageManager.getInstance().removeMiniApp(mMiniAppKey,false);
        }
    }

    /**
     * 设置显示在最近列表的task name 以及icon
     */
    private void setTaskNameAndIcon() {
        // Only new-task mini-apps on API 21 or higher set a task description. The icon is loaded
        // asynchronously by Glide, and if it never arrives no description is set.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMinAppType) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(this).asBitmap().load(mMiniAppIcon).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BaseMiniAppActivity.this.setTaskDescription(new ActivityManager.TaskDescription(mMiniAppName, resource));
                }
            });
        }
    }

    /**
     * 开始加载
     */
    protected void startLoadPage() {
        // Entry pages load through MiniAppManager and also set the recents task label and fetch
        // the whitelist. The other three page types hand off to MiniAppUtils.
        switch (mPageCellType) {
            case ENTRY_PAG:
                startLoadEntryPage();
                setTaskNameAndIcon();
                startAsyncGetWhiteList();
                break;
            case SECONDARY_PAG:
                startLoadSecondaryPage();
                break;
            case REDIRECT_PAG:
                startRedirectPage();
                break;
            case RELAUNCH_PAG:
                startReLaunchPage();
                break;
        }
    }

    /**
     * 异步保存白名单数据
     */
    private void startAsyncGetWhiteList() {
        MiniAppWhiteListProvider.getInstance().saveWhiteLists(mMiniAppKey);
    }

    private void loadError(String content,String reason){
        // Marks the load as failed so onStop removes the mini-app, then shows the message in the
        // splash and reports the reason to statistics.
        isLoadSuccess = false;
        stopSplashViewAnimation();
        showTipsView(content);

        MiniAppStatistics.miniAppRunFail(mMiniAppKey,MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey),reason,MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey),MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));

    }

    private void startLoadEntryPage() {
        // Passes the splash view into the loader. The callback below drives all entry-page UI
        // changes from start through success or failure.
        MiniAppManager.getInstance().startLoad(this, mMiniAppKey, mMiniAppName, mMiniAppIcon, mMiniAppSplashView,mMiniAppVersionType, new MiniAppManager.LoadCallback() {
            @Override
            public void onStart() {
                if (mMiniAppLaunchCallback != null) {
                    mMiniAppLaunchCallback.onStart();
                }
                // A custom standard loading view that implements IMiniAppLaunchCallback receives
                // the same start, success and fail events as the launch callback.
                if (mStandTaskLoadingView instanceof IMiniAppLaunchCallback) {
                    ((IMiniAppLaunchCallback) mStandTaskLoadingView).onStart();
                }
                startAnimation();
                // Shows the splash in the root view with null error text at the start of each
                // load.
                showTipsView(null);
            }

            @Override
            public void onSuccess(MiniAppConfigModel tabConfig, String globalData, boolean isFromUpZip) {
                // Three checks run in order: valid app json, supported lib version, non-empty tab
                // entry path. Each failure reports code "1000", calls loadError and returns before
                // the success flag is set.
                if (!tabConfig.isValidAppJson()) {
                    miniAppLaunchCallbackFail("1000", "appjson 为空");
                    loadError("加载失败, 请关闭重试", "appjson 为空");
                    return;
                }

                if(!MiniAppBaseConfig.checkVersionSupport(tabConfig.getAppJson().getLibVersion())){
                    miniAppLaunchCallbackFail("1000", BridgeManager.getInstance().getWebKitConfig().versionNoSupportMsg);
                    loadError(BridgeManager.getInstance().getWebKitConfig().versionNoSupportMsg, "SDK版本不匹配");
                    return;
                }

                if (TextUtils.isEmpty(tabConfig.getTabEntryPagePath())) {
                    miniAppLaunchCallbackFail("1000", "配置出错");
                    loadError("配置出错", "配置出错");
                    return;
                }

                // Set only after all checks pass. onStop reads this flag.
                isLoadSuccess = true;

                if (mMiniAppVersionType == 0) {
                    MiniAppUpdateProvider.syncData(mMiniAppKey);
                }
                // The index path is set to the entry page path before the config is registered
                // under this task type and app key.
                tabConfig.setIndexPath(tabConfig.getEntryPagePath());
                MiniAppConfigCenter.addConfig(mMinAppType, mMiniAppKey, tabConfig);

                // For a load not coming from unzip, a blank name or icon passed at launch is
                // filled on the splash from the cached values.
                if (mMiniAppSplashView != null && !isFromUpZip){
                    if (TextUtils.isEmpty(mMiniAppName)) {
                        mMiniAppSplashView.setName(MiniAppUtils.getCacheMiniAppName(mMiniAppKey));
                    }
                    if (TextUtils.isEmpty(mMiniAppIcon)) {
                        mMiniAppSplashView.setIcon(MiniAppUtils.getCacheMiniAppIcon(mMiniAppKey));
                    }
                }
                // For standard-task mini-apps the custom loading view and its action bar are
                // removed from the root once loading succeeds.
                if (!MiniAppPageManagerUtil.isNewTaskMiniApp(mMinAppType) && mStandTaskLoadingView != null) {
                    WebViewUtils.removeSelfFromParent(mStandTaskLoadingView);
                    WebViewUtils.removeSelfFromParent(mActionBar);
                }

                miniAppLaunchCallbackSuccess();

                //初始化js环境，设置globaldata和全局延迟执行的代码
                MiniAppQuickJS miniAppQuickJS = MiniAppQuickJSFactor.get(getMinAppType(), mMiniAppKey);
                //设置标识位回调
                miniAppQuickJS.setIMiniAppCallback(MiniAppPageManager.getInstance().getMiniAppKeyCallback(mMiniAppKey));
                //设置全局globaldata和appjs
                miniAppQuickJS.init(globalData);
                // Order matters here: the JS environment is initialized with globalData first,
                // then LAUNCH is bound, then the entry page is shown, then SHOW is bound, all with
                // the same argument stored in mArgument.
                MiniAppArgument miniAppArgument = getMiniAppArgumentByUrl(tabConfig.getEntryPagePath());
                setMiniAppArgument(miniAppArgument);
                // bind MiniApp Event
                MiniAppQuickJSFactor.get(getMinAppType(), mMiniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.LAUNCH, miniAppArgument);
                //显示入口页面
                MiniAppUtils.showEntryPage(BaseMiniAppActivity.this, mMinAppType, mMiniAppRedirectParameters, miniAppArgument);
                // bind MiniApp Event
                MiniAppQuickJSFactor.get(getMinAppType(), mMiniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW, miniAppArgument);

            }

            @Override
            public void onFailed(int code, int subCode, String msg, boolean isCached) {
                // Marks failure so onStop removes the mini-app. The numeric code is passed to the
                // launch callback as a string.
                isLoadSuccess = false;
                // 关闭加载
                stopSplashViewAnimation();

                showTipsView(msg);
                miniAppLaunchCallbackFail(code + "", msg);
                // Failures served from cache are not reported again. Otherwise the reason is
                // subCode and msg joined by a colon, e.g. subCode 2 and msg "timeout" give
                // "2:timeout".
                if (!isCached){
                    MiniAppStatistics.miniAppRunFail(mMiniAppKey,MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey),subCode+":"+msg,MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey),MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));
                }
            }
        });

    }

    /**
     * Null until an entry load succeeds or a navigation tab is clicked. Both paths overwrite it.
     */
    private MiniAppArgument mArgument;
    public MiniAppArgument getMiniAppArgument(){
        return mArgument;
    }
    /**
     * The url parameter is used only when the launch URL has no "path" query. In that case it
     * becomes the path with an empty query. Otherwise the "path" value is parsed again, and its
     * own path and query map are used instead.
     */
    public MiniAppArgument getMiniAppArgumentByUrl(String url){
        MiniAppArgument argument = new MiniAppArgument();
        Message message = WebViewUtils.creatMessage(mMiniAppUrl);
        String path = message.getQueryMap().get("path");
        if(TextUtils.isEmpty(path)){
            argument.path = url;
            argument.query = new HashMap<>();
        }else{
            message = WebViewUtils.creatMessage(path);
            argument.path = message.getPath();
            argument.query = message.getQueryMap();
        }
        return argument;
    }
    public void setMiniAppArgument(MiniAppArgument miniAppArgument){
        this.mArgument = miniAppArgument;
    }

    /**
     * 加载二级页面
     */
    private void startLoadSecondaryPage() {
        // Non-entry pages hide the bottom navigation before their page is shown.
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showSecondaryPage(this);

    }

    /**
     * 加载redirect
     */
    private void startRedirectPage() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showRedirectPage(this);
    }

    /**
     * 加载relaunch
     */
    private void startReLaunchPage() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showReLaunchPage(this);

    }

    /**
     * 页面加载失败，在入口页面显示错误提示页
     */
    public void showTipsView(String tips) {
        //只有入口页需要显示错误提示页
        if (mMiniAppSplashView != null) {
            // The error is shown inside the splash view, so it appears only on entry pages that
            // built a splash.
            mMiniAppSplashView.setErrorTips(tips);
            TipsViewUtils.showCustomTipsView(mMiniAppRootView, mMiniAppSplashView);
        }
    }

    /**
     * 移除错误提示页面
     */
    public void hidTipsView() {
        // Unlike showTipsView this does not depend on the splash existing and always asks the root
        // view to hide its custom tips view.
        TipsViewUtils.hideCustomTipsView(mMiniAppRootView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For a new-task mini-app whose last page of this class is open, back moves the task
            // to the background and keeps it alive. Otherwise this page finishes. The back event
            // is always consumed.
            if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMinAppType) && MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(getClass()) == 1) {
                MiniAppPageManager.getInstance().moveTaskToBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to visible JsBridgeFragments, so hidden tab fragments do not
        // receive them.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof JsBridgeFragment && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.maia_webkit_layout_miniapp_activity;
    }

    private ViewGroup mMiniAppRootView;
    private NavigationView mNavigationView;

    private MiniAppLoadingPageActionBar mActionBar;
    private MiniAppSplashView mMiniAppSplashView;
    private String mMiniAppUrl;
    private String mMiniAppKey;
    private String mMiniAppName;
    private String mMiniAppIcon;


    private View mStandTaskLoadingView;


    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public PageCellType getPageCellType() {
        return mPageCellType;
    }

    public String getMiniAppKey() {
        return mMiniAppKey;
    }

    public MiniAppType getMinAppType() {
        return mMinAppType;
    }

    /**
     * 创建普通模式下的小程序loading view
     */
    private View createMiniAppLoadingView() {
        // Returns null when no creation callback is registered. onViewCreated then falls back to
        // the splash view for standard-task mini-apps.
        ICreateViewCallback createViewCallback = BundleHandlerContainer.getInstance().getCreateMiniAppLoadingViewCallback();
        if (createViewCallback != null) {
            return createViewCallback.onCreateView(this);
        }
        return null;
    }

    /**
     * 停止loading的动画
     */
    private void stopSplashViewAnimation() {
        if (null != mMiniAppSplashView) {
            mMiniAppSplashView.stopAnimation();
        }
    }

    /**
     * 开始loading动画
     */
    private void startAnimation() {
        if (null != mMiniAppSplashView) {
            mMiniAppSplashView.startAnimation();
        }
    }

    /**
     * 用户小程序加载的回调，分为start，error，和success 三个。
     */
    private IMiniAppLaunchCallback mMiniAppLaunchCallback;

    /**
     * 设置小程序加载的回调
     */
    private void setMiniAppLaunchCallback() {
        // New-task and standard mini-apps keep their launch callbacks in different page managers,
        // both looked up by app key. The callback may be null.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMinAppType)) {
            mMiniAppLaunchCallback = MiniAppPageManager.getInstance().getMiniAppLaunchCallback(mMiniAppKey);
        } else {
            mMiniAppLaunchCallback = MiniAppPageManagerStand.getInstance().getMiniAppLaunchCallback(mMiniAppKey);
        }
    }

    /**
     * 启动失败回调
     */
    private void miniAppLaunchCallbackFail(String errCode, String msg) {
        // The launch callback's onFail is skipped once the activity is finishing or destroyed, but
        // the loading view is still notified. The success path has no such check.
        if (mMiniAppLaunchCallback != null && !isFinishing() && !isDestroyed()) {
            mMiniAppLaunchCallback.onFail(errCode, msg);
        }
        if (mStandTaskLoadingView instanceof IMiniAppLaunchCallback) {
            ((IMiniAppLaunchCallback) mStandTaskLoadingView).onFail(errCode, msg);
        }
    }

    /**
     * 启动成功回调
     */
    private void miniAppLaunchCallbackSuccess() {
        if (mMiniAppLaunchCallback != null) {
            mMiniAppLaunchCallback.onSuccess();
        }
        if (mStandTaskLoadingView instanceof IMiniAppLaunchCallback) {
            ((IMiniAppLaunchCallback) mStandTaskLoadingView).onSuccess();
        }
    }
}
