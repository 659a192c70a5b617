/*
 * Routes web-page bridge requests to native actions by the message host: the "handler" query value
 * is read, logged, and passed with the bound activity and web view to the matching WebViewUtils
 * call. The activity and web view come from onRegister or onStart, whichever ran last. Unmatched
 * hosts, results, stop and unregister events are all ignored.
 */
package longfor.xiaotian.jpushactivity.activities.handler;

import android.app.Activity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.IResultBridgehandler;
import com.calsalia.app.maia.webkit.Message;

import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.WebViewUtils;

public class CustomHandler implements IResultBridgehandler {
    protected Activity act;
    protected IMaiaWebView iMaiaWebView;
    /**
     * Static, so every CustomHandler instance shares it and each incoming message overwrites the
     * value left by the one before.
     */
    public static String handlerStr;

    public CustomHandler() {
    }


    @Override
    public void handler(Message message) {
        String host = message.getHost();
        // Becomes null when the query has no "handler" key; that null is still forwarded to the
        // chosen WebViewUtils method.
        handlerStr = (String) message.getQueryMap().get("handler");
        LogUtils.d("host:" + host + "  handler:" + handlerStr);
        // Hosts are compared exactly and case-sensitively; a host such as "OpenUrl" falls through
        // every branch and nothing happens.
        if ("openUrl".equals(host)) {
            WebViewUtils.getUrl(act, iMaiaWebView, handlerStr);
        } else if ("openCamera".equals(host)) {
            WebViewUtils.openCamera(act, iMaiaWebView, handlerStr);
        } else if ("openPhotoLibrary".equals(host)) {
            WebViewUtils.chosePic(act, iMaiaWebView, handlerStr);
        } else if ("saveImage".equals(host)) {
            WebViewUtils.saveImage(act, iMaiaWebView, handlerStr);
        } else if ("saveBase64Image".equals(host)) {
            WebViewUtils.saveImageBase64(act, iMaiaWebView, handlerStr);
        } else if ("callQr".equals(host)) {
            WebViewUtils.callQrCode(act, iMaiaWebView, handlerStr);
        } else if ("getInfo".equals(host)) {
            WebViewUtils.getUserInfo(act, iMaiaWebView, handlerStr);
        } else if ("onShare".equals(host)) {
            WebViewUtils.share(act, iMaiaWebView, handlerStr);
        }
    }

    @Override
    public void onResult(ResultMessage message) {

    }

    @Override
    public void onRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        act = activity;
        this.iMaiaWebView = iMaiaWebView;
    }

    /**
     * Rebinds on every start, so a start from another activity replaces the pair stored at
     * registration.
     */
    @Override
    public void onStart(Activity activity, IMaiaWebView iMaiaWebView) {
        act = activity;
        this.iMaiaWebView = iMaiaWebView;
        LogUtils.d("CustomHandler onStart");

    }

    @Override
    public void onStop(Activity activity, IMaiaWebView iMaiaWebView) {
    }

    @Override
    public void onUnRegister(Activity activity, IMaiaWebView iMaiaWebView) {
    }


}
