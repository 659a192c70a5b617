/*
 * Answers the bridge path "/livingdetect" by starting face liveness detection through the routed
 * FaceLivingService and reporting the outcome to the page's JavaScript callback. handler checks
 * the message, its query map and the weakly held web view before dispatching, and any failed check
 * or other path returns false so the message is left unhandled. Each outcome of the detection
 * callback becomes one BridgeUtil.requestJsMethod call that carries the callback name from the
 * query map, a FaceStatus code and message, and the caller's QuickJS flag.
 */
package com.calsalia.app.maia.webkit.handler;

import com.calsalia.app.maia.base.biz.service.FaceLivingService;
import com.calsalia.app.maia.base.common.ImageDataBean;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "face";

    /**
     * Held weakly so the handler does not keep a closed web view alive; a cleared reference makes
     * handler return false.
     */
    private WeakReference<IMaiaWebView> webViewReference;
    private static final String LIVING_DETECT = "/livingdetect";

    public FaceHandler(IMaiaWebView iMaiaWebView) {
        this.webViewReference = new WeakReference<>(iMaiaWebView);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        final Map queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        if (webViewReference == null) {
            return false;
        }

        // The dereferenced view is captured by the anonymous callback below, so it stays reachable
        // until the service releases that callback.
        final IMaiaWebView maiaWebView = this.webViewReference.get();
        if (maiaWebView == null) {
            return false;
        }
        String path = message.getPath();
        switch (path) {
            case LIVING_DETECT:
                // Detection runs asynchronously: true is returned at once, and the page learns the
                // result only through one of the callback methods.
                getService().openFaceLivingDetect(new MaiaFaceLivingDetectCallback() {
                    @Override
                    public void onSuccess(List<ImageDataBean> paths) {
                        // Builds fresh beans rather than forwarding the service's list,
                        // re-encoding each image path with BridgeUtil.encodePhotoPath and copying
                        // its sign unchanged.
                        List<ImageDataBean> list = new ArrayList<>();
                        for (int i = 0; i < paths.size(); i++) {
                            ImageDataBean bean = new ImageDataBean();
                            bean.setImageUrl(BridgeUtil.encodePhotoPath(paths.get(i).getImageUrl()));
                            bean.setImageSign(paths.get(i).getImageSign());
                            list.add(bean);
                        }

                        // The reply data is {"details": [...]} with one entry per returned image;
                        // an empty result gives an empty array.
                        Map map = new HashMap();
                        map.put("details", list);
                        BridgeUtil.requestJsMethod(maiaWebView, (String) queryMap.get("callback"),
                                map, FaceStatus.SUCCESS.status(), FaceStatus.SUCCESS.message(),
                                message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        // The failure code is appended to the fixed FAIL text, so code 5 yields
                        // status 1 with message 识别失败(5).
                        BridgeUtil.requestJsMethod(maiaWebView, (String) queryMap.get("callback"),
                                null, FaceStatus.FAIL.status(), FaceStatus.FAIL.message() + "(" + code + ")",
                                message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onOvertime() {
                        BridgeUtil.requestJsMethod(maiaWebView, (String) queryMap.get("callback"),
                                null, FaceStatus.OVERTIME.status(), FaceStatus.OVERTIME.message(),
                                message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onCancel() {
                        BridgeUtil.requestJsMethod(maiaWebView, (String) queryMap.get("callback"),
                                null, FaceStatus.CANCEL.status(), FaceStatus.CANCEL.message(),
                                message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFailPermission() {
                        BridgeUtil.requestJsMethod(maiaWebView, (String) queryMap.get("callback"),
                                null, FaceStatus.FAIL_PERMISSION.status(), FaceStatus.FAIL_PERMISSION.message(),
                                message.isInvokeFromQuickJs());
                    }
                });
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks the service up through RouteProvider's singleton on every call instead of caching it.
     */
    private static FaceLivingService getService() {
        return RouteProvider.getInstance().getService(FaceLivingService.class);
    }
}
