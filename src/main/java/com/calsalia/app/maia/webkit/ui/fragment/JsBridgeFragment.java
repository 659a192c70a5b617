/*
 * Runs a web page or offline app inside a fragment and connects the page's JavaScript to native
 * features. onInflated reads the launch arguments into fields, then builds the title bar, status
 * bar, loading view and error views. It creates a BridgeWebView or a BridgeX5WebView with matching
 * clients, registers the named JS handler modules, and starts the first load. Loading branches on
 * the URL type: fast-app offline packages, mini-app paths and plain web URLs. The web view clients
 * report page start, progress, title, error and finish back through IPageProgress, and those calls
 * drive the loading and error UI. EventBus messages, received only while the fragment is started
 * and not hidden, let other components run JS, load URLs or restyle the title bar, and onDestroy
 * tears everything down in a fixed order.
 */
package com.calsalia.app.maia.webkit.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.WebTitleButtonType;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.entity.JsMessage;
import com.calsalia.app.maia.base.entity.JsMessageWhenPageFinish;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.entity.VideoPlayCallback;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BridgeX5WebChromeClient;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.BridgeX5WebViewClient;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.WebPageClosedListener;
import com.calsalia.app.maia.webkit.callback.IBroswerCallBack;
import com.calsalia.app.maia.webkit.callback.IMiniAppCallBack;
import com.calsalia.app.maia.webkit.callback.INavBarCallBack;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.callback.IUploadCallBack;
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.KeyBoardListener;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.download.BrowserDownListener;
import com.calsalia.app.maia.webkit.download.BrowserDownX5Listener;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.calsalia.app.maia.webkit.floatwindow.bottom.FloatWindowBottomDialog;
import com.calsalia.app.maia.webkit.floatwindow.bridge.FloatWindowHandler;
import com.calsalia.app.maia.webkit.floatwindow.bridge.IFloatWindowCallBack;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.handler.AudioHandler;
import com.calsalia.app.maia.webkit.handler.BrowserHandler;
import com.calsalia.app.maia.webkit.handler.BundleHandler;
import com.calsalia.app.maia.webkit.handler.CacheHandler;
import com.calsalia.app.maia.webkit.handler.DeviceHandler;
import com.calsalia.app.maia.webkit.handler.DownloadHandler;
import com.calsalia.app.maia.webkit.handler.FaceHandler;
import com.calsalia.app.maia.webkit.handler.FastAppHandler;
import com.calsalia.app.maia.webkit.handler.LoginHandler;
import com.calsalia.app.maia.webkit.handler.LogrHandler;
import com.calsalia.app.maia.webkit.handler.MapHandler;
import com.calsalia.app.maia.webkit.handler.MediaHandler;
import com.calsalia.app.maia.webkit.handler.MessageHandler;
import com.calsalia.app.maia.webkit.handler.NFCHandler;
import com.calsalia.app.maia.webkit.handler.NavBarHandler;
import com.calsalia.app.maia.webkit.handler.NavigationHandler;
import com.calsalia.app.maia.webkit.handler.NetWorkHandler;
import com.calsalia.app.maia.webkit.handler.OpenFileHandler;
import com.calsalia.app.maia.webkit.handler.PayHandler;
import com.calsalia.app.maia.webkit.handler.ResourceHandler;
import com.calsalia.app.maia.webkit.handler.ShareDialogHandler;
import com.calsalia.app.maia.webkit.handler.SignaturePadHandler;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.handler.VideoHandler;
import com.calsalia.app.maia.webkit.handler.WWShareHandler;
import com.calsalia.app.maia.webkit.handler.WechatHandler;
import com.calsalia.app.maia.webkit.handler.WxShareHandler;
import com.calsalia.app.maia.webkit.handler.XFAudioHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppInteractionHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppLoginInfoHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppRouterHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppStorageHandler;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerStand;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCache;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCheckVersionCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineUtils;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellTitleType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.actionbar.ActionBarButton;
import com.calsalia.app.maia.webkit.view.actionbar.MiniAppCustomActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBarContainer;
import com.calsalia.app.maia.webkit.view.dialog.DialogWithHintBuilder;
import com.calsalia.app.maia.webkit.view.dialog.holder.OnItemClickListener;
import com.calsalia.app.maia.webkit.view.indicator.AnimProgressIndicatorView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = BaseConstant.PagePath.PAGE_JS_BRIDGE_FRAGMENT)
public class JsBridgeFragment extends BaseFragment implements INavBarCallBack,
        IBroswerCallBack, INavigationListener, IPageProgress, IFastAppCallback, IMiniAppCallBack {
    /**
     * Action name shared by the title-bar button listener in setButtons. A button with this action
     * first runs its JS and then reloads the page.
     */
    private static final String RELOAD = "reload";
    /**
     * Request code used when jumpToWeb opens another web page for a result. onActivityResult runs
     * the "js" extra returned with RESULT_OK, and setJsResult is what fills that extra on the
     * other side.
     */
    public static final int JS_FOR_RESULT = 1500;
    /**
     * Request code for login flows. On RESULT_OK, onActivityResult reads the "login_js_callback"
     * extra from the result data and runs it in the page.
     */
    public static final int JS_FOR_LOGIN_RESULT = 1501;
    /**
     * On RESULT_OK, onActivityResult passes the result data to the handler stored under "upload"
     * in BundleHandlerContainer's register map, via setImageData.
     */
    public static final int REQUEST_CODE_PHOTO = 1502;
    /**
     * Same route as REQUEST_CODE_PHOTO, but the result data goes to the "upload" handler through
     * setFileData.
     */
    public static final int REQUEST_CODE_FILE = 1503;
    /**
     * JS call made by the title click listener that setTitleMode installs when titleMode is 1.
     * BridgeUtil.callJS sends it after any native PageTitleClickListener has been notified.
     */
    private static final String TITLE_CLICK_JS_CALLBACK = "mawkClickTitle()";
    /**
     * Local tip pages. Index 0 is loaded when NetUtils.isLoadErrorPage holds for the URL. Index 1
     * is loaded for an invalid mini-app path, a missing offline file and mini-app load errors.
     * onPageFinished compares each finished URL with both entries and marks the web view as failed
     * on a match.
     */
    private static final String[] TIPS_PAGE_URL = {
            "file:///android_asset/lose.html",
            "file:///android_asset/404.html",
    };
    /**
     * True until the first onPageFinished. It limits WebkitSharp.maiaFAppRun in doLoad and
     * startWriteEvent to the first page, so a reload does not count a second fast-app run.
     */
    private boolean isFirstPageLoad = true;
    /**
     * 支持标题栏或非标题栏小程序
     **/
    private boolean mIsMiniAppCustomStyle;
    /**
     * 支持标题栏或非标题栏小程序跳转到指定页面
     */
    private boolean mIsMiniAppRedirectPage;
    /**
     * 小程序名称，如果没有则会取本地缓存配置的名称
     **/
    private String miniAppName;
    /**
     * 小程序logo,如果没有则会取本地缓存配置的logo
     **/
    private String miniAppIcon;
    /**
     * 小程序版本类型
     **/
    private int miniAppVersionType;
    /**
     * 默认选项弹窗,标题
     **/
    private String optionDialogTitle;
    /**
     * 默认选项弹窗,图标
     **/
    private String optionDialogIcon;
    /**
     * Extra entries for the "more" dialog, set through setOptionItemModels. clickOptionView
     * replaces a null or empty list with a new empty list before showing the dialog.
     */
    private List<MoreOptionsItemModel> optionItemModels;
    private String strTitle;
    private String strTitleBarBackText;
    private boolean mIsShowTitleBarBackText;
    /**
     * Extra request headers passed with most loadUrl calls. param() replaces the default empty map
     * only when "param_header" holds a Map, and jumpToWeb forwards the map to the next page when
     * it is Serializable.
     */
    private Map<String, String> header = Collections.emptyMap();
    /**
     * Title bar mode read by initTitleBar. 1 hides the bar with no top padding, 2 shows it with no
     * top padding, and any other value shows it and pads the content by the title bar height.
     */
    private int mode;
    /**
     * When this is 1, setTitleMode shows a drawable to the right of the title and makes the title
     * clickable. Any other value removes the drawable.
     */
    private int titleMode;
    private String titleBarRightDrawable;
    private boolean statusBarLightMode;
    private int statusBarColor;
    private String url;
    private boolean customStatusBar;
    /**
     * Screen orientation passed to BridgeUtil.setRequestedOrientation. initOrientation applies it
     * only when the webkit type is DEFAULT. jsCallBack can overwrite it from an "orient" query
     * value, and the new value takes effect at the next initOrientation call.
     */
    private int orientation = 1;
    /**
     * 1 means the page's own title, from onReceivedTitle, is shown through setHtmlTitle. Any other
     * value makes onPageStarted show the fixed strTitle from the arguments.
     */
    private int htmlTitle;
    /**
     * Drawable resource for the progress indicator. -1 selects defaultIndicatorColor in
     * onInflated, and initEasyTitleBar replaces values of zero or below for every style except 2.
     */
    private int indicatorColor;
    /**
     * Time the last load began, set in showLoading. hideLoading reports the elapsed time once and
     * resets this to 0, so a finish event with no matching start reports nothing.
     */
    private long loadStartTime;
    private boolean isFileScheme;
    private boolean isCusCors;
    private boolean isInjectLoginJs;
    private int backRes;
    private int textColor;
    private int titleBarBackgroundColor;
    /**
     * Mirrors the fragment's hidden state. onStart and onStop change the EventBus registration
     * only when this is false, because onHiddenChanged already unregistered a hidden fragment.
     */
    private boolean isHidden = false;
    protected boolean isUseX5Webkit;
    protected boolean isUseX5FileBrowse;
    /* default indicator color **/
    private int defaultIndicatorColor = R.color.maia_webkit_colorDark;
    /**
     * Either a BridgeWebView or a BridgeX5WebView, chosen in getMaiaWebView. Operations that need
     * the concrete class go through MaiaWebViewProvider.detect, which calls the matching onDetect
     * overload.
     */
    private IMaiaWebView mWebView;
    private ViewGroup mRooContainer;
    private ViewGroup mWebViewContainer;
    private IMaiaWebChromeClient mWebChromeClient;
    private NavigationHandler navigationHandler;
    private ResourceHandler resourceHandler;
    private MediaHandler mediaHandler;

    /**
     * Last title reported by the page. onPageFinished applies it again through setHtmlTitle,
     * because a new load can replace the title in between.
     */
    private String strReceivedTitle;
    private AnimProgressIndicatorView mIndicatorView;

    /**
     * Chosen by the caller or defaulted in param(). It is 1 for a new-task mini app and 0
     * otherwise. It selects the action bar layout and feeds getStartSource and the logo code in
     * param().
     */
    private int titleBarType;
    private int titleBarStyle;
    private WebActionBarContainer titleBar;
    private RelativeLayout mLoadingView;
    /**
     * Container placed over the web view. showPageError swaps the network-error or service-error
     * view into it, and its visibility then marks an error state.
     */
    private ViewGroup mPageErrorView;
    private View mServiceErrorView;
    private View mNetErrorView;
    private View mPageLoadingView;
    private boolean showPageLoading;
    /**
     * Defaults to true only for URLs of type OTHER. When false, showIndicator and hideIndicator
     * just keep the indicator hidden.
     */
    private boolean showIndicator;
    private boolean isShowConfigView;
    /**
     * Activity index at which this chain of web pages began. -1 means not yet known, and jumpToWeb
     * fills it in. The create*View methods use it to count how many pages back the first web page
     * lies.
     */
    private int mWebStackPosition;
    private boolean mIsNativeStartWeb;
    private IMaiaWebViewClient mWebViewClient;
    private WebPageClosedListener mPageClosedListener;
    /**
     * Progress listener taken from BundleHandlerContainer and left stored there, so it can be
     * shared with later pages. Each page callback is forwarded to it after
     * mCurrentPageProgressListener.
     */
    private IPageProgress mPageProgressListener;
    /**
     * Progress listener meant for this page only. onInflated clears it from BundleHandlerContainer
     * right after taking it, so the next page does not receive it.
     */
    private IPageProgress mCurrentPageProgressListener;
    private boolean dealHttpError;
    private String appkey;
    private long startCountDown;
    private String paramExtend;
    private boolean scrollMonitor;
    /**
     * Read from "close_visible_mode" with a default of 0. setButtons asks the title bar to always
     * show the close button only when the value is 1.
     */
    private  int closeVisibleMode;
    private MiniAppCustomActionBar customTitleBar;
    private boolean isShowProgressView;
    /**
     * Chooses the left button built by initEasyTitleBar. Arguments may override it through
     * "title_bar_button_type", and jumpToWeb passes it on to the next page.
     */
    private WebTitleButtonType webTitleButtonType = WebTitleButtonType.backclose;

    /**
     * 是否是快应用程序入口
     */
    private boolean isFastAppEntry;

    /**
     * 页面可否返回开关
     */
    private boolean isLockBack;

    /**
     * The four title-bar slots last set by setButtons, in the order left, left1, right, right1,
     * nulls included. The same list instance is given to the web view's scroll listener, so it is
     * cleared and refilled rather than replaced.
     */
    private List<ButtonBean> buttonBeans = new ArrayList<>();

    /**
     * 是否展示浮窗
     */
    private boolean isFloatWindow = true;
    /**
     * 浮窗配置
     */
    private WebFloatBean webFloatBean;
    /**
     * 开发者自定义app
     */
    private List<WebBottomButtonBean> customBeans = new ArrayList<>();
    /**
     * 系统app
     */
    private List<WebBottomButtonBean> systemBeans = new ArrayList<>();

    /**
     * 页面类型，一级页面，二级页面
     */
    private PageCellType mPageCellType = PageCellType.ENTRY_PAG;
    /**
     * Title-bar layout variant passed to createActionBar. jumpToWeb sets the next page's value by
     * jsActionType, for example SECONDARY_PAG for action 1.
     */
    private PageCellTitleType mPageCellTitleType = PageCellTitleType.ENTRY_PAG;
    /**
     * Set from "launch_from_assign_path". When true, the mini-app launch success or failure
     * statistic is reported even for a page that is not the entry page.
     */
    private boolean mLaunchFromAssignPath;

    /**
     * webkit 启动类型，普通webkit、小程序
     */
    private WebkitType mWebkitType = WebkitType.DEFAULT;

    /**
     * 小程序类型
     */
    private MiniAppType mMiniAppType = MiniAppType.NEW_TASK;

    /**
     * 是否是第一次加载
     */
    private boolean mIsFirstLoad = true;

    /**
     * KeyBoardListener is set up only when the activity window has FLAG_FULLSCREEN. The mask test
     * passes only if that bit is set in the window flags.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            KeyBoardListener.getInstance(getActivity()).init();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.maia_webkit_layout_fragment;
    }

    /**
     * Builds the whole page in a fixed order: arguments, views, title bar, web view and clients,
     * handlers, listeners, then the first load inside detect's after(). param() must run first,
     * because every later step reads the fields it fills.
     */
    @Override
    protected void onInflated(View contentView, Bundle savedInstanceState) {
        param();
        // When the arguments give no appkey, it is taken from the URL. The handlers registered
        // below capture appkey, so this must happen before registerWebViewHandler.
        if (TextUtils.isEmpty(appkey)) {
            appkey = BridgeUtil.getAppKeyFromUrl(url, "");
        }
        if (!isFastAppEntry) {
            isFastAppEntry = BridgeUtil.isFastAppEntry(url);
        }
        // For a fast-app entry URL, the stored HTML version is updated before any load decision,
        // because doLoadFastApp compares that cached version.
        if (isFastAppEntry && UrlType.typeOfUrl(url) == UrlType.FAST_APP) {
            BridgeOffLineProvider.updateHtmlVersion(url);
        }
        initOrientation();
        customTitleBar = mContainer.findViewById(R.id.id_browser_custom_action_bar);
        customTitleBar.setJsBridgeFragment(this);
        titleBar = mContainer.findViewById(R.id.id_browser_action_bar);
        mRooContainer = mContainer.findViewById(R.id.id_browser_root);
        // The root container is forced to MATCH_PARENT. Its layout params are then reused for
        // every view added to mWebViewContainer and mPageErrorView.
        ViewGroup.LayoutParams params = mRooContainer.getLayoutParams();
        if (null != params) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mRooContainer.setLayoutParams(params);
        }
        mIndicatorView = mContainer.findViewById(R.id.id_browser_progress_indicator);
        mWebViewContainer = mContainer.findViewById(R.id.id_browser_container);
        mLoadingView = mContainer.findViewById(R.id.id_browser_loading_bar);
        // The page-loading, network-error and service-error views are created once per fragment.
        // createPageLoadingView may also set showPageLoading to true when a configured loading
        // view is supplied.
        mPageErrorView = createPageErrorView();
        mPageLoadingView = createPageLoadingView();
        mNetErrorView = createNetErrorView();
        mServiceErrorView = createServiceErrorView();
        // A mini app with the custom style uses the floating custom bar. Every other case builds
        // the standard action bar, which later steps such as initStatusBar use.
        if (mWebkitType == WebkitType.MINI_APP && mIsMiniAppCustomStyle) {
            initMiniAppCustomStyle();
        } else {
            initEasyTitleBar();
        }

        // The web view class and both client classes all depend on isUseX5Webkit. The onDetect
        // branches below check with instanceof that the clients match the view.
        mWebView = getMaiaWebView();
        mWebViewClient = BridgeUtil.getMaiaWebViewClient(isUseX5Webkit);
        mWebChromeClient = BridgeUtil.getMaiaWebChromeClient(isUseX5Webkit);
        mWebViewClient.init(mWebView, getActivity(), this, this, this, dealHttpError, isCusCors, isFileScheme, isInjectLoginJs);
        // A full-screen video hides the title bar. On exit, the title bar mode and orientation are
        // restored from the current mode and orientation fields.
        mWebChromeClient.init(mWebView, getActivity(), appkey, this, new VideoPlayCallback() {
            @Override
            public void onStartFullScreenVideo() {
                titleBar.hide();
            }

            @Override
            public void onExitFullScreenVideo() {
                initTitleBar();
                initOrientation();
            }
        });
        mWebView.setWebErrorMonitorEnable(webErrorMonitor);
        mWebView.setExtra(extra);
        mWebChromeClient.setInputPager(mIsInputShowAudio);
        // Clears every client stored on the shared BridgeClientProvider singleton while this page
        // is being set up.
        BridgeClientProvider.getInstance().setWebChromeClient(null);
        BridgeClientProvider.getInstance().setWebViewClient(null);
        BridgeClientProvider.getInstance().setX5WebChromeClient(null);
        BridgeClientProvider.getInstance().setX5WebViewClient(null);
        // Status bar and title bar styling comes before initTitlePageModel, so the container's
        // color overrides in that call are applied last.
        initStatusBar();
        initTitlePageModel();
        // Handlers are registered before the first load is started in after() below, so the page
        // can call them from its first script.
        registerWebViewHandler();
        BridgeUtil.registerCurrentPageWebViewHandler(getActivity(), mWebView);
        BridgeUtil.registerCusWebViewHandler(getActivity(), mWebView);
        BridgeUtil.addJsInterface(mWebView);
        BridgeUtil.addGlobalJsInterface(mWebView);
        // The page-closed listener is taken and then cleared from the shared container, so only
        // this page is notified in onDestroy.
        mPageClosedListener = BundleHandlerContainer.getInstance().getPageClosedListener();
        BundleHandlerContainer.getInstance().clearPageClosedListener();
        mPageProgressListener = BundleHandlerContainer.getInstance().getPageProgressListener();
        mCurrentPageProgressListener = BundleHandlerContainer.getInstance().getCurrentPageProgressListener();
        BundleHandlerContainer.getInstance().clearCurrentPageProgressListener();
        // -1 selects the default indicator drawable. The indicator stays hidden until showLoading
        // calls showIndicator.
        mIndicatorView.setProgressDrawable(ContextCompat.getDrawable(mActivity, indicatorColor == -1 ? defaultIndicatorColor : indicatorColor));
        mIndicatorView.setVisibility(View.GONE);
        if (showPageLoading) {
            mPageLoadingView.setVisibility(View.VISIBLE);
        } else {
            mPageLoadingView.setVisibility(View.GONE);
        }
        // The WebLoadInfo is attached to the web view as its tag. webViewClean later reads it back
        // to release it when the page never started.
        WebLoadInfo info = WebLoadInfo.create();
        {
            info.setAppkey(appkey);
            info.setStartCountDown(startCountDown);
            info.setParamExtend(paramExtend);
        }
        // Each onDetect branch wires the clients, the download listener, the scroll listener,
        // settings and the user agent into the concrete view. It then adds the web view and the
        // error container to mWebViewContainer, with the error container added second so it sits
        // above the web view. after() then starts the first load and records the run statistic.
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {

                if (mWebViewClient instanceof BridgeWebViewClient) {
                    webView.setWebViewClient((BridgeWebViewClient) mWebViewClient);
                } else {
                    LogUtils.e("onDetect BridgeWebViewClient error|" + mWebViewClient.getClass().getSimpleName());
                }

                if (mWebChromeClient instanceof BridgeWebChromeClient) {
                    webView.setWebChromeClient((BridgeWebChromeClient) mWebChromeClient);
                } else {
                    LogUtils.e("onDetect BridgeWebChromeClient error|" + mWebChromeClient.getClass().getSimpleName());
                }
                webView.setDownloadListener(BrowserDownListener.create(getActivity(), isUseX5FileBrowse));
                // buttonBeans is passed by reference, so later setButtons calls change what the
                // scroll listener sees without registering it again.
                webView.setOnScrollChangeListener(BundleHandlerContainer.getInstance().getPageScrollListener(), buttonBeans);
                webView.setScrollMonitor(scrollMonitor);
                webView.setTag(info);
                webView.setAppKey(appkey);
                webView.addUserAgentString(BundleHandlerContainer.getInstance().getAddUserAgentString());
                webView.setWebSettings(BundleHandlerContainer.getInstance().getWebSettings());
                mWebViewContainer.addView(webView, mRooContainer.getLayoutParams());
                mWebViewContainer.addView(mPageErrorView, mRooContainer.getLayoutParams());
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                if (mWebViewClient instanceof BridgeX5WebViewClient) {
                    x5WebView.setWebViewClient((BridgeX5WebViewClient) mWebViewClient);
                } else {
                    LogUtils.e("onDetect BridgeX5WebViewClient error|" + mWebViewClient.getClass().getSimpleName());
                }

                if (mWebChromeClient instanceof BridgeX5WebChromeClient) {
                    x5WebView.setWebChromeClient((BridgeX5WebChromeClient) mWebChromeClient);
                } else {
                    LogUtils.e("onDetect BridgeX5WebViewClient error|" + mWebChromeClient.getClass().getSimpleName());
                }
                x5WebView.setDownloadListener(BrowserDownX5Listener.create(getActivity(), isUseX5FileBrowse));
                x5WebView.setOnScrollChangeListener(BundleHandlerContainer.getInstance().getPageScrollListener(),
                        buttonBeans);
                x5WebView.setScrollMonitor(scrollMonitor);
                x5WebView.setTag(info);
                x5WebView.setAppKey(appkey);
                x5WebView.addUserAgentString(BundleHandlerContainer.getInstance().getAddUserAgentString());
                x5WebView.setWebSettings(BundleHandlerContainer.getInstance().getWebSettings());
                mWebViewContainer.addView(x5WebView, mRooContainer.getLayoutParams());
                mWebViewContainer.addView(mPageErrorView, mRooContainer.getLayoutParams());
            }

            @Override
            public void after(IMaiaWebView maiaWebView) {
                doLoad();
                MiniAppStatistics.miniAppWebkitRun(appkey, getWebType(), getStartSource(), url);
            }
        });
    }

    /**
     * Both clients may decline a reload for the new intent, and a missing client counts as
     * agreeing. On reload, the activity intent is replaced, the arguments are read again through
     * param(), and doLoad runs on the existing web view and handlers.
     */
    public void onNewIntent(Intent intent) {
        boolean isReload1 = mWebViewClient != null ? mWebViewClient.onReloadByNewIntent(intent) : true;
        boolean isReload2 = mWebChromeClient != null ? mWebChromeClient.onReloadByNewIntent(intent) : true;
        if (isReload1 && isReload2) {
            LogUtils.i("onNewIntent");
            mActivity.setIntent(intent);
            if (mActivity.getIntent() != null) {
                setArguments(mActivity.getIntent().getExtras());
            }
            param();
            doLoad();
        }
    }

    /**
     * Resumes the web view and its JS timers first. after() then sends the show lifecycle event:
     * MiniAppPageLifeCycle.SHOW for a visible mini-app page, or the lifecycle onShow JS for a
     * normal web page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mWebView) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.onResume();
                    webView.resumeTimers();
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.onResume();
                    webView.resumeTimers();
                }

                @Override
                public void after(IMaiaWebView maiaWebView) {
                    if (mWebkitType == WebkitType.MINI_APP) {
                        if (isVisible()) {
                            MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebView);
                        }
                    } else {
                        BridgeUtil.requestJsMethod(maiaWebView, BridgeUtil.getLifecycleOnShowJs(), false);
                    }
                }
            });
        }
    }

    /**
     * Subclasses may override this to supply a different IMaiaWebView. The result must still match
     * the clients that BridgeUtil builds from the same isUseX5Webkit flag.
     */
    protected IMaiaWebView getMaiaWebView() {
        return isUseX5Webkit ? BridgeX5WebView.create(mActivity) : BridgeWebView.create(mActivity);
    }

    /**
     * Copies every launch option from the arguments into fields. With no activity or intent it
     * returns at once, and with null arguments all fields keep their defaults.
     */
    private void param() {
        if (mActivity == null || mActivity.getIntent() == null) {
            return;
        }
        Bundle bl = getArguments();
        if (bl != null) {
            // Enums are passed by ordinal and turned back with values()[index]. An index outside
            // the enum range throws ArrayIndexOutOfBoundsException.
            mWebkitType = WebkitType.values()[bl.getInt("webkit_type", WebkitType.DEFAULT.ordinal())];
            if (mWebkitType == WebkitType.MINI_APP && getActivity() instanceof BaseMiniAppActivity) {
                mMiniAppType = ((BaseMiniAppActivity) getActivity()).getMinAppType();
            }
            mPageCellType = PageCellType.values()[bl.getInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal())];
            mPageCellTitleType = PageCellTitleType.values()[bl.getInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal())];
            mIsMiniAppCustomStyle = bl.getBoolean("is_mini_app_custom_style", false);
            mIsMiniAppRedirectPage = bl.getBoolean("is_mini_app_redirect_page", false);
            miniAppName = bl.getString("mini_app_name");
            miniAppIcon = bl.getString("mini_app_icon");
            miniAppVersionType = bl.getInt("mini_app_version_type", 0);
            optionDialogTitle = bl.getString("option_dialog_title", "");
            optionDialogIcon = bl.getString("option_dialog_icon", "");
            strTitle = bl.getString("titleText");
            strTitleBarBackText = bl.getString("titleBarBackText");
            mIsShowTitleBarBackText = bl.getBoolean("titleBarBackTextIsShow", BridgeManager.getInstance().getWebKitConfig().isShowBackTextForTitleBar);
            url = bl.getString("url");
            mPath = bl.getString("path");
            customStatusBar = bl.getBoolean("customStatusBar", true);
            //小程序页面启动路径
            mPath = bl.getString("path");
            mQuery = (HashMap<String, String>) bl.getSerializable("miniapp_query");
            // The status bar defaults differ by type. A mini app defaults to a white, light-mode
            // status bar, and other pages use the values from the WebKit config.
            statusBarColor = bl.getInt("statusBarColor", mWebkitType == WebkitType.MINI_APP ? android.R.color.white : BridgeManager.getInstance().getWebKitConfig().statusBarColor);
            statusBarLightMode = bl.getBoolean("statusBarLightMode", mWebkitType == WebkitType.MINI_APP ? true : BridgeManager.getInstance().getWebKitConfig().statusBarLightMode);
            titleBarType = bl.getInt("titleBarType", mWebkitType == WebkitType.MINI_APP && MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType) ? 1 : 0);
            titleBarStyle = bl.getInt("titleBarStyle", 0);
            titleBarBackgroundColor = bl.getInt("titleBarStyleBg", R.color.maia_webkit_colorDark);
            textColor = bl.getInt("titleBarStyleTextColor", R.color.maia_webkit_white);
            backRes = bl.getInt("titleBarStyleBack", R.mipmap.maia_webkit_back_dark);
            titleBarRightDrawable = bl.getString("titleBarRightDrawable", "maia_webkit_title_right");
            indicatorColor = bl.getInt("indicatorColorId", R.color.maia_webkit_colorDark);
            orientation = bl.getInt("orientation", BridgeManager.getInstance().getWebKitConfig().orientation);
            htmlTitle = bl.getInt("htmlTitle", 1);
            showPageLoading = bl.getBoolean("show_entry_page_loading", false);
            // The URL type is classified before the indicator default is chosen. Only URLs of type
            // OTHER show the progress indicator unless the argument says otherwise.
            showIndicator = bl.getBoolean("show_indicator", UrlType.typeOfUrl(url) == UrlType.OTHER);
            isShowConfigView = bl.getBoolean("is_show_config_view", false);
            mWebStackPosition = bl.getInt("web_stack_position", -1);
            mIsNativeStartWeb = bl.getBoolean("is_start_native_web", true);
            mode = bl.getInt("webkit_mode", 0);
            titleMode = bl.getInt("title_mode", BundleHandlerContainer.getInstance().getTitleMode());
            isCusCors = bl.getBoolean("is_cus_cors", false);
            isFileScheme = bl.getBoolean("local_offline_with_file_scheme", false);
            isInjectLoginJs = bl.getBoolean("is_inject_login_js", BridgeManager.getInstance().getWebKitConfig().isInjectLoginJs);
            isForceUseCache = bl.getBoolean("is_force_use_cache", false);
            isFloatWindow = bl.getBoolean("is_float_window", false);
            mPageFromSource = bl.getString("page_from_source", "");
            mLaunchFromAssignPath = bl.getBoolean("launch_from_assign_path", false);
            // Logo code checked in order: float window 1, then mini app 3, then titleBarType 1
            // gives 2, else 0. For example, a float-window mini app gives 1, because the float
            // check comes first.
            int paramSpecificLogo = isFloatWindow ? 1 : mWebkitType == WebkitType.MINI_APP ? 3 : titleBarType == 1 ? 2 : 0;
            BundleHandlerContainer.getInstance().setParamSpecificLogo(paramSpecificLogo);
            // In float-window mode, systemBeans is rebuilt from the platform buttons of the
            // current float window id. It stays empty when the stack manager has no page config.
            if (isFloatWindow) {
                webFloatBean = JsBridgeStackManager.get().getCurrentPageConfigs();
                systemBeans.clear();
                if (webFloatBean != null) {
                    List<WebBottomButtonBean> platformButtons = BundleHandlerContainer.getInstance().getPlatformButtons(webFloatBean.getFloatWindowId());
                    if (platformButtons != null && !platformButtons.isEmpty()) {
                        systemBeans.addAll(platformButtons);
                    }
                }
            }
            // The containsKey check keeps the backclose default when the key is absent. bl.get
            // alone would return null there.
            if (bl.containsKey("title_bar_button_type")) {
                webTitleButtonType = (WebTitleButtonType) bl.get("title_bar_button_type");
            }
            dealHttpError = bl.getBoolean("deal_http_error", true);
            appkey = bl.getString("appkey", "");
            startCountDown = bl.getLong("start_count_down", 0L);
            paramExtend = bl.getString("param_extend", "");
            // The header map is replaced only when the stored value is a Map, so a missing key or
            // another type keeps the previous map.
            if (bl.containsKey("param_header")) {
                final Serializable serializable = bl.getSerializable("param_header");
                if (serializable instanceof Map) {
                    header = (Map<String, String>) serializable;
                }
            }
            scrollMonitor = bl.getBoolean("scroll_monitor", false);
            closeVisibleMode = bl.getInt("close_visible_mode");
            isShowProgressView = bl.getBoolean("is_show_progress_view",
                    BridgeManager.getInstance().getWebKitConfig().isShowProgressView);
            // Defaults to false when absent. onInflated then falls back to detecting a fast-app
            // entry from the URL.
            isFastAppEntry = bl.getBoolean("is_fast_app_entry");
            isUseX5Webkit = bl.getBoolean("is_use_x5_webkit",
                    BridgeManager.getInstance().getWebKitConfig().useX5Webkit);

            isUseX5FileBrowse = bl.getBoolean("is_use_x5_fb",
                    BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse);

            mIsInputShowAudio = bl.getBoolean("is_input_show_audio", true);
            webErrorMonitor= bl.getBoolean("web_error_monitor");
            extra=bl.getString("extra");
            // Runs last, because it needs the type, path, query and appkey set above.
            setMiniAppArgument();
        }
    }

    /**
     * Starts the loading UI, then chooses what to load for the concrete web view. An error-page
     * URL loads tip page 0. A fast-app URL either loads its file URI or goes through
     * doLoadFastApp. A mini-app page loads only when its path is valid, otherwise tip page 1.
     * Other URLs load directly with the headers.
     */
    private void doLoad() {
        showLoading();
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(url);
                if (NetUtils.isLoadErrorPage(mActivity, url)) {
                    webView.loadUrl(TIPS_PAGE_URL[0]);
                } else if (UrlType.typeOfUrl(url) == UrlType.FAST_APP) {
                    if (isFirstPageLoad) {
                        WebkitSharp.maiaFAppRun(appkey);
                    }
                    // With the file scheme the offline file is opened directly, and the version
                    // checks in doLoadFastApp are not made.
                    if (isFileScheme) {
                        webView.loadUrl(BridgeLocalOfflineModel.getFileUri(url), header);
                    } else {
                        doLoadFastApp(url, isFastAppEntry);
                    }
                } else {
                    if (mWebkitType == WebkitType.MINI_APP) {
                        if (MiniAppConfigCenter.pathIsValid(mMiniAppType, appkey, getPath())) {
                            webView.loadUrl(url, header);
                        } else {
                            webView.loadUrl(TIPS_PAGE_URL[1]);
                        }
                    } else {
                        webView.loadUrl(url, header);
                    }
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                LogUtils.d(url);
                if (NetUtils.isLoadErrorPage(mActivity, url)) {
                    x5WebView.loadUrl(TIPS_PAGE_URL[0]);
                } else {
                    if (UrlType.typeOfUrl(url) == UrlType.FAST_APP) {
                        if (isFirstPageLoad) {
                            WebkitSharp.maiaFAppRun(appkey);
                        }
                        if (isFileScheme) {
                            x5WebView.loadUrl(BridgeLocalOfflineModel.getFileUri(url), header);
                        } else {
                            doLoadFastApp(url, isFastAppEntry);
                        }
                    } else {
                        x5WebView.loadUrl(url, header);
                    }
                }
            }
        });
    }

    @Override
    public void doLoadFastApp(String url, boolean isFastAppEntry) {
        this.url = url;
        FastAppBuildPackageInfo appBuildPackageInfo = BridgeUtil.findFastAppBuildPackage(url);
        if (isForceUseCache(url, appBuildPackageInfo)) {
            return;
        }
        if (appBuildPackageInfo == null) {
            loadFastApp(url, isFastAppEntry, null);
        } else {
            // A missing or non-numeric cached version reads as 0, so a first run always fails this
            // test and goes to the version check.
            int localCachedVersion = StringUtils.str2Int(BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0)), 0);
            if (localCachedVersion >= appBuildPackageInfo.getVersionCode() && FileUtils.isFileExist(BridgeLocalOfflineModel.getFile(url))) {
                loadFastApp(url, isFastAppEntry, appBuildPackageInfo);
            } else {
                BridgeOffLineUtils.checkVersionUpdate(url, new BridgeOffLineCheckVersionCallback() {
                    @Override
                    public void onSuccess(int version) {
                        int cacheVersion = StringUtils.str2Int(BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0)), 0);
                        int assetVersion = BridgeUtil.isFastAppFileExists(url) ? cacheVersion : 0;
                        // The bundled package is used only when both the online version and the
                        // local version are below it. For example, online 3, local 2 and package 4
                        // loads the package. Online 5 lets loadFastApp download the newer version
                        // instead.
                        if (version < appBuildPackageInfo.getVersionCode() && assetVersion < appBuildPackageInfo.getVersionCode()) {//线上版本太古老
                            loadFastAppBuildPackage(url, appBuildPackageInfo);
                        } else {
                            loadFastApp(url, isFastAppEntry, appBuildPackageInfo);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // With no online answer, only the local version counts. When it is below
                        // the package version, or when no local file exists so it counts as 0, the
                        // bundled package is used.
                        int cacheVersion = StringUtils.str2Int(BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0)), 0);
                        int assertVersion = BridgeUtil.isFastAppFileExists(url) ? cacheVersion : 0;
                        if (assertVersion < appBuildPackageInfo.getVersionCode()) {
                            loadFastAppBuildPackage(url, appBuildPackageInfo);
                        } else {
                            loadFastApp(url, isFastAppEntry, appBuildPackageInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * A non-entry page whose offline file already exists loads straight from it. Otherwise the
     * offline provider downloads or updates the package while the progress view is shown, and the
     * load decision is made when the task completes.
     */
    private void loadFastApp(String url, boolean isFastAppEntry, FastAppBuildPackageInfo appBuildPackageInfo) {
        if (!isFastAppEntry && FileUtils.isFileExist(BridgeLocalOfflineModel.getFile(url))) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.loadUrl(url, header);
                }

                @Override
                public void onDetect(BridgeX5WebView x5WebView) {
                    x5WebView.loadUrl(url, header);
                }
            });
        } else {
            BridgeOffLineProvider.get(this, url).setDownloadProgressListener(new BridgeOffLineProvider.DownloadProgressListener() {
                @Override
                public void onStart() {
                    showFastAppDownloadProgressView();
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(File file) {
                    dismissFastAppDownloadProgressView();
                }

                @Override
                public void onFail(Exception e) {
                    dismissFastAppDownloadProgressView();
                }

                @Override
                public void onComplete() {
                }
            }).startTask(new BridgeOffLineProvider.LoadWatcher() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(File file, String cacheVersion, BridgeOffLineStatus status) {
                    // The download finishes asynchronously, so a fragment that was removed in the
                    // meantime must not touch its views or web view.
                    if (!isAdded()) {
                        return;
                    }

                    // A bundled package newer than the downloaded version still wins. For example,
                    // package 4 against downloaded version 3 loads the package.
                    if (appBuildPackageInfo != null && appBuildPackageInfo.getVersionCode() > StringUtils.str2Int(cacheVersion, 0)) {
                        loadFastAppBuildPackage(url, appBuildPackageInfo);
                    } else {
                        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                            @Override
                            public void onDetect(BridgeWebView webView) {
                                LogUtils.e(status.getMessage());
                                // A missing file loads tip page 1. On UPDATED status the stored
                                // HTML version is refreshed before the URL is loaded.
                                if (file == null || !file.exists()) {
                                    webView.loadUrl(TIPS_PAGE_URL[1]);
                                } else {
                                    if (status == BridgeOffLineStatus.UPDATED) {
                                        BridgeOffLineProvider.updateHtmlVersion(url);
                                    }
                                    webView.loadUrl(url, header);
                                }
                            }

                            @Override
                            public void onDetect(BridgeX5WebView x5WebView) {
                                LogUtils.e(status.getMessage());
                                if (file == null || !file.exists()) {
                                    x5WebView.loadUrl(TIPS_PAGE_URL[1]);
                                } else {
                                    if (status == BridgeOffLineStatus.UPDATED) {
                                        BridgeOffLineProvider.updateHtmlVersion(url);
                                    }
                                    x5WebView.loadUrl(url, header);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * When the package copy succeeds, the temp version is raised to the package version only if it
     * is not already higher, and the HTML version is set to the package version. For example, temp
     * 3 with package 4 saves 4, and temp 6 stays 6. The URL loads whether or not the copy
     * succeeded.
     */
    private void loadFastAppBuildPackage(String url, FastAppBuildPackageInfo appBuildPackageInfo) {
        if (BridgeUtil.fastAppBuildPackageAssertToSdcard(url)) {
            if (StringUtils.str2Int(BridgeOffLineCache.getTempHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0)), 0) <= appBuildPackageInfo.getVersionCode()) {
                BridgeOffLineCache.saveTempHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(appBuildPackageInfo.getVersionCode()));
            }
            BridgeOffLineCache.saveHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(appBuildPackageInfo.getVersionCode()));
        }
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.loadUrl(url, header);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.loadUrl(url, header);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers for EventBus only when not hidden. The isRegistered check is needed because
     * EventBus rejects a second registration of the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(getClass().getSimpleName() + "|" + hashCode() + "|" + !isHidden);
        if (!isHidden) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        BridgeUtil.onStartCusWebViewHandler(getActivity(), mWebView);
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppStatistics.miniAppPageStayBegin();
        }
    }

    /**
     * Pauses the web view. A visible mini-app page also ends its stay statistic here, paired with
     * miniAppPageStayBegin in onStart or onShow.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mWebView) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.onPause();
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.onPause();
                }
            });
        }
        if (mWebkitType == WebkitType.MINI_APP && isVisible()) {
            MiniAppStatistics.miniAppPageStayEnd(appkey, getPath(), getSourcePath());
        }
    }

    /**
     * Unregisters only when not hidden, because a hidden fragment was already unregistered in
     * onHiddenChanged. Normal web pages get the lifecycle onHide JS here, while mini-app pages get
     * HIDE through onPageHide or onHide instead.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(getClass().getSimpleName() + "|" + hashCode() + "|" + !isHidden);
        if (!isHidden) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        BridgeUtil.onStopCusWebViewHandler(getActivity(), mWebView);
        if (mWebkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.getLifecycleOnHideJs(), false);
        }
    }

    /**
     * Sends the mini-app HIDE lifecycle event, but only while the fragment is visible, so a hidden
     * page is not told twice.
     */
    public void onPageHide() {
        if (isVisible()) {
            MiniAppPageLifeCycle.HIDE.requestMiniAppPageMethod(mWebView);
        }
    }

    /**
     * The unload JS is sent first, while the web view and its handlers still exist. Then come
     * handler removal, client release, the page-closed callback and web view destruction.
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppPageLifeCycle.UNLOAD.requestMiniAppPageMethod(mWebView);
        } else {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.getLifecycleOnUnloadJs(), false);
        }
        LogUtils.d(getClass().getSimpleName() + "|" + hashCode());
        unRegisterWebViewHandler();
        BridgeUtil.unRegisterCusWebViewHandler(getActivity(), mWebView);
        if (mWebViewClient != null) {
            mWebViewClient.release();
        }
        if (mPageClosedListener != null) {
            mPageClosedListener.onWebPageClosed();
        }
        destroyWebView();
        releaseCallback();
        super.onDestroy();
    }

    /**
     * Clears the shared loading and error view factories so they are not used by the next page. It
     * also empties the web view container.
     */
    private void releaseCallback() {
        BundleHandlerContainer.getInstance().setCreateLoadingViewCallback(null);
        BundleHandlerContainer.getInstance().setCreateNetErrorViewCallback(null);
        BundleHandlerContainer.getInstance().setCreateServiceErrorViewCallback(null);
        if (mWebViewContainer != null) mWebViewContainer.removeAllViews();
    }

    /**
     * Lets the host set the hidden state before onStart, so that onStart skips registering a
     * hidden fragment for EventBus.
     */
    public void setIsHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Keeps the EventBus registration in step with visibility. Events are only delivered to the
     * fragment that is showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (isHidden) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } else {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * Passes the path and query to the mini-app activity as its argument, skipping tab pages. A
     * null query becomes an empty map.
     */
    private void setMiniAppArgument() {
        if (isMiniApp() && !MiniAppConfigCenter.isSwitchTabPath(mMiniAppType, appkey, getPath())) {
            MiniAppArgument miniAppArgument = new MiniAppArgument();
            miniAppArgument.path = getPath();
            miniAppArgument.query = mQuery == null ? new HashMap<>() : mQuery;
            if (getActivity() instanceof BaseMiniAppActivity) {
                ((BaseMiniAppActivity) getActivity()).setMiniAppArgument(miniAppArgument);
            }
        }
    }

    /**
     * 判断是否是小程序容器
     */
    private boolean isMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    /**
     * Each handler name gets two handler arguments. Most names pass two separate new instances.
     * photo, media and navigation pass one instance twice, kept in fields so onActivityResult can
     * reach it. floatWindow passes null as the second. Every name here must also appear in
     * unRegisterWebViewHandler.
     */
    private void registerWebViewHandler() {
        resourceHandler = new ResourceHandler(this, mWebView, appkey);
        mediaHandler = new MediaHandler(this);
        navigationHandler = new NavigationHandler(getActivity(), this);
        BridgeUtil.registerWebViewHandler(mWebView, "photo", resourceHandler, resourceHandler);
        BridgeUtil.registerWebViewHandler(mWebView, "media", mediaHandler, mediaHandler);
        BridgeUtil.registerWebViewHandler(mWebView, "message", new MessageHandler(mActivity), new MessageHandler(mActivity));
        BridgeUtil.registerWebViewHandler(mWebView, "navigation", navigationHandler, navigationHandler);
        BridgeUtil.registerWebViewHandler(mWebView, "bundle", new BundleHandler(getActivity(), mWebView), new BundleHandler(getActivity(), mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "map", new MapHandler(mWebView), new MapHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "navBar", new NavBarHandler(mWebView, this), new NavBarHandler(mWebView, this));
        BridgeUtil.registerWebViewHandler(mWebView, "network", new NetWorkHandler(getActivity(), mWebView, appkey, mWebkitType), new NetWorkHandler(getActivity(), mWebView, appkey, mWebkitType));
        BridgeUtil.registerWebViewHandler(mWebView, "file", new OpenFileHandler(mActivity, mWebView), new OpenFileHandler(mActivity, mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "download", new DownloadHandler(mActivity, mWebView), new DownloadHandler(mActivity, mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "nfc", new NFCHandler(mWebView), new NFCHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "resource", new CacheHandler(mWebView, appkey), new CacheHandler(mWebView, appkey));
        BridgeUtil.registerWebViewHandler(mWebView, "browser", new BrowserHandler(mWebView, this), new BrowserHandler(mWebView, this));
        BridgeUtil.registerWebViewHandler(mWebView, "fastApp", new FastAppHandler(mWebView, appkey), new FastAppHandler(mWebView, appkey));
        BridgeUtil.registerWebViewHandler(mWebView, "face", new FaceHandler(mWebView), new FaceHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "login", new LoginHandler(mWebView), new LoginHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "video", new VideoHandler(mWebView, appkey), new VideoHandler(mWebView, appkey));
        BridgeUtil.registerWebViewHandler(mWebView, "wechat", new WechatHandler(mWebView), new WechatHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "WXShare", new WxShareHandler(mWebView), new WxShareHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "MAShare", new ShareDialogHandler(mWebView), new ShareDialogHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "WWKShare", new WWShareHandler(mWebView), new WWShareHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "storage", new MiniAppStorageHandler(mWebView, appkey, mWebkitType), new MiniAppStorageHandler(mWebView, appkey, mWebkitType));
        BridgeUtil.registerWebViewHandler(mWebView, "interaction", new MiniAppInteractionHandler(mWebView, this, appkey, mWebkitType, getViewLifecycleOwner()), new MiniAppInteractionHandler(mWebView, this, appkey, mWebkitType, getViewLifecycleOwner()));
        BridgeUtil.registerWebViewHandler(mWebView, "router", new MiniAppRouterHandler(getActivity(), appkey, this, mWebView, mWebkitType, mMiniAppType), new MiniAppRouterHandler(getActivity(), appkey, this, mWebView, mWebkitType, mMiniAppType));
        BridgeUtil.registerWebViewHandler(mWebView, "mauser", new MiniAppLoginInfoHandler(mWebView, this), new MiniAppLoginInfoHandler(mWebView, this));
        // Reply codes sent back to the page: 0 for success, 1000 when not in float-window mode,
        // 1001 for an empty button list or a page already added, and 1002 when the float window is
        // full.
        BridgeUtil.registerWebViewHandler(mWebView, "floatWindow", new FloatWindowHandler(new IFloatWindowCallBack() {
            @Override
            public void configCustom(List<WebBottomButtonBean> list, String js) {
                // The custom buttons are cleared even when the new list is empty, so an invalid
                // call removes the previous business buttons.
                if (isFloatWindow) {
                    customBeans.clear();
                    if (list != null && !list.isEmpty()) {
                        customBeans.addAll(list);
                        BridgeUtil.requestJsMethod(mWebView, js, null, 0, "业务按钮配置成功", false);
                    } else {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1001, "自定义按钮参数错误", false);
                    }
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }
            }

            @Override
            public void addFloatWindow(String js) {
                if (isFloatWindow) {
                    if (JsBridgeStackManager.get().isCollectionCurrentPage()) {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1001, "已经添加过浮窗，无需重复添加", false);
                        return;
                    }
                    // Only results 1 (added) and 3 (full) get a reply. Any other value returned by
                    // addCurrentCollection sends nothing back to the page.
                    int add = JsBridgeStackManager.get().addCurrentCollection();
                    if (1 == add) {
                        FloatWindowManager.getInstance().add();
                        BridgeUtil.requestJsMethod(mWebView, js, null, 0, "浮窗添加成功", false);
                    } else if (3 == add) {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1002, "浮窗已满", false);
                        new DialogWithHintBuilder().context(getContext())
                                .title("")
                                .single(true)
                                .des("浮窗已满，清理后可继续新增")
                                .build().showDialog();
                    }
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }
            }

            @Override
            public void showAction(String js) {
                if (isFloatWindow) {
                    showBottomFloatDialog();
                    BridgeUtil.requestJsMethod(mWebView, js, null, 0, "底部弹框展示成功", false);
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }

            }
        }), null);
        BridgeUtil.registerWebViewHandler(mWebView, "audio", new AudioHandler(mWebView, appkey), new AudioHandler(mWebView, appkey));
        BridgeUtil.registerWebViewHandler(mWebView, "device", new DeviceHandler(getActivity(), mWebView), new DeviceHandler(getActivity(), mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "signature", new SignaturePadHandler(mWebView), new SignaturePadHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "XFAudio", new XFAudioHandler(mWebView, appkey), new XFAudioHandler(mWebView, appkey));
        BridgeUtil.registerWebViewHandler(mWebView, "miniApp", new MiniAppHandler(mWebView, getActivity(), this, url, appkey, mWebkitType, mMiniAppType, this),
                new MiniAppHandler(mWebView, getActivity(), this, url, appkey, mWebkitType, mMiniAppType, this));
        BridgeUtil.registerWebViewHandler(mWebView, "pay", new PayHandler(mWebView), new PayHandler(mWebView));
        BridgeUtil.registerWebViewHandler(mWebView, "logr", new LogrHandler(mWebView), new LogrHandler(mWebView));
    }


    /**
     * Removes the same handler names that registerWebViewHandler added. It is called from
     * onDestroy before the web view is destroyed.
     */
    private void unRegisterWebViewHandler() {
        BridgeUtil.unRegisterWebViewHandler(mWebView, "photo");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "media");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "message");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "navigation");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "bundle");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "map");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "navBar");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "network");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "file");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "download");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "nfc");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "resource");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "browser");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "fastApp");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "face");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "login");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "video");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "wechat");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "WXShare");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "MAShare");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "WWKShare");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "storage");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "interaction");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "router");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "mauser");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "floatWindow");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "audio");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "device");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "signature");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "XFAudio");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "miniApp");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "pay");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "logr");
    }

    public IMaiaWebView getWebView() {
        return mWebView;
    }

    /**
     * The resource and media handlers see every result first. The code is then matched:
     * JS_FOR_RESULT with OK runs the returned "js", the H5 chooser codes go to the chrome client,
     * JS_FOR_LOGIN_RESULT with OK runs the login callback, and the photo and file codes feed the
     * "upload" handler. A canceled JS_FOR_RESULT does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(hashCode() + "|" + requestCode + "|" + resultCode);
        resourceHandler.onResultIntercept(requestCode, resultCode, data);
        mediaHandler.onResultIntercept(requestCode, resultCode, data);
        if (requestCode == JS_FOR_RESULT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String js = data.getStringExtra("js");
                BridgeUtil.requestJsMethod(mWebView, js, false);
            }
        } else if (requestCode == BridgeWebChromeClient.CODE_H5_FILE_CHOOSE
                || requestCode == BridgeWebChromeClient.CODE_H5_PHOTO_CHOOSE
                || requestCode == BridgeWebChromeClient.CODE_H5_PHOTO_TAKE
                || requestCode == BridgeWebChromeClient.CODE_H5_VIDEO_CHOOSE
                || requestCode == BridgeWebChromeClient.CODE_H5_AUDIO_CHOOSE) {
            mWebChromeClient.onResult(requestCode, resultCode, data);
        } else if (requestCode == JS_FOR_LOGIN_RESULT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String js = data.getStringExtra("login_js_callback");
                BridgeUtil.requestJsMethod(mWebView, js, false);
            }
        } else if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The "upload" entry in the register map is cast to IUploadCallBack. An entry of
            // another type would throw ClassCastException here.
            Map registerHandler = BundleHandlerContainer.getInstance().getRegisterHandler();
            if(registerHandler!=null&&registerHandler.containsKey("upload")){
                Object object = registerHandler.get("upload");
                IUploadCallBack iUploadCallBack = (IUploadCallBack) object;
                if(iUploadCallBack!=null){
                    iUploadCallBack.setImageData(data);
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE && resultCode == Activity.RESULT_OK) {
            Map registerHandler = BundleHandlerContainer.getInstance().getRegisterHandler();
            if(registerHandler!=null&&registerHandler.containsKey("upload")){
                IUploadCallBack iUploadCallBack = (IUploadCallBack) registerHandler.get("upload");
                if(iUploadCallBack!=null){
                    iUploadCallBack.setFileData(data);
                }
            }
        }
    }

    /**
     * Empty titles are ignored. The title mode is applied again after the text changes, so the
     * right drawable and the click listener follow the new title.
     */
    @Override
    public void setTitle(String title) {
        LogUtils.d(title);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
            titleBar.setHomeTitle(title);
            setTitleMode(titleMode, titleBarRightDrawable);
        }
    }

    @Override
    public void setLeftTitle(String title) {

    }

    /**
     * Stores the mode and drawable so later setTitle calls can reuse them. Mode 1 with no drawable
     * uses the mini-app drawable for a new-task mini app, and the default one otherwise.
     */
    @Override
    public void setTitleMode(int titleMode, String drawable) {
        this.titleMode = titleMode;
        titleBarRightDrawable = drawable;
        if (titleMode != 1) {
            titleBar.cleanTitleRightDrawable();
        } else {
            if (StringUtils.isNotEmpty(drawable)) {
                titleBar.setTitleRightDrawable(drawable);
            } else {
                titleBar.setTitleRightDrawable(mWebkitType == WebkitType.MINI_APP && MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType) ? "maia_webkit_mini_title_right" : "maia_webkit_title_right");
            }
            // The click first notifies a global PageTitleClickListener, if any, with the current
            // URL and title. It then always calls the page's title-click JS.
            titleBar.setTileViewClickListener(view -> {
                PageTitleClickListener pageTitleClickListener = BundleHandlerContainer.getInstance().getPageTitleClickListener();
                if (null != pageTitleClickListener) {
                    MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                        @Override
                        public void onDetect(BridgeWebView webView) {
                            pageTitleClickListener.onClick(webView.getUrl(), titleBar.getTitleText());
                        }

                        @Override
                        public void onDetect(BridgeX5WebView x5WebView) {
                            pageTitleClickListener.onClick(x5WebView.getUrl(), titleBar.getTitleText());
                        }
                    });
                }
                BridgeUtil.callJS(mWebView, TITLE_CLICK_JS_CALLBACK);
            });
        }
    }

    /**
     * A value of 0 means "leave unchanged" for each color. The status bar color and mode apply
     * only when customStatusBar is set, and the title bar is then told whether the colored status
     * bar took effect.
     */
    @Override
    public void setTitle(int statusBarColor, int titleTextColor, int titleBarColor, boolean statusBarLightMode) {
        LogUtils.d(statusBarColor + "|" + titleTextColor + "|" + titleBarColor + "|" + statusBarLightMode);
        if (titleTextColor != 0) {
            titleBar.setTitleBarTextColor(titleTextColor);
        }

        if (titleBarColor != 0) {
            titleBar.setTitleBarBackgroundColor(titleBarColor);
        }

        if (customStatusBar) {
            if (statusBarColor != 0) {
                boolean result = StatusBarColor.setStatusBarColor(getActivity(), statusBarColor, true);
                titleBar.setStatusBarTop(result);
            }

            setStatusBarMode(statusBarLightMode);
        }
    }

    /**
     * Stores the mode and applies it at once through initTitleBar.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
        initTitleBar();
    }

    @Override
    public int getMode(Message message) {
        return mode;
    }

    /**
     * Maps each list to two slots. A null list leaves both slots null. An empty list gives two
     * blank beans. One item gives the item plus a blank bean. For example, left [A] and right [B,
     * C, D] give A, blank, B, C, and D is ignored.
     */
    @Override
    public void setButtons(List<ButtonBean> leftButtons, List<ButtonBean> rightButtons, boolean centerShow) {
        ButtonBean left = null;
        ButtonBean left1 = null;
        ButtonBean right = null;
        ButtonBean right1 = null;
        if (leftButtons != null) {
            if (leftButtons.isEmpty()) {
                left = new ButtonBean();
                left1 = new ButtonBean();
            } else {
                left = leftButtons.get(0);
                if (leftButtons.size() >= 2) {
                    left1 = leftButtons.get(1);
                } else {
                    left1 = new ButtonBean();
                }
            }
        }

        if (rightButtons != null) {
            if (rightButtons.isEmpty()) {
                right = new ButtonBean();
                right1 = new ButtonBean();
            } else {
                right = rightButtons.get(0);
                if (rightButtons.size() >= 2) {
                    right1 = rightButtons.get(1);
                } else {
                    right1 = new ButtonBean();
                }
            }
        }

        setButtons(left, left1, right, right1, centerShow);
    }

    @Override
    public void setLeftButtons(List<ButtonBean> buttons) {

    }

    @Override
    public void setRightButtons(List<ButtonBean> buttons) {

    }

    /**
     * Shows the floating custom bar instead of the standard one and pushes it below the status bar
     * by the status bar height. It hides the standard title bar through setMode(1) and makes the
     * status bar transparent in light mode.
     */
    public void initMiniAppCustomStyle() {
        titleBar.setVisibility(View.GONE);
        customTitleBar.setVisibility(View.VISIBLE);
        customTitleBar.getMoreView().setOnClickListener(v -> {
            clickOptionView();
            MiniAppStatistics.miniAppMoreBtn(getAppkey(), getPath());
        });
        customTitleBar.getGoHomeView().setVisibility(mIsMiniAppRedirectPage ? View.VISIBLE : View.GONE);
        // The home button resets the entry page to the index path before reopening the entry page,
        // so later launches also start from the index.
        customTitleBar.getGoHomeView().setOnClickListener(v -> {
            MiniAppConfigModel config = MiniAppConfigCenter.getConfig(mMiniAppType, appkey);
            config.setEntryPagePath(config.getIndexPath());
            MiniAppUtils.showEntryPage(getActivity(), mMiniAppType);
            closeInputMethod();
            MiniAppStatistics.miniAppHomeBtn(getAppkey(), getPath());
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customTitleBar.getLayoutParams();
        layoutParams.topMargin = PhoneUtils.getStatusBarHeight();
        customTitleBar.setLayoutParams(layoutParams);
        setMode(1);
        setStatusBar(android.R.color.transparent, true);
    }

    /**
     * Sets up the standard action bar. Its layout depends on the mini-app type and the page cell
     * title type. The style code selects colors and icons, and the left button follows
     * webTitleButtonType.
     */
    public void initEasyTitleBar() {
        customTitleBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);

        // Only new-task mini apps use their own action bar layout. Every other case uses the
        // DEFAULT layout.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            titleBar.addChildView(mWebkitType.createActionBar(titleBar, mPageCellTitleType, titleBarType));
        } else {
            titleBar.addChildView(WebkitType.DEFAULT.createActionBar(titleBar, mPageCellTitleType, titleBarType));
        }
        titleBar.setGoHomeViewVisible(mIsMiniAppRedirectPage);
        titleBar.setGoHomeViewClickListener(v -> {
            if (mWebkitType == WebkitType.MINI_APP) {
                MiniAppConfigModel config = MiniAppConfigCenter.getConfig(mMiniAppType, appkey);
                config.setEntryPagePath(config.getIndexPath());
                MiniAppUtils.showEntryPage(getActivity(), mMiniAppType);
                closeInputMethod();
                MiniAppStatistics.miniAppHomeBtn(getAppkey(), getPath());
            }
        });
        // A mini app closes by moving its task to the back after recording the close statistic.
        // Other pages go through doClose.
        titleBar.setCloseViewClickListener(v -> {
            if (mWebkitType == WebkitType.MINI_APP) {
                MiniAppStatistics.miniAppClose(
                        getAppkey(),
                        getPath(),
                        MiniAppPageManager.getInstance().getAppMiniStartType().get(getAppkey())
                );
                MiniAppPageManager.getInstance().moveTaskToBack();
            } else {
                close();
            }
        });
        titleBar.setMoreViewClickListener(v -> {
            clickOptionView();
            MiniAppStatistics.miniAppMoreBtn(getAppkey(), getPath());
        });
        // Style 0 is light and 1 is dark; both override the colors from the arguments. Style 2
        // keeps the argument values as they are. Any other style keeps them but fills each value
        // of zero or below with the light defaults.
        switch (titleBarStyle) {
            case 0:
                backRes = R.mipmap.maia_webkit_icon_back_light;
                textColor = R.color.maia_webkit_colorTitleLight;
                titleBarBackgroundColor = R.color.maia_webkit_white;
                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
            case 1:
                backRes = R.mipmap.maia_webkit_back_dark;
                textColor = R.color.maia_webkit_white;
                titleBarBackgroundColor = R.color.maia_webkit_colorDark;
                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
            case 2:
                break;
            default:
                if (backRes <= 0) {
                    backRes = R.mipmap.maia_webkit_icon_back_light;
                }
                if (textColor <= 0) {
                    textColor = R.color.maia_webkit_colorTitleLight;
                }
                if (titleBarBackgroundColor <= 0) {
                    titleBarBackgroundColor = R.color.maia_webkit_white;
                }
                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
        }

        titleBar.setTitleBarStyle(titleBarBackgroundColor, backRes, ContextCompat.getColor(mActivity, textColor));
        titleBar.setBackViewClickListener(view -> doClose());
        ButtonBean buttonBean = null;
        switch (webTitleButtonType) {
            case back:
                buttonBean = ButtonBean.newBackButton();
                break;
            case close:
                buttonBean = ButtonBean.newCloseButton();
                break;
            case backclose:
                buttonBean = ButtonBean.newBackCloseButton();
                break;
            default:
                break;
        }
        // Back-style buttons get a label. It defaults when empty, and becomes an empty string when
        // the back text is switched off.
        if (buttonBean != null && ("backclose".equals(buttonBean.getAction()) ||
                "back".equals(buttonBean.getAction()))) {
            if (TextUtils.isEmpty(strTitleBarBackText)) {
                strTitleBarBackText = "返回";
            }
            buttonBean.setTitle(!mIsShowTitleBarBackText ? "" : strTitleBarBackText);
        }
        // Only the left slot is set here, and the right slots are filled later by the page or by
        // float-window mode.
        setButtons(buttonBean, null, null, null, false);
    }

    /**
     * Fills the "more" dialog with the mini-app name and icon, falling back to cached values, or
     * with the dialog title and icon from the arguments for other pages. Selecting index 2 resets
     * the mini app, index 1 reloads, and any other item runs its own JS.
     */
    private void clickOptionView() {
        if (optionItemModels == null || optionItemModels.isEmpty()) {
            optionItemModels = new ArrayList<>();
        }
        MiniAppMoreOptionsModel model = new MiniAppMoreOptionsModel();
        if (mWebkitType == WebkitType.MINI_APP) {
            model.setMiniAppIcon(!TextUtils.isEmpty(miniAppIcon) ? miniAppIcon : MiniAppUtils.getCacheMiniAppIcon(appkey));
            model.setMiniAppName(!TextUtils.isEmpty(miniAppName) ? miniAppName : MiniAppUtils.getCacheMiniAppName(appkey));
        } else {
            model.setMiniAppIcon(optionDialogIcon);
            model.setMiniAppName(optionDialogTitle);
        }
        model.setWebkitType(mWebkitType);
        model.setOptions(optionItemModels);
        MiniAppMoreOptionsDialogFragment.show(getChildFragmentManager(), model,
                new MiniAppMoreOptionsDialogFragment.OnSelectCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("取消了");
                    }

                    @Override
                    public void onSelectResult(int index, MoreOptionsItemModel optionsItemModel) {
                        if (index == 2) {
                            MiniAppPageManager.getInstance().resetMiniApp(getActivity());
                            MiniAppStatistics.miniAppRestart(getAppkey(), getPath());
                        } else if (index == 1) {
                            reLoad();
                        } else {
                            BridgeUtil.requestJsMethod(mWebView, optionsItemModel.getJs(), null, 0, "成功", false);
                        }
                        LogUtils.e("点击了: index = " + optionsItemModel.getIndex() + " ,title = " + optionsItemModel.getTitle());
                    }
                });
    }

    /**
     * Float-window mode always replaces both right slots with the "more" and "float_close"
     * buttons. The four slots are stored in buttonBeans before the backclose fix-up below, so the
     * stored second left slot is the one that was passed in.
     */
    private void setButtons(ButtonBean left, ButtonBean left1, ButtonBean right, ButtonBean right1, boolean centerShow) {
        if (titleBar == null) {
            return;
        }
        if (isFloatWindow) {
            right1 = new ButtonBean();
            right1.setImage("maia_webkit_more");
            right1.setAction("float");

            right = new ButtonBean();
            right.setImage("maia_webkit_close");
            right.setAction("float_close");
        }
        if (buttonBeans != null) {
            buttonBeans.clear();
            buttonBeans.add(left);
            buttonBeans.add(left1);
            buttonBeans.add(right);
            buttonBeans.add(right1);
        }
        // A backclose button needs a close button next to it. A missing second slot, or one with
        // neither image nor title, is replaced by a new close button.
        if (left != null && "backclose".equals(left.getAction())) {
            if (left1 != null) {
                if (TextUtils.isEmpty(left1.getImage()) && TextUtils.isEmpty(left1.getTitle())) {
                    left1 = ButtonBean.newCloseButton();
                }
            } else {
                left1 = ButtonBean.newCloseButton();
            }

        }

        // One listener serves all four slots and chooses by action. Back actions also hide the
        // keyboard. "js" and reload run the button's JS, and reload also reloads the page. The
        // float actions open the bottom dialog or move the float stack to the back. Unknown or
        // empty actions do nothing.
        ButtonBean.onBtnClickListener listener = (action, js) -> {
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "backclose":
                case "back":
                    back(js);
                    closeInputMethod();
                    break;
                case "close":
                case "lefttitle":
                    close(js);
                    break;
                case RELOAD:
                case "js":
                    BridgeUtil.requestJsMethod(mWebView, js, false);
                    if (RELOAD.equals(action)) {
                        reload(js);
                    }
                    break;
                case "float":
                    showBottomFloatDialog();
                    BridgeUtil.requestJsMethod(mWebView, js, false);
                    break;
                case "float_close":
                    JsBridgeStackManager.get().moveTaskToBack();
                    break;
            }
        };

        if (null != left) {
            left.setBackRes(backRes);
            left.setOnBtnClickListener(listener);
        }
        if (left1 != null) {
            left1.setBackRes(backRes);
            left1.setOnBtnClickListener(listener);
        }
        if (null != right) {
            right.setOnBtnClickListener(listener);
        }
        if (null != right1) {
            right1.setOnBtnClickListener(listener);
        }

        // The close button is shown always only in mode 1. Otherwise the title bar shows it when
        // the web view can go back. With centerShow, only the right pair is shown.
        titleBar.setShowCloseAlway(closeVisibleMode == 1);
        if (centerShow) {
            titleBar.showCenterButtons(right, right1, isCanGoBack());
        } else {
            titleBar.showButtons(left, left1, right, right1, isCanGoBack());
        }
    }

    /**
     * Does nothing without a float config or while the activity is finishing. Each system item's
     * callback gets the current URL. Each business item simply runs its JS.
     */
    protected void showBottomFloatDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (webFloatBean != null) {
            new FloatWindowBottomDialog.Builder(getContext())
                    .setOnSystemItemClickListener(new OnItemClickListener<WebBottomButtonBean>() {
                        @Override
                        public void onItemClick(int position, WebBottomButtonBean data) {
                            if (data != null && data.callback != null) {
                                data.currentUrl = mWebView.getUrl();
                                data.callback.onClick(data, position);
                            }
                        }
                    })
                    .setOnBusinessItemClickListener(new OnItemClickListener<WebBottomButtonBean>() {
                        @Override
                        public void onItemClick(int position, WebBottomButtonBean data) {
                            BridgeUtil.requestJsMethod(mWebView, data.js, false);
                        }
                    })
                    .setTitle(getWebTitle())
                    .setBusinessList(customBeans)
                    .setSystemList(systemBeans)
                    .build()
                    .show();
        }
    }

    /**
     * Prefers the float-window title when it is set, and otherwise uses the title bar text.
     */
    private String getWebTitle() {
        if (isFloatWindow && webFloatBean != null && !TextUtils.isEmpty(webFloatBean.getTitle())) {
            return webFloatBean.getTitle();
        }
        return titleBar.getTitleText();
    }

    /**
     * Always returns true, so the host treats the key as handled. When doBack has nothing to undo,
     * the last page of a float-window stack moves to the back, and any other page closes.
     */
    public boolean onBackPressed() {
        boolean isMoveCallback = doBack();
        if (!isMoveCallback) {
            if (isFloatWindow && webFloatBean != null && webFloatBean.getCurrentStackActivitySize() == 1) {
                JsBridgeStackManager.get().moveTaskToBack();
            } else {
                doClose();
            }
            isMoveCallback = true;
        }
        return isMoveCallback;
    }

    /**
     * Runs the button's JS before navigating, so the page sees the event while it is still
     * current.
     */
    private void back(String js) {
        BridgeUtil.requestJsMethod(mWebView, js, false);
        onBackPressed();
    }

    private void close(String js) {
        BridgeUtil.requestJsMethod(mWebView, js, false);
        doClose();
    }

    private void reload(String js) {
        BridgeUtil.requestJsMethod(mWebView, js, false);
        doReload();
    }

    /**
     * Checked in order. A locked page only gets the lock-back JS. A full-screen video is exited.
     * Otherwise the web view history goes back one step. With no history, a JsBridgeActivity is
     * popped from PageManager and false is returned so the caller also acts.
     */
    public boolean doBack() {
        if (isLockBack) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.JS_CALLBACK_LOCK_BACK, false);
            return true;
        } else if (mWebChromeClient.isFullScreenVideo()) {
            mWebChromeClient.exitFullScreenVideo();
            return true;
        } else {
            webViewClean();
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                if (mActivity instanceof JsBridgeActivity) {
                    PageManager.getInstance().pop((mActivity), true);
                }
            }
            return false;
        }
    }

    /**
     * A locked page only gets the lock-back JS. The root activity of its task moves to the back
     * instead of finishing. Otherwise a mini app finishes its activity and other pages pop through
     * PageManager.
     */
    private void doClose() {
        if (isLockBack) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.JS_CALLBACK_LOCK_BACK, false);
        } else if (getActivity().isTaskRoot()) {
            JsBridgeStackManager.get().moveTaskToBack();
        } else {
            webViewClean();

            if (mWebkitType == WebkitType.MINI_APP) {
                getActivity().finish();
            } else {
                PageManager.getInstance().pop(getActivity(), true);
            }
        }
    }

    /**
     * Loads the stored URL again without the extra headers, after releasing a load that never
     * started.
     */
    private void doReload() {
        webViewClean();
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Releases the WebLoadInfo tag only when its page never started, so a load that is already
     * running keeps its data.
     */
    private void webViewClean() {
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(webView);
                if (null != webLoadInfo) {
                    if (!webLoadInfo.isPageStarted()) {
                        webLoadInfo.release();
                    }
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(x5WebView);
                if (null != webLoadInfo) {
                    if (!webLoadInfo.isPageStarted()) {
                        webLoadInfo.release();
                    }
                }
            }
        });
    }

    /**
     * Detaches the web view from its parent and stops loading. It then turns off JavaScript,
     * blanks the page and clears history and child views. destroy() is wrapped in try because a
     * failure there is only logged.
     */
    public void destroyWebView() {
        if (mWebView == null) {
            return;
        }
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                ViewParent viewParent = webView.getParent();
                if (null != viewParent) {
                    ((ViewGroup) viewParent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                mWebViewContainer.removeView(webView);
                try {
                    webView.destroy();
                } catch (Throwable throwable) {
                    LogUtils.e(throwable);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                ViewParent viewParent = x5WebView.getParent();
                if (null != viewParent) {
                    ((ViewGroup) viewParent).removeView(x5WebView);
                }
                x5WebView.stopLoading();
                x5WebView.getSettings().setJavaScriptEnabled(false);
                x5WebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                x5WebView.clearHistory();
                x5WebView.clearView();
                x5WebView.removeAllViews();
                mWebViewContainer.removeView(x5WebView);

                try {
                    x5WebView.destroy();
                } catch (Throwable throwable) {
                    LogUtils.e(throwable);
                }
            }
        });
    }

    /**
     * Opens the given URL as a new page and copies this page's style, flags, appkey and headers
     * into the bundle so the new page looks the same. Mini apps route by jsActionType: 1 opens a
     * secondary page, 2 redirects, 3 relaunches, and other values open nothing. Other pages open a
     * new web page for JS_FOR_RESULT.
     */
    @Override
    public void jumpToWeb(String url, String title, int orientation, int htmlTitle,
                          int webkitMode, int titleMode, int closeVisibleMode,
                          boolean isFastAppEntry, boolean isX5, boolean isX5FileBrowse, boolean isScrollMonitor, int jsActionType,boolean isWebErrorMonitor,String extra,
                          HashMap<String, String> query) {
        LogUtils.d(url + "|" + title + "|" + htmlTitle + "|" + webkitMode + "|" + titleMode + "|" + closeVisibleMode+"|"+isScrollMonitor);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("path", url);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("titleText", title);
        }

        if (!TextUtils.isEmpty(strTitleBarBackText)) {
            bundle.putString("titleBarBackText", strTitleBarBackText);
        }

        bundle.putInt("htmlTitle", htmlTitle);
        bundle.putInt("orientation", orientation);
        bundle.putInt("titleBarStyle", titleBarStyle);
        bundle.putInt("statusBarColor", statusBarColor);
        bundle.putInt("titleBarStyleBg", titleBarBackgroundColor);
        bundle.putBoolean("statusBarLightMode", statusBarLightMode);
        bundle.putInt("indicatorColorId", indicatorColor);
        bundle.putInt("webkit_mode", webkitMode);
        bundle.putInt("title_mode", titleMode);
        bundle.putInt("close_visible_mode", closeVisibleMode);
        bundle.putBoolean("is_cus_cors", isCusCors);
        bundle.putBoolean("is_inject_login_js", isInjectLoginJs);
        // The current path becomes the source path of the new page, which the mini-app stay
        // statistics use.
        bundle.putString("page_from_source", getPath());
        bundle.putSerializable("miniapp_query", query);
        bundle.putBoolean("show_entry_page_loading", showPageLoading);
        bundle.putBoolean("is_show_config_view", isShowConfigView);
        bundle.putBoolean("deal_http_error", dealHttpError);
        bundle.putString("appkey", appkey);
        bundle.putLong("start_count_down", startCountDown);
        bundle.putString("param_extend", paramExtend);
        bundle.putBoolean("scroll_monitor", isScrollMonitor);
        bundle.putBoolean("is_fast_app_entry", isFastAppEntry);
        bundle.putBoolean("is_use_x5_webkit", isX5);
        bundle.putBoolean("is_use_x5_fb", isX5FileBrowse);
        bundle.putBoolean("is_mini_app_redirect_page", mIsMiniAppRedirectPage);
        bundle.putInt("page_cell_type", PageCellType.SECONDARY_PAG.ordinal());
        bundle.putInt("page_cell_title_type", PageCellTitleType.SECONDARY_PAG.ordinal());
        bundle.putInt("titleBarType", titleBarType);
        bundle.putBoolean("web_error_monitor",isWebErrorMonitor);
        bundle.putString("extra",extra);
        if (header instanceof Serializable) {
            bundle.putSerializable("param_header", (Serializable) header);
        }
        bundle.putSerializable("title_bar_button_type", webTitleButtonType);
        if (isFloatWindow) {
            bundle.putBoolean("is_float_window", true);
        }
        // The mini-app config is updated to point at the new URL before the page manager opens it,
        // so the selected page matches the opened one.
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppConfigModel miniAppConfig = MiniAppUtils.getMiniAppConfigModel(this, mMiniAppType);
            bundle.putString("mini_app_name", miniAppName);
            bundle.putString("mini_app_icon", miniAppIcon);
            if (miniAppConfig != null) {
                miniAppConfig.setSecondaryEntryPagePath(url);
                miniAppConfig.setSelectedPagePath(url, PageCellType.SECONDARY_PAG);
            }
            bundle.putInt("miniapp_type", mMiniAppType.ordinal());
            switch (jsActionType) {
                case 1:
                    bundle.putInt("page_cell_type", PageCellType.SECONDARY_PAG.ordinal());
                    bundle.putInt("page_cell_title_type", PageCellTitleType.SECONDARY_PAG.ordinal());
                    if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                        MiniAppPageManager.getInstance().openPageAsMiniAppSecondary(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    } else {
                        MiniAppPageManagerStand.getInstance().openPageAsMiniAppSecondary(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    }
                    break;
                case 2:
                    bundle.putInt("page_cell_type", mPageCellType.ordinal());
                    bundle.putInt("page_cell_title_type", mPageCellTitleType.ordinal());
                    if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                        // When a new-task mini app redirects away from its index page, the new
                        // page is marked as a redirect page, which shows its go-home button.
                        if (MiniAppConfigCenter.isIndexPath(mMiniAppType, appkey, getPath())) {
                            bundle.putBoolean("is_mini_app_redirect_page", true);
                        }
                        MiniAppPageManager.getInstance().openPageAsMiniAppRedirect(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    } else {
                        MiniAppPageManagerStand.getInstance().openPageAsMiniAppRedirect(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    }
                    break;
                case 3:
                    bundle.putInt("page_cell_type", PageCellType.RELAUNCH_PAG.ordinal());
                    bundle.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
                    if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                        MiniAppPageManager.getInstance().openPageAsMiniAppReLaunch(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    } else {
                        MiniAppPageManagerStand.getInstance().openPageAsMiniAppReLaunch(getActivity(), miniAppConfig, miniAppVersionType, bundle);
                    }
                    break;
                default:
            }
        } else {
            bundle.putBoolean("is_start_native_web", false);
            // Computed once, from the first page that opens another. Later pages receive it
            // through "web_stack_position" and keep it, so the whole chain shares one start index.
            mWebStackPosition = mWebStackPosition < 0 ? PageManager.getInstance().getActivityIndex((getActivity())) : mWebStackPosition;
            bundle.putInt("web_stack_position", mWebStackPosition);
            RouteProvider.getInstance().getService(JsBridgeService.class).openPage(getActivity(), bundle, JS_FOR_RESULT);
        }
    }

    /**
     * Sets an OK result carrying the JS. An opener that used JS_FOR_RESULT runs it in
     * onActivityResult.
     */
    @Override
    public void setJsResult(String js) {
        Intent intent = new Intent();
        intent.putExtra("js", js);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void goBack() {
        doBack();
    }

    @Override
    public void close() {
        doClose();
    }

    /**
     * Non-OTHER URL types, such as fast apps, go through doLoad again so the offline and version
     * logic runs. Plain web URLs just reload the stored URL.
     */
    @Override
    public void reLoad() {
        if (UrlType.typeOfUrl(url) != UrlType.OTHER) {
            doLoad();
        } else {
            doReload();
        }
    }

    /**
     * An "orient" query value replaces the stored orientation. Integer.parseInt throws
     * NumberFormatException for non-numeric text, and the JS callback is then not sent.
     */
    @Override
    public void jsCallBack(Message message, TypeStatus status) {
        LogUtils.d(JSON.toJSONString(message));
        if (message.getQueryMap() != null && message.getQueryMap().containsKey("orient")) {
            orientation = Integer.parseInt(message.getQueryMap().get("orient"));
        }
        BridgeUtil.jsCallBack(mWebView, message, status, message.isInvokeFromQuickJs());
    }


    /**
     * A start seen while the web view is flagged as failed only clears the flag, leaving the error
     * view and title alone. Any other start is forwarded to both listeners, hides the error view,
     * shows loading, and applies the fixed title when htmlTitle is not 1.
     */
    @Override
    public void onPageStarted(IMaiaWebView maiaWebView, String url) {
        LogUtils.d(url + "|" + mWebView.isError() + "|" + mWebView.isSuccess());
        if (mWebView.isError()) {
            mWebView.setError(false);
        } else {
            if (null != mCurrentPageProgressListener) {
                mCurrentPageProgressListener.onPageStarted(maiaWebView, url);
            }

            if (null != mPageProgressListener) {
                mPageProgressListener.onPageStarted(maiaWebView, url);
            }

            hidePageError();
            showLoading();
            if (htmlTitle != 1) {
                if (!TextUtils.isEmpty(strTitle)) {
                    setTitle(strTitle);
                }
            }
        }
    }

    /**
     * Records the failing URL and reports it on first load. Negative codes show the network error
     * for non-mini-app pages, and codes of 400 or more show the service error. For example, -2 on
     * a web page shows the network view and 404 shows the service view. Mini apps load tip page 1
     * instead of flagging the web view.
     */
    @Override
    public void onPageError(IMaiaWebView maiaWebView, int errorCode, String description, String pageUrl, String strResUrl) {
        if (pageUrl != null) {
            this.url = pageUrl;
        }
        LogUtils.e("errorCode = " + errorCode + " ; description = { " + description + " } , pageUrl = " + pageUrl + "resUrl = " + strResUrl);
        if (mIsFirstLoad) {
            WebkitSharp.maiaWKLoadFailed(appkey, pageUrl == null ? strResUrl : pageUrl, "error", errorCode, description + "| " + strResUrl);
        }

        if (errorCode < 0 && mWebkitType != WebkitType.MINI_APP) {
            showPageNetError(errorCode);
        } else if (errorCode >= 400) {
            showPageServiceError(errorCode);
        }
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(errorCode + "|" + description + "|" + pageUrl + "|" + strResUrl + "|" + webView.isError() + "|" + webView.isSuccess());
                if (mWebkitType == WebkitType.MINI_APP) {
                    webView.loadUrl(TIPS_PAGE_URL[1]);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseMiniAppActivity) {
                        BaseMiniAppActivity baseMiniAppActivity = (BaseMiniAppActivity) activity;
                        // The launch failure statistic is reported only for an entry page or an
                        // assigned-path launch. The activity's mMiniAppLaunched flag then blocks
                        // any further report.
                        if ((mPageCellType == PageCellType.ENTRY_PAG || mLaunchFromAssignPath) &&
                                !baseMiniAppActivity.mMiniAppLaunched) {
                            MiniAppStatistics.miniAppRunFail(appkey, MiniAppPageManager.getInstance().getMinAppStartFromSource().get(appkey), "appjson 为空", MiniAppStatistics.getMiniAppOldVersion(appkey), MiniAppStatistics.getMiniAppNowVersion(appkey));
                            baseMiniAppActivity.mMiniAppLaunched = true;
                        }
                    }
                } else {
                    webView.setError(true);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                LogUtils.d(errorCode + "|" + description + "|" + pageUrl + "|" + strResUrl + "|" + x5WebView.isError() + "|" + x5WebView.isSuccess());
                if (mWebkitType == WebkitType.MINI_APP) {
                    x5WebView.loadUrl(TIPS_PAGE_URL[1]);
                } else {
                    x5WebView.setError(true);
                }
            }

            @Override
            public void after(IMaiaWebView view) {

                if (null != mCurrentPageProgressListener) {
                    mCurrentPageProgressListener.onPageError(maiaWebView, errorCode, description, pageUrl, strResUrl);
                }

                if (null != mPageProgressListener) {
                    mPageProgressListener.onPageError(maiaWebView, errorCode, description, pageUrl, strResUrl);
                }
            }
        });
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppStatistics.miniAppWebkitRunFail(appkey, getWebType(), getStartSource(), url, errorCode + ":" + description);
        }
    }

    /**
     * Hides loading and applies the received title. A finished URL equal to a tip page marks the
     * web view as failed. Otherwise the new URL, visibility, success flag and an appkey taken from
     * that URL are stored. after() then forwards to the listeners, records first-page statistics,
     * and sends READY for mini apps or the onLoad JS once for web pages.
     */
    @Override
    public void onPageFinished(IMaiaWebView maiaWebView, String url) {
        hideLoading();
        setHtmlTitle(strReceivedTitle);
        if (titleBar != null) {
            titleBar.showCloseView(isCanGoBack());
        }
        //错误页面地址
        boolean urlError = false;
        for (String errorUrl : TIPS_PAGE_URL) {
            if (TextUtils.equals(url, errorUrl)) {
                urlError = true;
                break;
            }
        }
        if (urlError) {
            mWebView.setError(true);
            mWebView.setSuccess(false);
            if (mIsFirstLoad) {
                WebkitSharp.maiaWKLoadFailed(appkey, this.url, "404", 404, "页面不存在|" + url);
            }
        }

        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(url + "|" + webView.isError() + "|" + webView.isSuccess());
                if (!webView.isError()) {
                    JsBridgeFragment.this.url = url;
                    webView.setVisibility(View.VISIBLE);
                    webView.setSuccess(true);
                    String appkeyNew = BridgeUtil.getAppKeyFromUrl(url, "00000000000000000000000000000000");
                    webView.setAppKey(appkeyNew);
                    BridgeUtil.onRefreshHandlerData(webView, appkeyNew);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                LogUtils.d(url + "|" + x5WebView.isError() + "|" + x5WebView.isSuccess());
                if (!x5WebView.isError()) {
                    JsBridgeFragment.this.url = url;
                    x5WebView.setVisibility(View.VISIBLE);
                    x5WebView.setSuccess(true);
                    String appkeyNew = BridgeUtil.getAppKeyFromUrl(url, "00000000000000000000000000000000");
                    x5WebView.setAppKey(appkeyNew);
                    BridgeUtil.onRefreshHandlerData(x5WebView, appkeyNew);
                }
            }

            @Override
            public void after(IMaiaWebView view) {
                if (null != mCurrentPageProgressListener) {
                    mCurrentPageProgressListener.onPageFinished(maiaWebView, url);
                }

                if (null != mPageProgressListener) {
                    mPageProgressListener.onPageFinished(maiaWebView, url);
                }

                // startWriteEvent reads the error and success flags set above, so it must run
                // after the onDetect branch.
                if (isFirstPageLoad) {
                    isFirstPageLoad = false;
                    startWriteEvent(maiaWebView);
                }

                if (mWebkitType == WebkitType.MINI_APP) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseMiniAppActivity) {
                        if (MiniAppUtils.isCurrentPageSelected(JsBridgeFragment.this, mPageCellType, mMiniAppType)) {
                            ((BaseMiniAppActivity) activity).hidTipsView();
                        }
                    }
                    MiniAppPageLifeCycle.READY.requestMiniAppPageMethod(view);
                    MiniAppStatistics.miniAppWebkitRunSucc(appkey, getWebType(), getStartSource(), url);
                    mIsFirstLoad = false;
                    if (activity instanceof BaseMiniAppActivity) {
                        BaseMiniAppActivity baseMiniAppActivity = (BaseMiniAppActivity) activity;
                        if ((mPageCellType == PageCellType.ENTRY_PAG || mLaunchFromAssignPath) &&
                                !baseMiniAppActivity.mMiniAppLaunched) {
                            MiniAppStatistics.miniAppRunSuccess(appkey, MiniAppPageManager.getInstance().getMinAppStartFromSource().get(appkey), MiniAppStatistics.getMiniAppOldVersion(appkey), MiniAppStatistics.getMiniAppNowVersion(appkey));
                            baseMiniAppActivity.mMiniAppLaunched = true;
                        }
                    }
                } else {
                    if (mIsFirstLoad) {
                        BridgeUtil.requestJsMethod(view, BridgeUtil.getLifecycleOnLoadJs(), false);
                        mIsFirstLoad = false;
                    }
                }
            }
        });
    }

    /**
     * Forwards progress to both listeners. 100 hides the indicator and any other value shows it.
     */
    @Override
    public void onPageProgressChanged(IMaiaWebView maiaWebView, int newProgress) {
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.i(webView.isError() + "|" + webView.isSuccess());
                if (!webView.isError() && webView.isSuccess()) {
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                LogUtils.i(x5WebView.isError() + "|" + x5WebView.isSuccess());
                if (!x5WebView.isError() && x5WebView.isSuccess()) {
                }
            }

            @Override
            public void after(IMaiaWebView view) {
                if (null != mCurrentPageProgressListener) {
                    mCurrentPageProgressListener.onPageProgressChanged(maiaWebView, newProgress);
                }

                if (null != mPageProgressListener) {
                    mPageProgressListener.onPageProgressChanged(maiaWebView, newProgress);
                }

                if (newProgress == 100) {
                    hideIndicator();
                } else {
                    showIndicator();
                }
            }
        });
    }

    /**
     * Stores the title so onPageFinished can apply it again, then forwards it to both listeners.
     */
    @Override
    public void onReceivedTitle(IMaiaWebView view, String title) {
        this.strReceivedTitle = title;
        setHtmlTitle(title);
        if (null != mCurrentPageProgressListener) {
            mCurrentPageProgressListener.onReceivedTitle(view, title);
        }

        if (null != mPageProgressListener) {
            mPageProgressListener.onReceivedTitle(view, title);
        }
    }

    /**
     * Runs on the main thread and calls the named JS method with its parameter. It is delivered
     * only while this fragment is registered, so only a visible page receives it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void dealNormalEvent(JsCallbakNormalMessage msg) {
        LogUtils.d("(dealNormalEvent) Call Js Method: " + JSON.toJSONString(msg));
        BridgeUtil.callJS(mWebView, msg.getStrMethod(), msg.getStrParam());
    }

    /**
     * The sticky event is removed as soon as it is handled, so a page registering later does not
     * receive it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void dealStickyEvent(JsCallbakStickyMessage msg) {
        LogUtils.d("(dealStickyEvent) Call Js Method: " + JSON.toJSONString(msg));
        EventBus.getDefault().removeStickyEvent(msg);
        BridgeUtil.callJS(mWebView, msg.getStrMethod(), msg.getStrParam());
    }

    /**
     * Removes the sticky result and passes it to the concrete web view to handle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void resultStickyEvent(final ResultMessage msg) {
        LogUtils.d("requestCode = " + msg.getRequestCode() + " | resultCode = " + msg.getResultCode());
        EventBus.getDefault().removeStickyEvent(msg);
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.handlderResultMessage(msg);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.handlderResultMessage(msg);
            }
        });
    }

    /**
     * Removes the sticky page message and passes it to the concrete web view to handle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void resultStickyEvent(final PageMessage msg) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model != null) {
            File file = model.getFile();
            if (file != null) {
                file.exists();
            }
        }
        LogUtils.v(JSON.toJSONString(msg));
        EventBus.getDefault().removeStickyEvent(msg);
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.handlderPageMessage(msg);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.handlderPageMessage(msg);
            }
        });
    }

    /**
     * Runs the JS before removing the sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void dealStickyEvent(JsMessage msg) {
        LogUtils.d("(dealStickyEvent) Call Js Method: " + JSON.toJSONString(msg));
        BridgeUtil.callJS(mWebView, msg.getJs());
        EventBus.getDefault().removeStickyEvent(msg);
    }

    /**
     * Lets other components trigger back, close or reload on the visible page. Other FunType
     * values do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void dealEvent(FunType type) {
        switch (type) {
            case back:
                doBack();
                break;
            case close:
                doClose();
                break;
            case reload:
                doReload();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the JS as this activity's result and then closes, so the opening page runs it in
     * onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void dealEvent(JsMessageWhenPageFinish msg) {
        setJsResult(msg.getJs());
        doClose();
    }

    /**
     * Loads the URL with this page's headers. When the load must not keep history, the history is
     * cleared after a delay of 1000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void loadUrl(final LoadInfo info) {
        if (info != null) {
            getWebView().loadUrl(info.getUrl(), header);
            if (!info.isHasHistory()) {
                EventBusUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWebView().clearHistory();
                    }
                }, 1000L);
            }
        }
    }

    /**
     * The colors are resource ids, resolved with ContextCompat.getColor, and 0 skips a color. Each
     * of the four button slots loads a new image only when a drawable name is given. The status
     * bar mode is always applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void setTitleStyle(WebTitleStyle style) {
        LogUtils.i(JSON.toJSONString(style));
        if (style != null) {
            if (style.getTextColor() != 0) {
                titleBar.setTitleBarTextColor(ContextCompat.getColor(mActivity, style.getTextColor()));
            }

            if (style.getBarColor() != 0) {
                titleBar.setTitleBarBackgroundColor(ContextCompat.getColor(mActivity, style.getBarColor()));
            }

            if (customStatusBar) {
                if (style.getStatusBarColor() != 0) {
                    boolean result = StatusBarColor.setStatusBarColor(getActivity(), style.getStatusBarColor());
                    titleBar.setStatusBarTop(result);
                }
            }
            ActionBarButton firstLeftView = titleBar.getLeftFirstBtnView();
            if (null != firstLeftView) {
                if (StringUtils.isNotEmpty(style.getTitleFirstBtnDrawable())) {
                    firstLeftView.loadImage(style.getTitleFirstBtnDrawable());
                }
            }

            ActionBarButton secondLeftView = titleBar.getLeftSecondBtnView();
            if (null != secondLeftView) {
                if (StringUtils.isNotEmpty(style.getTitleSecondBtnDrawable())) {
                    secondLeftView.loadImage(style.getTitleSecondBtnDrawable());
                }
            }

            ActionBarButton firstRightView = titleBar.getRightFirstBtnView();
            if (null != firstRightView) {
                if (StringUtils.isNotEmpty(style.getTitleThirdBtnDrawable())) {
                    firstRightView.loadImage(style.getTitleThirdBtnDrawable());
                }
            }

            ActionBarButton secondRightView = titleBar.getRightSecondBtnView();
            if (null != secondRightView) {
                if (StringUtils.isNotEmpty(style.getTitleFourthBtnDrawable())) {
                    secondRightView.loadImage(style.getTitleFourthBtnDrawable());
                }
            }

            if (StringUtils.isNotEmpty(style.getTitleBarRightDrawable())) {
                String defaultDrawable = style.getTitleBarRightDrawable();
                if (StringUtils.isNotEmpty(defaultDrawable)) {
                    titleBar.setTitleRightDrawable(defaultDrawable);
                } else {
                    titleBar.setTitleRightDrawable("maia_webkit_title_right");
                }
            }
            setStatusBarMode(style.isStatusBarLightMode());
        }
    }

    /**
     * Applies new web settings to the concrete web view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void setWebSettings(WebSettings webSettings) {
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setWebSettings(webSettings);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.setWebSettings(webSettings);
            }
        });
    }

    /**
     * The buttons are ignored until the current page has finished successfully.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void setTitleButton(WebTitleButton... buttons) {
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                if (webView != null && webView.isSuccess()) {
                    titleBar.showButtons(buttons);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                if (x5WebView != null && x5WebView.isSuccess()) {
                    titleBar.showButtons(buttons);
                }
            }
        });
    }

    @Override
    public void setOptionItemModels(List<MoreOptionsItemModel> models) {
        this.optionItemModels = models;
    }

    /**
     * Records the path as selected for this page's cell type. The page's config is applied only
     * when this fragment is the selected page.
     */
    public void setSelectedPagePath(String path) {
        MiniAppConfigModel miniAppConfig = MiniAppUtils.getMiniAppConfigModel(this, mMiniAppType);
        if (miniAppConfig != null) {
            miniAppConfig.setSelectedPagePath(path, mPageCellType);
        }
        if (MiniAppUtils.isCurrentPageSelected(this, mPageCellType, mMiniAppType)) {
            MiniAppUtils.applyPageConfig(this, mMiniAppType);
        }
    }

    /**
     * 小程序 ---- onShow
     */
    public void onShow(String path) {
        MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebView);
        setSourcePath(path);
        MiniAppStatistics.miniAppPageStayBegin();
    }

    /**
     * 小程序 ---- onHide
     */
    public void onHide() {
        MiniAppPageLifeCycle.HIDE.requestMiniAppPageMethod(mWebView);
        MiniAppStatistics.miniAppPageStayEnd(appkey, getPath(), getSourcePath());
    }

    /**
     * Returns false when the web view has not been created yet.
     */
    private boolean isCanGoBack() {
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    /**
     * Shows the network error view with the code appended, for example "(-2)".
     */
    private void showPageNetError(int errorCode) {
        showPageError(mNetErrorView);
        TextView textView = mNetErrorView.findViewById(R.id.tv_webkit_error_txt);
        if (null != textView) {
            textView.setText("网络异常，请检查网络(" + errorCode + ")");
        }
    }

    /**
     * Shows the service error view with the code appended, for example "(404)".
     */
    private void showPageServiceError(int errorCode) {
        showPageError(mServiceErrorView);
        TextView textView = mServiceErrorView.findViewById(R.id.tv_webkit_error_txt);
        if (null != textView) {
            textView.setText("服务器加载异常(" + errorCode + ")");
        }
    }

    /**
     * Moves the given view out of any previous parent into the error container, replacing what it
     * held. It then hides the web view and shows the error container.
     */
    private void showPageError(View view) {
        WebViewUtils.removeSelfFromParent(view);
        WebViewUtils.removeAllChild(mPageErrorView);
        mPageErrorView.addView(view, mRooContainer.getLayoutParams());
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setVisibility(View.GONE);
                mPageErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.setVisibility(View.GONE);
                mPageErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears the web view's error flag and hides the error container.
     */
    private void hidePageError() {
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setError(false);
                mPageErrorView.setVisibility(View.GONE);
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                x5WebView.setError(false);
                mPageErrorView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Starts the load timer and the indicator. When page loading is enabled, the loading view is
     * re-added on top and the web view is made INVISIBLE, which keeps its layout.
     */
    private void showLoading() {
        LogUtils.i("showLoading");
        loadStartTime = System.currentTimeMillis();
        showIndicator();
        if ((null != mPageLoadingView) && showPageLoading) {
            WebViewUtils.removeSelfFromParent(mPageLoadingView);
            mWebViewContainer.addView(mPageLoadingView, mRooContainer.getLayoutParams());
            mPageLoadingView.setVisibility(View.VISIBLE);
        }

        if ((null != mPageErrorView)) {
            mPageErrorView.setVisibility(View.GONE);
        }
        MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView webView) {
                if ((null != mWebView) && (showPageLoading)) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView x5WebView) {
                if ((null != mWebView) && (showPageLoading)) {
                    x5WebView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reports the load time once and clears the timer. Hiding a visible loading view also turns
     * showPageLoading off, so later loads in this page skip the full-page loader. A failed web
     * view shows the error container, and a healthy one is made visible.
     */
    private void hideLoading() {
        LogUtils.i("showLoading");
        hideIndicator();
        if (loadStartTime > 0) {
            WebkitSharp.maiaWKLoadTime(appkey, url, System.currentTimeMillis() - loadStartTime);
            loadStartTime = 0;
        }
        if (null != mPageLoadingView) {
            if (mPageLoadingView.getVisibility() == View.VISIBLE) {
                mPageLoadingView.setVisibility(View.GONE);
                showPageLoading = false;
            }
        }

        if (null != mWebView) {

            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    if (webView.isError()) {
                        mPageErrorView.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDetect(BridgeX5WebView x5WebView) {
                    if (x5WebView.isError()) {
                        mPageErrorView.setVisibility(View.VISIBLE);
                    } else {
                        x5WebView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Clears FLAG_FULLSCREEN and shows the status bar view in the decor view. It does nothing when
     * the fragment is not added.
     */
    @Override
    public void showStatusBar() {
        if (!isAdded()) {
            return;
        }
        Window window = getActivity().getWindow();
        if (null != window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View statusBarView = window.getDecorView().findViewById(R.id.id_status_bar_content);
        if (null != statusBarView) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets FLAG_FULLSCREEN and hides the status bar view in the decor view. It does nothing when
     * the fragment is not added.
     */
    @Override
    public void hideStatusBar() {
        if (!isAdded()) {
            return;
        }
        Window window = getActivity().getWindow();
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View statusBarView = window.getDecorView().findViewById(R.id.id_status_bar_content);
        if (null != statusBarView) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * With the indicator disabled it only keeps the view hidden. Otherwise it is brought to front
     * and started on the main thread, because progress callbacks can arrive from other threads.
     */
    @Override
    public void showIndicator() {
        if (!showIndicator) {
            if (mIndicatorView != null) {
                mIndicatorView.setVisibility(View.GONE);
            }
            return;
        }
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("showIndicator");
                if (mIndicatorView != null) {
                    mIndicatorView.bringToFront();
                    mIndicatorView.setVisibility(View.VISIBLE);
                    mIndicatorView.start();
                }
            }
        });
    }

    /**
     * Posts the hide and completion to the main thread, or just keeps the indicator hidden when it
     * is disabled.
     */
    @Override
    public void hideIndicator() {
        if (!showIndicator) {
            if (mIndicatorView != null) {
                mIndicatorView.setVisibility(View.GONE);
            }
            return;
        }
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("hideIndicator");
                if (mIndicatorView != null) {
                    mIndicatorView.setVisibility(View.GONE);
                    mIndicatorView.complete();
                }
            }
        });

    }

    /**
     * While locked, doBack and doClose only send the lock-back JS to the page.
     */
    @Override
    public void lockBack(boolean isLock) {
        this.isLockBack = isLock;
    }

    /**
     * Read from "is_force_use_cache". When true, every doLoadFastApp call is handled by
     * isForceUseCache.
     */
    private boolean isForceUseCache;

    /**
     * Returns true whenever the flag is set, which ends doLoadFastApp early. It refreshes the
     * stored version for the current URL, then loads the bundled package when the local version is
     * below the package version, and loads the URL directly otherwise.
     */
    private boolean isForceUseCache(String url, FastAppBuildPackageInfo appBuildPackageInfo) {
        if (!isForceUseCache) {
            return false;
        }
        BridgeOffLineProvider.updateHtmlVersion(this.url);
        boolean isUpdate = false;
        if (appBuildPackageInfo != null) {
            int cacheVersion = StringUtils.str2Int(BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0)), 0);
            int assetVersion = BridgeUtil.isFastAppFileExists(url) ? cacheVersion : 0;
            if (assetVersion < appBuildPackageInfo.getVersionCode()) {
                isUpdate = true;
            }
        }
        if (isUpdate) {
            loadFastAppBuildPackage(url, appBuildPackageInfo);
        } else {
            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.loadUrl(url, header);
                }

                @Override
                public void onDetect(BridgeX5WebView x5WebView) {
                    x5WebView.loadUrl(url, header);
                }
            });
        }
        return true;
    }

    /**
     * 禁止或恢复网页滚动
     *
     * @param disableScroll 是否禁止滚动
     */
    public void setDisableScroll(boolean disableScroll) {
        if (null != mWebView) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.setDisableScroll(disableScroll);
                }

                @Override
                public void onDetect(BridgeX5WebView x5WebView) {
                    x5WebView.setDisableScroll(disableScroll);
                }
            });

        }
    }

    /**
     * Prefers a view from the configured factory, then the plain factory, then the built-in
     * layout. The configured factory receives how many pages back the first web page lies: -1 for
     * a native start, otherwise activity index minus start position minus 1. For example, 5 and 2
     * give 2. A configured loading view also turns page loading on.
     */
    private View createPageLoadingView() {
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback callBack = BundleHandlerContainer.getInstance().getCreateConfigLoadingViewCallback();
            if (null != callBack) {
                int backLastRealCount = mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1;
                view = callBack.onCreateView(mActivity, backLastRealCount);
                if (view != null) {
                    showPageLoading = true;
                }
            }
        } else {
            ICreateViewCallback callBack = BundleHandlerContainer.getInstance().getCreateLoadingViewCallback();
            if (null != callBack) {
                view = callBack.onCreateView(mActivity);
            }
        }

        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.maia_webkit_loading, null);
        } else {
            WebViewUtils.removeSelfFromParent(view);
        }

        return view;
    }

    /**
     * Builds the network error view, using the same factory order and back count as the loading
     * view.
     */
    private View createNetErrorView() {
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback callBack = BundleHandlerContainer.getInstance().getCreateConfigNetErrorViewCallback();
            if (null != callBack) {
                int backLastRealCount = mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1;
                view = callBack.onCreateView(mActivity, backLastRealCount);
            }
        } else {
            ICreateViewCallback callBack = BundleHandlerContainer.getInstance().getCreateNetErrorViewCallback();
            if (null != callBack) {
                view = callBack.onCreateView(mActivity);
            }
        }

        if (view == null) {
            view = WebViewUtils.createPageNetError(mActivity);
        } else {
            WebViewUtils.removeSelfFromParent(view);
        }

        return view;
    }

    /**
     * Builds the service error view, using the same factory order and back count as the loading
     * view.
     */
    private View createServiceErrorView() {
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback callBack = BundleHandlerContainer.getInstance().getCreateConfigServiceViewCallback();
            if (null != callBack) {
                int backLastRealCount = mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1;
                view = callBack.onCreateView(mActivity, backLastRealCount);
            }
        } else {
            ICreateViewCallback callBack = BundleHandlerContainer.getInstance().getCreateServiceErrorViewCallback();
            if (null != callBack) {
                view = callBack.onCreateView(mActivity);
            }
        }

        if (view == null) {
            view = WebViewUtils.createPageServiceError(mActivity);
        } else {
            WebViewUtils.removeSelfFromParent(view);
        }

        return view;
    }

    /**
     * Container that showPageError fills with whichever error view applies.
     */
    private ViewGroup createPageErrorView() {
        return (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.maia_webkit_error_page, null);
    }

    /**
     * Applies the status bar colors first and then the title bar mode.
     */
    private void initStatusBar() {
        initStatusBarMode();
        initTitleBar();
    }

    /**
     * The title bar is told whether the colored status bar was applied, so it can adjust its top.
     */
    private void initStatusBarMode() {
        if (customStatusBar) {
            boolean result = StatusBarColor.setStatusBarColor(getActivity(), statusBarColor);
            titleBar.setStatusBarTop(result);
            setStatusBarMode(statusBarLightMode);
        }
    }

    /**
     * Stores the new color and mode and applies them at once.
     */
    public void setStatusBar(int statusBarColor, boolean statusBarMode) {
        this.statusBarColor = statusBarColor;
        this.statusBarLightMode = statusBarMode;
        initStatusBarMode();
    }

    /**
     * Records the chosen mode in the shared container. The mode is ignored when customStatusBar is
     * false.
     */
    private void setStatusBarMode(boolean statusBarMode) {
        if (customStatusBar) {
            if (statusBarMode) {
                StatusBarColor.setLightMode(getActivity());
            } else {
                StatusBarColor.setDarkMode(getActivity());
            }

            BundleHandlerContainer.getInstance().setStatusBarLightMode(statusBarMode);
        }
    }

    /**
     * Modes 1 and 2 remove the top padding. Other modes pad the content by the title bar height so
     * the page starts below the bar.
     */
    private void initTitleBar() {
        switch (mode) {
            case 1:
                titleBar.hide();
                setContentPaddingTop(0);
                break;
            case 2:
                titleBar.show();
                setContentPaddingTop(0);
                break;
            default:
                titleBar.show();
                setContentFullScreen(false);
                break;
        }
    }

    private void initOrientation() {
        if (mWebkitType == WebkitType.DEFAULT) {
            /* 设置方向 */
            BridgeUtil.setRequestedOrientation(getActivity(), orientation);
        }
    }

    /**
     * Applies the color overrides held in the shared container. Zero values are skipped by
     * setTitle.
     */
    private void initTitlePageModel() {
        int titleTextColor = BundleHandlerContainer.getInstance().getTitleTextColor();
        int titleBarColor = BundleHandlerContainer.getInstance().getTitleBarColor();
        int statusBarColor = BundleHandlerContainer.getInstance().getStatusBarColor();
        boolean statusBarLightMode = BundleHandlerContainer.getInstance().isStatusBarLightMode();
        setTitle(statusBarColor, titleTextColor, titleBarColor, statusBarLightMode);
    }

    /**
     * false pads the content by the title bar height. true calls the no-argument version, which
     * sets the current padding again.
     */
    private void setContentFullScreen(boolean fullScreen) {
        LogUtils.i("setContentFullScreen|" + fullScreen);
        Resources resources = getResources();
        int titleHeight = resources.getDimensionPixelOffset(R.dimen.maia_base_title_bar_height);
        if (fullScreen) {
            setContentPaddingTop();
        } else {
            setContentPaddingTop(titleHeight);
        }
    }

    private void setContentPaddingTop(int paddingTop) {
        int left = mWebViewContainer.getPaddingLeft();
        int right = mWebViewContainer.getPaddingRight();
        int bottom = mWebViewContainer.getPaddingBottom();
        mWebViewContainer.setPadding(left, paddingTop, right, bottom);
    }

    private void setContentPaddingTop() {
        int left = mWebViewContainer.getPaddingLeft();
        int top = mWebViewContainer.getPaddingTop();
        int right = mWebViewContainer.getPaddingRight();
        int bottom = mWebViewContainer.getPaddingBottom();
        mWebViewContainer.setPadding(left, top, right, bottom);
    }

    /**
     * Shows the download progress view when enabled. It checks isAdded because download callbacks
     * may arrive after removal.
     */
    private void showFastAppDownloadProgressView() {
        if (!isAdded()) {
            return;
        }
        if (isShowProgressView) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void dismissFastAppDownloadProgressView() {
        if (!isAdded()) {
            return;
        }
        if (isShowProgressView) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the fast-app run result once. For a failed page the reason is chosen in order:
     * invalid URL, missing package file, then other.
     */
    private void startWriteEvent(IMaiaWebView maiaWebView) {
        BridgeLocalOfflineModel offlineModel = BridgeLocalOfflineModel.parse(url);
        if (offlineModel != null && offlineModel.getUrlType() == UrlType.FAST_APP) {
            if (maiaWebView.isError()) {
                if (!BridgeUtil.isValidFastAppUrl(url)) {
                    WebkitSharp.maiaFAppRunFail(appkey, "key", BridgeOffLineStatus.PARAM_APP_KEY_ERROR.getStatus(), BridgeOffLineStatus.PARAM_APP_KEY_ERROR.getMessage());
                } else if (!BridgeUtil.isFastAppFileExists(url)) {
                    WebkitSharp.maiaFAppRunFail(appkey, "zip", BridgeOffLineStatus.ZIP_NO_EXIST.getStatus(), BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                } else {
                    WebkitSharp.maiaFAppRunFail(appkey, "other", BridgeOffLineStatus.UNKNOWN_EXCEPTION.getStatus(), BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
                }
            } else if (maiaWebView.isSuccess()) {
                WebkitSharp.maiaFAppRunSuccess(appkey);
            }
        }
    }

    /**
     * The page's title is used only when htmlTitle is 1, and empty titles are skipped.
     */
    private void setHtmlTitle(String title) {
        if (htmlTitle == 1) {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
    }

    public String getPath() {
        return mPath;
    }


    public String getSourcePath() {
        return mPageFromSource;
    }

    public void setSourcePath(String sourcePath) {
        this.mPageFromSource = sourcePath;
    }

    public String getWebType() {
        return MiniAppStatistics.getWebType(url);
    }

    public String getUrl() {
        return url;
    }

    public String getAppkey() {
        return appkey;
    }

    /**
     * Source code checked in order: float window "2", mini app "4", titleBarType 1 "3", otherwise
     * "1".
     */
    public String getStartSource() {
        if (isFloatWindow) {
            return "2";
        } else {
            return mWebkitType == WebkitType.MINI_APP ? "4" : titleBarType == 1 ? "3" : "1";
        }
    }

    /**
     * Hides the soft keyboard, and returns quietly when the fragment has no context or view.
     */
    private void closeInputMethod() {
        if (getContext() == null || getView() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * path  页面路由
     */
    private String mPath;

    /**
     * query  跳转参数
     */
    private HashMap<String, String> mQuery;

    /**
     * mPageFrom From Source
     */
    private String mPageFromSource;

    /**
     * Passed to the web view through setExtra in onInflated, and forwarded to the next page by
     * jumpToWeb.
     */
    private String extra;


    // web error 监控
    private boolean webErrorMonitor;


    /**
     * Read from "is_input_show_audio" and passed to the chrome client's setInputPager.
     */
    private boolean mIsInputShowAudio = true;
}
