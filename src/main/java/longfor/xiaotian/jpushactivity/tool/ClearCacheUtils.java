/*
 * Resets a WebView by removing all cookies and syncing the cookie store, detaching its chrome and
 * page clients, turning JavaScript off and clearing its cache.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import longfor.xiaotian.jpushactivity.common.App;

public class ClearCacheUtils {

    //清除缓存
    public static void ClearCache(WebView webView) {
        // createInstance must run before CookieSyncManager.getInstance below, which throws
        // IllegalStateException if no instance exists.
        CookieSyncManager.createInstance(App.getInstance());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.setWebChromeClient(null);
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(null);
        } else {
            NBSWebLoadInstrument.setWebViewClient((WebView) webView,null);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        // Passing true also deletes disk-cached files, not only the in-memory cache.
        webView.clearCache(true);
    }
}
