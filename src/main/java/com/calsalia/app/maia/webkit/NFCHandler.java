/*
 * Handles nfc bridge messages by driving the NFCService looked up through RouteProvider. /read
 * starts a card read, /write starts a write of content and identifier, and /disable closes reading
 * and stops writing. handler first requires a message, a non-empty query map and a live web view,
 * and returns with no reply otherwise. Each service result is mapped to an NFCStatus code and
 * message and sent to the JavaScript function named by the query's callback parameter.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.webkit.download.EncodeUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * NFC读写卡消息处理类
 */
public class NFCHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "nfc";

    private static final String READ = "/read";
    private static final String WRITE = "/write";
    private static final String DISABLE = "/disable";
    /**
     * Soft reference, but handler copies it into a final local that the anonymous callbacks
     * capture, so any callback still held keeps the web view strongly reachable.
     */
    private SoftReference<IMaiaWebView> webViewReference;

    public NFCHandler(IMaiaWebView webView) {
        webViewReference = new SoftReference<>(webView);
    }

    @Override
    public void handler(Message message) {
        if (message == null) {
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        // A query map is required even for /disable, so a message with no query parameters gets no
        // reply at all, and neither does one that arrives after the web view is reclaimed.
        if (queryMap == null || queryMap.isEmpty() || webViewReference == null) {
            return;
        }
        final IMaiaWebView maiaWebView = webViewReference.get();
        if (maiaWebView == null) {
            return;
        }
        switch (message.getPath()) {
            case READ:
                getService().startNfcRead(new MaiaNfcReadCallback() {
                    @Override
                    public void onRead(NfcBean nfcBean) {
                        // Only non-null fields are added. content and identifier are URL-encoded,
                        // while cardNo is sent as is, so a card with only a number yields {data:
                        // {cardNo: ...}}.
                        Map<String, String> data = new HashMap<>(4);
                        if (nfcBean.CardNo != null){
                            data.put("cardNo",nfcBean.CardNo);
                        }
                        if (nfcBean.Info != null){
                            data.put("content", EncodeUtils.urlEncode(nfcBean.Info));
                        }

                        if (nfcBean.Identifier != null){
                            data.put("identifier", EncodeUtils.urlEncode(nfcBean.Identifier));
                        }

                        Map<String, Object> responseData = new HashMap<>();
                        responseData.put("data", data);
                        BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), responseData,
                                NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message());
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        // Maps service failure codes to bridge codes: 2 becomes READ_FAIL, 3
                        // NO_SUPPORT, 4 NO_OPEN and 6 PERMISSION_DENIED. Any other code, including
                        // 5, falls to UNKOWN_ERROR (-1), and msg is not forwarded.
                        if (status == 2) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.READ_FAIL.status(), NFCStatus.READ_FAIL.message());
                        } else if (status == 3) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.NO_SUPPORT.status(), NFCStatus.NO_SUPPORT.message());
                        } else if (status == 4) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.NO_OPEN.status(), NFCStatus.NO_OPEN.message());
                        }else if (status == 6) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.PERMISSION_DENIED.status(), NFCStatus.PERMISSION_DENIED.message());
                        }else {//量力处理
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.UNKOWN_ERROR.status(), NFCStatus.UNKOWN_ERROR.message());
                        }


                    }
                });
                break;
            case WRITE:
                String identifier = queryMap.get("identifier");
                String content = queryMap.get("content");
                // Either field alone is enough; PARAM_CONTENT (1001) is returned and no write is
                // started only when both are null or empty. For example, content "abc" with no
                // identifier goes ahead with a null identifier.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(identifier)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                            NFCStatus.PARAM_CONTENT.status(), NFCStatus.PARAM_CONTENT.message());
                    return;
                }
                getService().startNfcWrite(NfcBean.build(content, identifier), new MaiaNfcWriteCallback() {
                    @Override
                    public void onSuccess() {
                        BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message());
                    }

                    @Override
                    public void onFail(int status, String msg) {

                        // Same mapping as for reading, except that 2 is reported as WRITE_FAIL and
                        // 5 is also mapped, to WRITE_DATA_NULL.
                        if (status == 2) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.WRITE_FAIL.status(), NFCStatus.WRITE_FAIL.message());
                        } else if (status == 3) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.NO_SUPPORT.status(), NFCStatus.NO_SUPPORT.message());
                        } else if (status == 4) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.NO_OPEN.status(), NFCStatus.NO_OPEN.message());
                        }else if (status == 5) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.WRITE_DATA_NULL.status(), NFCStatus.WRITE_DATA_NULL.message());
                        }else if (status == 6) {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.PERMISSION_DENIED.status(), NFCStatus.PERMISSION_DENIED.message());
                        }else {//量力处理
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    NFCStatus.UNKOWN_ERROR.status(), NFCStatus.UNKOWN_ERROR.message());
                        }

                    }
                });
                break;

            case DISABLE:
                // Both the read session and any write are shut down unconditionally before success
                // is reported.
                getService().closeNfcRead();
                getService().stopNfcWrite();
                BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                        NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message());

            default:
                break;
        }
    }

    /**
     * Looked up from RouteProvider on every use rather than kept in a field.
     */
    private static NFCService getService() {
        return RouteProvider.getInstance().getService(NFCService.class);
    }
}
