/*
 * Base for bridge handlers that binds to the first activity and web view reporting a lifecycle
 * event. Later events go to the subclass hooks only when they come from that same activity.
 * onUnRegister runs the hook, then drops the binding so another activity can bind. Activity
 * results are forwarded only while the bound activity is the top activity. Web-view helpers
 * dispatch through MaiaWebViewProvider to either bridge web view type and do nothing while
 * unbound.
 */
package longfor.xiaotian.jpushactivity.activities.handler;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.IResultBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;

import java.util.Map;

import longfor.xiaotian.jpushactivity.tool.LogUtils;

public abstract class IHandler implements IResultBridgehandler {
    protected Activity act;
    protected IMaiaWebView iMaiaWebView;
    public abstract void onPageFinished(String url);

    @Override
    public final void onRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(activity, iMaiaWebView, "onRegister"))
            return;
        onIRegister(activity, iMaiaWebView);
    }

    @Override
    public final void onStart(Activity activity, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(activity, iMaiaWebView, "onStart"))
            return;
        onIStart(activity, iMaiaWebView);
    }

    @Override
    public final void onStop(Activity activity, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(activity, iMaiaWebView, "onStop"))
            return;
        onIStop(activity, iMaiaWebView);
    }

    @Override
    public final void onUnRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        if (!isCurrentActivity(activity, iMaiaWebView, "onUnRegister"))
            return;
        // The hook runs before the fields are cleared, so onIUnRegister can still use act and
        // iMaiaWebView.
        onIUnRegister(activity, iMaiaWebView);
        act = null;
        this.iMaiaWebView = null;
    }


    @Override
    public final void onResult(ResultMessage message) {
        LogUtils.d("onResult|" + message.getRequestCode() + "|" + message.getData());
        if (!isTopActivity("onResult")) {
            return;
        }
        onIResult(message);
    }

    /**
     * Binding happens on whichever event arrives first while unbound, and that event passes.
     * Afterwards only the same activity passes. For example, once activity A is bound, an onStart
     * from activity B returns false and is ignored until A unregisters.
     */
    private boolean isCurrentActivity(Activity activity, IMaiaWebView iMaiaWebView, String method) {
        if (act == null) {
            this.act = activity;
            this.iMaiaWebView = iMaiaWebView;
            LogUtils.d(activity + " web：" + iMaiaWebView + " initActivity method:" + method);
            return true;
        }
        LogUtils.d(activity + " web：" + iMaiaWebView + " method:" + method + " isCurrent :" + (act.equals(activity)) + " this：" + this);
        return act.equals(activity);
    }

    /**
     * Returns false when unbound or when no top activity is known; otherwise it reports whether
     * the bound activity is currently on top.
     */
    protected boolean isTopActivity(String method) {
        LogUtils.d(act + " web：" + iMaiaWebView + " method:" + method);
        if (act != null) {
            final Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
            LogUtils.d(act + " web：" + iMaiaWebView + " method:" + method + " isCurrent :" + (act.equals(topActivity)));
            if (topActivity != null) {
                return topActivity.equals(act);
            }

        }
        return false;
    }


    public void onIRegister(Activity activity, IMaiaWebView iMaiaWebView) {
    }

    public void onIStart(Activity activity, IMaiaWebView iMaiaWebView) {
    }


    public void onIStop(Activity activity, IMaiaWebView iMaiaWebView) {
    }

    public void onIUnRegister(Activity activity, IMaiaWebView iMaiaWebView) {
    }

    public void onIResult(ResultMessage message) {
    }

    public void setRightSecondImageView(ImageView rightSecondImageView) {
    }

    @Override
    public void handler(Message message) {

    }

    /**
     * Both detect overloads are supplied, so the history is cleared whichever of the two bridge
     * web view types backs iMaiaWebView.
     */
    protected void clearHistory() {
        if (act == null || iMaiaWebView == null) {
            return;
        }
        MaiaWebViewProvider.getInstance().detect(iMaiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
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

    /**
     * Silently skipped while unbound. The raw Map of headers is handed unchanged to the web view's
     * loadUrl.
     */
    protected void loadUrl(final String url, final Map extraHeaders) {
        if (act == null || iMaiaWebView == null) {
            return;
        }
        MaiaWebViewProvider.getInstance().detect(iMaiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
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

    protected void reload() {
        if (act == null || iMaiaWebView == null) {
            return;
        }
        MaiaWebViewProvider.getInstance().detect(iMaiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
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

    /**
     * Intents are dropped without error when no activity is bound.
     */
    protected void startActivity(Intent intent) {
        if (act != null) {
            act.startActivity(intent);
        }
    }

    protected void startService(Intent intent) {
        if (act != null) {
            act.startService(intent);
        }
    }
}
