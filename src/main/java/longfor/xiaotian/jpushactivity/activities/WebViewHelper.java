/*
 * Opens web pages through the JS bridge service and sets up the bridge's app-wide configuration.
 * Each public start method turns its inputs into a url and a Bundle, then calls startMaiaWebview.
 * That method registers a per-page handler and page-finished clients on the shared service, then
 * opens the page with or without intent flags. registerGlobalJSBridgeConfig installs the handlers,
 * JavaScript interfaces, settings, chrome clients and error views used by every page, and the two
 * nested client classes forward page-finished events to the page's handler.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BridgeX5WebViewClient;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.handler.CustomHandler;
import longfor.xiaotian.jpushactivity.handler.HomeHandler;
import longfor.xiaotian.jpushactivity.handler.IHandler;
import longfor.xiaotian.jpushactivity.handler.ShareHandler;
import longfor.xiaotian.jpushactivity.jsinterface.HomeJSInterface;
import longfor.xiaotian.jpushactivity.jsinterface.WXPayJSInterface;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.LoginUserUtils;
import longfor.xiaotian.jpushactivity.tool.OpenFileWebChromeClient;
import longfor.xiaotian.jpushactivity.tool.OpenFileWebChromeClientX5;

public class WebViewHelper {
    private static final String TAG = "" + WebViewHelper.class.getSimpleName();
    private WebViewHelper() {
    }

    /**
     * The single instance is created lazily by the holder class on first call, and class
     * initialization makes that creation thread-safe.
     */
    public static WebViewHelper get() {
        return Holder.mInstance;
    }

    private static class Holder {
        private static final WebViewHelper mInstance = new WebViewHelper();
    }

    /**
     * url跳转
     */
    public void startJsBridgeWebView(Context packageContext, Bundle bundle) {
        // Requires a non-empty webUrl; an empty one is logged and nothing opens. Each page opened
        // here gets a fresh HomeHandler, and the bundle's showNav, open_flag, showLoading and
        // xiaotian_openUrl keys pass on to startMaiaWebview.
        String url = bundle.getString("webUrl");
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("url = null ");
            return;
        }
        LogUtils.d("url :" + url);
        startMaiaWebview(packageContext, new HomeHandler(), url, bundle);
    }

    /**
     * 首页打开
     */
    public void startHomeWebView(Context mContext) {
        Bundle bundle = new Bundle();
        // The home page always shows the loading view, and with showNav absent it opens with
        // webkit_mode 1.
        bundle.putBoolean("showLoading", true);
        String url = null;
        // A stored index url takes precedence over the default index page.
        String indexPage = LoginUserUtils.getIndexUrl();
        if (TextUtils.isEmpty(indexPage)) {
            url = APIConstantUtil.getIndexPage();
        } else {
            url = indexPage;
        }
        if (!TextUtils.isEmpty(Finals.HOME_OPEN_WEBVIEW_QUERY) && !LoginParser.get().isLogin()) {
            url = url + "?" + Finals.HOME_OPEN_WEBVIEW_QUERY;
            Finals.HOME_OPEN_WEBVIEW_URL = "";
            Finals.HOME_OPEN_WEBVIEW_SHOW_NAV = "";
            Finals.HOME_OPEN_WEBVIEW_QUERY = "";
        }

        LogUtils.d("url :" + url);
        startMaiaWebview(mContext, new HomeHandler(), url, bundle);
    }

    /**
     * 分享
     */
    public void startShareWebView(Context mContext, Bundle bundle) {
        String sharWebUrl = bundle.getString("webUrl");
        // showNav is forced on in the caller's own bundle, even when the url is empty and the
        // method returns.
        bundle.putBoolean("showNav", true);
        if (TextUtils.isEmpty(sharWebUrl)) {
            return;
        }
        // ShareHandler receives the same bundle, now carrying showNav true.
        startMaiaWebview(mContext, new ShareHandler(bundle), sharWebUrl, bundle);

    }

    /**
     * 打开原生页面
     */
    private void startMaiaWebview(Context packageContext, IHandler handler, String url, Bundle bundle) {
        // The handler's simple class name keys the single-entry map registered as the current page
        // handler, e.g. HomeHandler for home and link pages.
        String pageKey = handler.getClass().getSimpleName();
        Map interfaceMap = Collections.singletonMap(pageKey, handler);
        Bundle args = new Bundle();
        int webkitMode = 0;
        // A missing showNav counts as false, so webkit_mode defaults to 1.
        boolean showNav = bundle.getBoolean("showNav", false);
        if (!showNav) {
            //menu
            webkitMode = 1;
        } else {
            //nav
            webkitMode = 0;
        }
        args.putInt("webkit_mode", webkitMode);
        args.putInt("titleBarStyle", 2);
        args.putInt("titleBarStyleBg", R.drawable.stat_bar_color);
        args.putInt("statusBarColor", R.drawable.stat_bar_color);
        args.putBoolean("statusBarLightMode", false);

        if (!TextUtils.isEmpty(bundle.getString("xiaotian_openUrl", ""))) {
            args.putString("xiaotian_openUrl", bundle.getString("xiaotian_openUrl"));
        }
        // The progress indicator is on by default; when showLoading is set, registerLoadingView
        // runs after this and turns it off, so this order matters.
        args.putBoolean("show_indicator", true);
        if (bundle.getBoolean("showLoading", false)) {
            registerLoadingView(args);
        }
        args.putString("appkey", "YOUR_MAIA_APP_KEY");
        args.putString("url", url);
        // The handler map and both web view clients are set on the shared service before the page
        // opens, so the new page gets this call's handler.
        final JsBridgeService service = MaiaHelper.getJsBridgeService();
        service.registerCurrentPageHandler(interfaceMap);
        service.setBridgeWebViewClient(new CustomWebViewClient(handler));
        service.setBridgeX5WebViewClient(new CustomX5WebViewClient(handler));

        // An open_flag of 0 or absent uses openPage; any other value goes to openPageWithFlag, as
        // with the FLAG_ACTIVITY_NEW_TASK that ThirdLaunchActivity passes.
        int flag = bundle.getInt("open_flag", 0);
        if (flag != 0) {
            service.openPageWithFlag(packageContext, args, flag);
        } else {
            service.openPage(packageContext, args);
        }
    }

    /**
     * Sets up configuration shared by all bridge pages, while startMaiaWebview adds only the
     * per-page parts. Ten bridge method names share one CustomHandler, and JavaScript sees
     * HomeJSInterface as android and WXPayJSInterface as common. Text zoom is fixed at 100%, and
     * file-chooser chrome clients are set for both the system and X5 web views.
     */
    public void registerGlobalJSBridgeConfig() {
        registerErrorView();
        JsBridgeService service = MaiaHelper.getJsBridgeService();
        Map handlers = new HashMap<>();
        CustomHandler customHandler = new CustomHandler();
        handlers.put("openUrl", customHandler);
        handlers.put("openCamera", customHandler);
        handlers.put("openPhotoLibrary", customHandler);
        handlers.put("saveImage", customHandler);
        handlers.put("saveBase64Image", customHandler);
        handlers.put("callQr", customHandler);
        handlers.put("getInfo", customHandler);
        handlers.put("onShare", customHandler);
        handlers.put("IDCardCamera", customHandler);
        handlers.put("networkStatus", customHandler);

        service.registerHandler(handlers);

        HomeJSInterface homeInterface = new HomeJSInterface();
        service.addGlobalJsInterface(homeInterface, "android");

        WXPayJSInterface commonJSInterface = new WXPayJSInterface();
        service.addGlobalJsInterface(commonJSInterface, "common");

        WebSettings webSettings = new WebSettings();
        webSettings.setTextZoom(100);
        service.registerWebSettings(webSettings);

        OpenFileWebChromeClient bridgeWebChromeClient = new OpenFileWebChromeClient();
        OpenFileWebChromeClientX5 bridgeX5WebChromeClient = new OpenFileWebChromeClientX5();
        service.setBridgeWebChromeClient(bridgeWebChromeClient);
        service.setBridgeX5WebChromeClient(bridgeX5WebChromeClient);
    }

    /**
     * Runs the bridge client's own onPageFinished first, then tells the page's handler which url
     * finished loading; it serves X5 web views, while CustomWebViewClient covers the system
     * WebView.
     */
    public class CustomX5WebViewClient extends BridgeX5WebViewClient {

        private IHandler Handler;

        public CustomX5WebViewClient(IHandler handler) {
            Handler = handler;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Handler.onPageFinished(url);
        }
    }

    /**
     * Registers an inflated webkit_loading layout as the bridge's loading view and flags the entry
     * page to show it in place of the progress bar.
     */
    private void registerLoadingView(Bundle args){
        MaiaHelper.getJsBridgeService().registerLoadingView(new ICreateViewCallback() {
            @Override
            public View onCreateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.webkit_loading, null);

            }
        });

        args.putBoolean("show_entry_page_loading", true);
        args.putBoolean("show_indicator", false);//页面加载进度条

    }
    /**
     * Network and service errors both show the webkit_error_page layout, and its reload view calls
     * FunType.reload on the bridge service. Each callback inflates a new view on every call.
     */
    private void registerErrorView() {
        final JsBridgeService jsBridgeService = MaiaHelper.getJsBridgeService();
        jsBridgeService.registerNetErrorView(new ICreateViewCallback() {
            @Override
            public View onCreateView(Context context) {
                View errorView = LayoutInflater.from(context).inflate(R.layout.webkit_error_page, null);
                errorView.findViewById(R.id.tv_webkit_reload).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reload click is wrapped in NBS enter/exit instrumentation.
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            jsBridgeService.call(FunType.reload);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                return errorView;
            }
        });

        jsBridgeService.registerServiceErrorView(new ICreateViewCallback() {
            @Override
            public View onCreateView(Context context) {
                View errorView = LayoutInflater.from(context).inflate(R.layout.webkit_error_page, null);
                errorView.findViewById(R.id.tv_webkit_reload).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            jsBridgeService.call(FunType.reload);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                return errorView;
            }
        });
    }

    /**
     * Does the same forwarding as CustomX5WebViewClient, for the system android.webkit.WebView.
     */
    public class CustomWebViewClient extends BridgeWebViewClient {

        private IHandler Handler;

        public CustomWebViewClient(IHandler handler) {
            Handler = handler;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            Handler.onPageFinished(url);
        }
    }
}
