/*
 * Forwards NFC requests from a web page to the app's NFC service and answers the page through the
 * JavaScript function named in the request's "callback" query parameter. handler() dispatches on
 * the message path: read and write start asynchronous service operations whose callbacks send the
 * reply later, while disable stops both operations and replies at once. Each reply carries a
 * status code and message from NFCStatus, so the numeric error codes the service reports are
 * translated into that table here. The web view is held weakly and resolved once per message. It
 * is then captured by the callbacks, which reply into that same view.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Returns true only for the three known paths once a live web view and non-empty query map exist,
 * and false otherwise; true means the request was dispatched, not that the NFC operation
 * succeeded.
 */
public class NFCHandler implements IBridgehandler {

    /**
     * handler name
     */
    public static final String HANDLER_NAME = "nfc";

    /**
     * weak reference to the web view
     */
    private WeakReference<IMaiaWebView> webViewReference;
    /**
     * Compared exactly against message.getPath(), so any other spelling, such as a trailing slash,
     * reaches the default branch and returns false.
     */
    private static final String READ = "/read";
    private static final String WRITE = "/write";
    private static final String DISABLE = "/disable";

    /**
     * Stored weakly, so once the view has been collected handler() returns false instead of
     * replying into it.
     */
    public NFCHandler(IMaiaWebView maiaWebView) {
        this.webViewReference = new WeakReference<>(maiaWebView);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null)
            return false;

        // The query map is checked before the path, so even /disable, which reads only "callback",
        // must carry at least one query parameter or the message is treated as unhandled.
        Map<String, String> map = message.getQueryMap();
        if (map == null || map.isEmpty()) {
            return false;
        }

        if (this.webViewReference == null) {
            return false;
        }
        // Resolved to a strong reference here; the anonymous callbacks below capture it, together
        // with map and message, for their later replies.
        IMaiaWebView IMaiaWebView = webViewReference.get();
        if (IMaiaWebView == null) {
            return false;
        }

        // A String switch throws NullPointerException if getPath() returns null.
        switch (message.getPath()) {
            case READ:
                NFCService service = getService();
                service.startNfcRead(new MaiaNfcReadCallback() {
                    @Override
                    public void onRead(NfcBean data) {
                        // Only non-null fields are added, so a card with no identifier yields a
                        // data object without that key; content and identifier are URL-encoded,
                        // while cardNo is passed as is. The reply has the shape {"data":
                        // {"cardNo": ..., "content": ..., "identifier": ...}} with status 0.
                        Map<String, String> statusMap = new HashMap<>();
                        if (data.CardNo != null) {
                            statusMap.put("cardNo", data.CardNo);
                        }
                        if (data.Info != null) {
                            statusMap.put("content", EncodeUtils.urlEncode(data.Info));
                        }
                        if (data.Identifier != null) {
                            statusMap.put("identifier", EncodeUtils.urlEncode(data.Identifier));
                        }

                        Map<String, Object> objectMap = new HashMap<>();
                        objectMap.put("data", statusMap);
                        BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), objectMap, NFCStatus.SUCCESS.status(),  NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Service error codes map to page statuses as follows: 2 to READ_FAIL, 3
                        // to NO_SUPPORT, 4 to NO_OPEN and 6 to PERMISSION_DENIED. Every other
                        // code, including 5, becomes UNKOWN_ERROR (-1); for example, errorCode 5
                        // on a read reaches the page as status -1. The service's msg text is never
                        // forwarded.
                        if( errorCode == 2){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.READ_FAIL.status(),  NFCStatus.READ_FAIL.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 3){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.NO_SUPPORT.status(),  NFCStatus.NO_SUPPORT.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 4){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.NO_OPEN.status(),  NFCStatus.NO_OPEN.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 6){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.PERMISSION_DENIED.status(),  NFCStatus.PERMISSION_DENIED.message(), message.isInvokeFromQuickJs());
                        } else {
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.UNKOWN_ERROR.status(),  NFCStatus.UNKOWN_ERROR.message(), message.isInvokeFromQuickJs());
                        }
                    }
                });
                break;
            case WRITE:
                String identifier = map.get("identifier");
                String content = map.get("content");

                // Rejected only when both are empty; for example, content "abc" with no identifier
                // goes on to the service. The rejection reports PARAM_CONTENT (1001) with no data.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(identifier)) {
                    BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.PARAM_CONTENT.status(), NFCStatus.PARAM_CONTENT.message(), message.isInvokeFromQuickJs());
                    break;
                }

                NFCService nfcService = getService();
                // NfcBean.build takes content first and identifier second; either may be null
                // here.
                nfcService.startNfcWrite(NfcBean.build(content, identifier), new MaiaNfcWriteCallback() {
                    @Override
                    public void onSuccess() {
                        BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.SUCCESS.status(),  NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Same mapping as for reads, except that 2 becomes WRITE_FAIL and code 5
                        // is recognised as WRITE_DATA_NULL (1005).
                        if(errorCode == 2){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.WRITE_FAIL.status(),  NFCStatus.WRITE_FAIL.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 3){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.NO_SUPPORT.status(),  NFCStatus.NO_SUPPORT.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode==4){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.NO_OPEN.status(),  NFCStatus.NO_OPEN.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 5){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.WRITE_DATA_NULL.status(),  NFCStatus.WRITE_DATA_NULL.message(), message.isInvokeFromQuickJs());
                        }else if(errorCode == 6){
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.PERMISSION_DENIED.status(),  NFCStatus.PERMISSION_DENIED.message(), message.isInvokeFromQuickJs());
                        }else{
                            BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.UNKOWN_ERROR.status(),  NFCStatus.UNKOWN_ERROR.message(), message.isInvokeFromQuickJs());
                        }
                    }
                });
                break;
            case DISABLE:
                // Both read and write are stopped whatever is running, and success is reported
                // immediately, without waiting for the service.
                NFCService nfcService1 = getService();
                nfcService1.closeNfcRead();
                nfcService1.stopNfcWrite();
                BridgeUtil.requestJsMethod(IMaiaWebView, map.get("callback"), null, NFCStatus.SUCCESS.status(),  NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                break;
            default:
                return false;
        }

        // Reached for read and write as soon as the service call returns, before any callback has
        // replied.
        return true;
    }

    /**
     * Looked up from RouteProvider on every request rather than cached.
     */
    private static NFCService getService() {
        return RouteProvider.getInstance().getService(NFCService.class);
    }

}
