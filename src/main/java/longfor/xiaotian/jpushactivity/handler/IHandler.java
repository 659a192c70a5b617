/*
 * Base class for bridge handlers that ties each instance to one activity and its web view. The
 * first lifecycle call to arrive records its activity and web view. After that, onRegister,
 * onStart, onStop and onUnRegister reach their subclass hooks only when they come from that same
 * activity, and onUnRegister clears the binding so a later call can bind again. onResult is passed
 * on only while the bound activity is the one PageManager reports as current. The protected web
 * helpers handle both web view types through MaiaWebViewProvider and do nothing while unbound.
 */
package longfor.xiaotian.jpushactivity.handler;

import android.app.Activity;
import android.content.Intent;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.IResultBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.common.PageManager;

import java.util.Map;

import longfor.xiaotian.jpushactivity.tool.LogUtils;

public abstract class IHandler implements IResultBridgehandler {

    protected Activity act;
    protected IMaiaWebView iMaiaWebView;

    @Override
    public boolean handler(Message message) {
        // By default every message is reported as not handled.
        return false;
    }

    @Override
    public final void onRegister(Activity act, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(act, iMaiaWebView, "onRegister")) {
            return;
        }
        onIRegister(act, iMaiaWebView);
    }

    public void onIRegister(Activity act, IMaiaWebView iMaiaWebView) {
    }

    @Override
    public final void onStart(Activity act, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(act, iMaiaWebView, "onStart")) {
            return;
        }
        onIStart(act, iMaiaWebView);
    }

    public void onIStart(Activity act, IMaiaWebView iMaiaWebView) {
    }

    @Override
    public final void onStop(Activity act, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(act, iMaiaWebView, "onStop")) {
            return;
        }
        onIStop(act, iMaiaWebView);
    }


    public void onIStop(Activity act, IMaiaWebView iMaiaWebView) {
    }

    @Override
    public final void onUnRegister(Activity act, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(act, iMaiaWebView, "onUnRegister")) {
            return;
        }
        onIUnRegister(act, iMaiaWebView);
        // Cleared after the subclass hook runs, so onIUnRegister still sees the bound activity and
        // web view.
        this.act = null;
        this.iMaiaWebView = null;
    }

    public void onIUnRegister(Activity act, IMaiaWebView iMaiaWebView) {

    }

    @Override
    public final void onResult(ResultMessage message) {
        LogUtils.d("onResult|" + message.getRequestCode() + "|" + message.getData());
        // Uses the top-activity test, not the binding test, so a result is dropped while another
        // page is in front and also before any lifecycle call has bound act.
        if (!isTopActivity("onResult")) {
            return;
        }
        onIResult(message);
    }

    public void onIResult(ResultMessage message) {
    }

    private boolean isCurrentActivity(Activity act, IMaiaWebView iMaiaWebView, String method) {
        // The first caller wins: whichever hook runs first, not necessarily onRegister, fixes the
        // activity.
        if (this.act == null) {
            this.act = act;
            this.iMaiaWebView = iMaiaWebView;
            LogUtils.d(act + " web：" + iMaiaWebView + " " + ("initActivity method:" + method));
            return true;
        } else {
            LogUtils.d(act + " web：" + iMaiaWebView + " " + ("method:" + method + " isCurrent :" + this.act.equals(act) + " this：" + this));
            // Only the activity is compared, using equals, so a different web view in the same
            // activity still passes.
            return this.act.equals(act);
        }
    }

    protected boolean isTopActivity(String method) {
        LogUtils.d(act + " web：" + iMaiaWebView + " " + ("method:" + method));
        if (act != null) {
            // Returns false when no page is tracked or when another activity is current.
            Activity topActivity = PageManager.getInstance().current();
            LogUtils.d(act + " web：" + iMaiaWebView + " " + ("method:" + method + " isCurrent :" + act.equals(topActivity) + "：topActivity：" + topActivity));
            if (topActivity != null) {
                return topActivity.equals(act);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected void clearHistory() {
        if (this.act != null && this.iMaiaWebView != null) {
            // Each adapter overload handles one of the two web view types with the same call.
            MaiaWebViewProvider.getInstance().detect(this.iMaiaWebView,
                    new MaiaWebViewProvider.DetectInterceptAdapter() {
                        @Override
                        public void onDetect(BridgeWebView webView) {
                            webView.clearHistory();
                        }

                        @Override
                        public void onDetect(BridgeX5WebView webView) {
                            webView.clearHistory();
                        }
                    });
        }
    }

    /**
     * extraHeaders is passed unchanged to whichever web view type is bound.
     */
    protected void loadUrl(final String url, final Map extraHeaders) {
        if (this.act != null && this.iMaiaWebView != null) {
            MaiaWebViewProvider.getInstance().detect(this.iMaiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.loadUrl(url, extraHeaders);
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.loadUrl(url, extraHeaders);
                }
            });
        }
    }

    protected void reload() {
        if (this.act != null && this.iMaiaWebView != null) {
            MaiaWebViewProvider.getInstance().detect(this.iMaiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.reload();
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.reload();
                }
            });
        }
    }

    protected void startActivity(Intent intent) {
        if (this.act != null) {
            // Does nothing while unbound, so calls made after onUnRegister are dropped.
            act.startActivity(intent);
        }
    }

    protected void startService(Intent intent) {
        if (this.act != null) {
            // Does nothing while unbound, so calls made after onUnRegister are dropped.
            act.startService(intent);
        }
    }


    /**
     * Subclasses decide what a finished page triggers.
     */
    public abstract void onPageFinished(String url);
}
