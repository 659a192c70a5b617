/*
 * Holds settings for the webkit module: login info, X5 switches, title and status bar display,
 * long-press actions, window and mini app limits, packaging environments, protocol choice,
 * download path and extra menu items. Instances come only from create(), which sets a chosen group
 * of defaults. Fields it skips keep Java defaults (false, 0, null), except versionNoSupportMsg,
 * which has its own initializer. loginInfo is reachable both directly and through its getter and
 * setter, which share the same field.
 */
package com.calsalia.app.maia.base.common.http;

import android.content.pm.ActivityInfo;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.webkit.ILoginInfo;

import java.util.Collection;
import java.util.List;

/**
 * webkit模块设置信息
 */
public class WebKitConfig {

    /**
     * Null until the caller assigns it directly or via setLoginInfo.
     */
    public ILoginInfo loginInfo;
    //是否启用腾讯x5的webkit
    public boolean enableX5;
    //是否x5初始化成功
    public boolean enableX5Success;
    //是否启用腾讯x5的文件查看
    public boolean isUseX5FileBrowse;
    //是否使用X5的webview
    public boolean useX5Webkit;
    //是否显示加载进度
    public boolean isShowProgressView;
    //是否对Mac进行前端声明
    public boolean isAllowMac;
    //SDK版本不匹配提示信息可配置文案
    public String versionNoSupportMsg = "SDK版本不匹配";
    //状态栏字颜色
    public boolean statusBarLightMode;
    //状态栏颜色idRes
    public int statusBarColor;
    //悬浮窗数量
    public int floatWindowCount;
    //小程序事件无效之前可运行的最大页面数量
    public int miniAppPageMaxCount;
    //是否调试环境
    public boolean isDebug;
    //window窗口显示的方向
    public int orientation;
    //文件显示功能保存的根目录
    public RootFileType rootFileType;
    /**
     * 是否强制注入登录jsbridge方法
     */
    public boolean isInjectLoginJs;
    /**
     * 是否长按复制
     */
    public boolean isLongClickCopy;
    /**
     * 是否长按保存图片
     */
    public boolean isLongClickSavePicture;
    /**
     * 是否文件使用本地缓存存储
     */
    public boolean isDownloadFileUseCache;
    /**
     * 是否过滤未认证范围内的操作
     */
    public boolean interceptUnauth;
    /**
     * 下载路径
     */
    public String downPath;
    /**
     * 小程序应用内最大小程序打开数量
     */
    public int miniAppMaxCount;
    /**
     * 是否展示标题栏返回键文字
     */
    public boolean isShowBackTextForTitleBar;
    /**
     * 快应用打包环境
     */
    public int fastAppEnv;
    /**
     * maia小程序打包环境
     */
    public int miniAppEnv;
    //快应用协议
    public FastAppProtocol fastAppProtocol;
    /**
     * protocols and fastAppBuildPackages stay null until assigned; create() does not set them.
     */
    public Collection<String> protocols;
    public List<FastAppBuildPackageInfo> fastAppBuildPackages;
    //自定义更多功能
    public List<MoreOptionsItemModel> moreOptions;

    /**
     * Private so that create() is the only way to build an instance.
     */
    private WebKitConfig() {

    }

    public static WebKitConfig create() {

        WebKitConfig webKitConfig = new WebKitConfig();
        // Only enableX5 starts true; enableX5Success, useX5Webkit and isUseX5FileBrowse stay
        // false.
        webKitConfig.enableX5 = true;
        webKitConfig.isInjectLoginJs = false;
        // Long-press save starts on while isLongClickCopy, not set here, stays false.
        webKitConfig.isLongClickSavePicture = true;
        webKitConfig.isShowProgressView = true;
        webKitConfig.isAllowMac = true;
        webKitConfig.statusBarLightMode = false;
        // Holds a color resource id, not a resolved color value.
        webKitConfig.statusBarColor = R.color.maia_base_theme_primary;
        webKitConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        webKitConfig.fastAppProtocol = FastAppProtocol.https;
        // Both environment fields start at -1 rather than the Java default 0.
        webKitConfig.fastAppEnv = -1;
        webKitConfig.miniAppEnv = -1;
        // Limits start at 3 float windows, 3 open mini apps and 10 pages per mini app.
        webKitConfig.floatWindowCount = 3;
        webKitConfig.miniAppMaxCount = 3;
        webKitConfig.miniAppPageMaxCount = 10;
        webKitConfig.rootFileType = RootFileType.DEFAULT;
        webKitConfig.interceptUnauth = false;
        webKitConfig.isShowBackTextForTitleBar = true;
        return webKitConfig;
    }

    public void setLoginInfo(ILoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public ILoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Two protocol constants; create() picks https.
     */
    public enum FastAppProtocol {
        https,longfor
    }
}
