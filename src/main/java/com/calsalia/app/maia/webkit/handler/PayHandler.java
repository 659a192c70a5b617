/*
 * Routes bridge messages whose path is "/payauth" to a payment-authorization dialog from the
 * routed PayAuthService, then answers the page's callback with a status code. handler checks the
 * message, its query map, the still-referenced web view and that view's hosting FragmentActivity
 * in turn. openPayAuthDialog then checks tradeNo, token and systype before it opens the dialog.
 * Replies go through BridgeUtil.requestJsMethod to the callback name from the query map: 0 on
 * success, 1002 for missing parameters, 1003 for a load failure, 1004 for a commit failure and
 * 1000 for cancel.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.PayAuthService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "pay";
    private static final String PAYAUTH = "/payauth";
    /**
     * Held weakly so the handler does not keep the web view alive. Each reply reads it again, so a
     * reply sent after the view is collected gets null as its target.
     */
    private WeakReference<IMaiaWebView> webViewReference;
    private Message mMessage;

    public PayHandler(IMaiaWebView webView) {
        webViewReference = new WeakReference<>(webView);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Stored before validation. Pay callbacks take the QuickJS flag from this field when the
        // dialog is opened, so each replies with the flag of the message that opened it.
        mMessage = message;
        HashMap<String, String> map = message.getQueryMap();
        if (map == null) {
            return false;
        }
        IMaiaWebView iMaiaWebView = webViewReference.get();
        if (iMaiaWebView == null) {
            return false;
        }
        FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }
        // Returns true only for "/payauth". Any other path returns false, even though mMessage has
        // already been replaced.
        switch (message.getPath()) {
            case PAYAUTH:
                openPayAuthDialog(activity, map);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns with no reply when no PayAuthService is registered, so the page's callback is not
     * called in that case.
     */
    private void openPayAuthDialog(FragmentActivity activity, Map<String, String> queryMap) {
        PayAuthService service = RouteProvider.getInstance().getService(PayAuthService.class);
        if (service == null) {
            return;
        }
        String tradeNo = queryMap.get("tradeNo");
        String token = queryMap.get("token");
        String systype = queryMap.get("systype");
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // give the 1002 reply, and the dialog is not opened.
        if (TextUtils.isEmpty(tradeNo) || TextUtils.isEmpty(token) || TextUtils.isEmpty(systype)) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1002, "参数不能为空", mMessage.isInvokeFromQuickJs());
            return;
        }
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        service.openPayAuthDialog(tradeNo, token, systype, new PayAuthService.PayAuthCallBack() {
            @Override
            public void success(String data) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", data);
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        map, ResourceStatus.Common.SUCCESS.status(),
                        ResourceStatus.Common.SUCCESS.message(), invokeFromQuickJs);
            }

            @Override
            public void loadFailed(String code, String message) {
                // The service's code argument is not forwarded. The page sees only the fixed 1003,
                // or 1004 below, together with the service's message text.
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1003, message, invokeFromQuickJs);
            }

            @Override
            public void commitFailed(String code, String message) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1004, message, invokeFromQuickJs);
            }

            @Override
            public void cancel() {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, "取消", invokeFromQuickJs);
            }
        });
    }
}
