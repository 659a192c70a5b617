/*
 * Handles the "wechat" bridge namespace, whose only path, /invoice, opens an invoice chooser
 * through WechatkitService. handler() stores the message in mMessage before calling
 * openWXInvoicePage, which reads the QuickJS flag from it, so that order must hold. Failures to
 * open the page answer the "callback" key, while chosen invoices answer the separate
 * "selectCallback" key.
 */
package com.calsalia.app.maia.webkit.handler;

import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.WechatkitCardItemInfo;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WechatHandler implements IBridgehandler {

    /**
     * 微信卡券公众号处理
     * 拉取微信发票
     */
    public static final String HANDLER_NAME = "wechat";
    private static final String INVOICE = "/invoice";

    /**
     * Held weakly; handler() returns false once the view is collected.
     */
    private WeakReference<IMaiaWebView> mSoftReference;
    /**
     * Set by every handler() call and read by openWXInvoicePage; a later message replaces it.
     */
    private Message mMessage;

    public WechatHandler(IMaiaWebView webview) {
        mSoftReference = new WeakReference<>(webview);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }

        mMessage = message;
        final IMaiaWebView maiaWebView = mSoftReference.get();
        if (maiaWebView == null) {
            return false;
        }

        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        // Any path other than /invoice returns false.
        switch (mMessage.getPath()) {
            case INVOICE:
                openWXInvoicePage(maiaWebView, mMessage.getQueryMap());
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * 打开微信发票选择页面
     */
    private void openWXInvoicePage(final IMaiaWebView maiaWebView, final Map<String, String> queryMap) {
        WechatkitService service = RouteProvider.getInstance().getService(WechatkitService.class);
        // Captured now, so the later callbacks use this message's flag even if mMessage is
        // replaced.
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        // A missing service is only logged, and JavaScript gets no reply.
        if (service == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.wechatkit:maia-wechatkit: ${xxx}\" in your build.gradle");
        } else {
            // The callback is registered before the request is sent, so it is in place when the
            // result arrives.
            service.setChooseInvoiceCallback(new WechatkitService.ChooseInvoiceCallback() {

                @Override
                public void onOpenPageSuccess() {
                }

                @Override
                public void onOpenPageFail(int code, String errorDescription) {
                    // The code is echoed back and its text is looked up in WechatStatus; e.g. 1000
                    // gives the not-installed text, and an unlisted code gives the unknown-error
                    // text.
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, code, WechatStatus.typeOfValue(code).message(), invokeFromQuickJs);
                }

                @Override
                public void onWXInvoiceSelected(List<WechatkitCardItemInfo> cardItemList) {
                    // Each card becomes a map with cardId, encryptCode and appID, and the list is
                    // sent under "data" with code 0.
                    List<Map<String, Object>> cardList = new ArrayList<>();
                    for (WechatkitCardItemInfo card : cardItemList) {
                        Map<String, Object> cardMap = new HashMap<>();
                        cardMap.put("cardId", card.getCardId());
                        cardMap.put("encryptCode", card.getEncryptCode());
                        cardMap.put("appID", card.getAppId());
                        cardList.add(cardMap);
                    }

                    Map<String, Object> map = new HashMap<>();
                    map.put("data", cardList);

                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("selectCallback"), map, 0, "成功", invokeFromQuickJs);
                }
            });
            // shopId and cardId are passed through without checks and may be null.
            service.sendChooseInvoiceReq(WechatkitInvoiceReq.build(queryMap.get("shopId"), queryMap.get("cardId")));
        }
    }

}
