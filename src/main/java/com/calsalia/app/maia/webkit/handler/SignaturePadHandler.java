/*
 * Handles bridge messages with path "/sign" by asking for external-storage read and write
 * permissions. Once both are granted, it opens the signature page through the routed
 * SignaturePadService. handler checks the message, the query map, the referenced web view and that
 * view's hosting FragmentActivity. startSignaturePage requests the permissions, and
 * startSignatureAfterGetPermissions registers a result callback before opening the page. Results
 * reach the page's callback as code 0 with an encoded file path on success, or code 1000 for
 * denied permissions or a page failure.
 */
package com.calsalia.app.maia.webkit.handler;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.SignaturePadService;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.Permission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SignaturePadHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "signature";
    /**
     * Both permissions are requested together. Only grantAll goes on to open the signature page.
     */
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    private static final String SIGNATURE = "/sign";
    private WeakReference<IMaiaWebView> webViewReference;
    private Message mMessage;

    public SignaturePadHandler(IMaiaWebView webView) {
        webViewReference = new WeakReference<>(webView);
    }

    @Override
    public boolean handler(final Message message) {
        if (message == null) {
            return false;
        }
        // Callbacks take the QuickJS flag from this field when the signature request starts, so
        // each replies with the flag of its own message.
        mMessage = message;
        final HashMap<String, String> map = message.getQueryMap();
        if (map == null) {
            return false;
        }
        IMaiaWebView iMaiaWebView = webViewReference.get();
        if (iMaiaWebView == null) {
            return false;
        }
        final FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }
        // Returns true for "/sign" as soon as the permission request starts; the reply to the page
        // arrives later through the callbacks.
        switch (message.getPath()) {
            case SIGNATURE:
                startSignaturePage(activity, map);
                return true;
            default:
                return false;
        }
    }

    private void startSignaturePage(final FragmentActivity activity, final Map<String, String> queryMap) {
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        PermissionProvider.getInstance().reqPermissions(activity, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int switchIndex, int nowTime, int limitTime) {
                LogUtils.d(switchIndex + "|" + nowTime + "|" + limitTime);
            }

            @Override
            public void grantAll() {
                startSignatureAfterGetPermissions(activity, queryMap, invokeFromQuickJs);
            }

            // Denied and denied-always send the same 1000 reply with the same text, so the page
            // cannot tell them apart.
            @Override
            public void denied(Permission permission, int switchIndex, int nowTime, int limitTime) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, "未开启读写权限", invokeFromQuickJs);
            }

            @Override
            public void deniedAlways(Permission permission, int switchIndex, int nowTime, int limitTime) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, "未开启读写权限", invokeFromQuickJs);
            }
        }, PERMISSIONS);
    }

    /**
     * Returns with no reply when no SignaturePadService is registered, even though the permissions
     * were granted.
     */
    private void startSignatureAfterGetPermissions(FragmentActivity activity, final Map<String, String> queryMap, final boolean invokeFromQuickJs) {
        SignaturePadService service = RouteProvider.getInstance().getService(SignaturePadService.class);
        if (service == null) {
            return;
        }
        // These three keys are not validated. A missing key reaches openPage as null, whereas
        // PayHandler rejects empty values.
        String ext1 = queryMap.get("ext1");
        String ext2 = queryMap.get("ext2");
        String watermark = queryMap.get("watermark");
        // The callback is registered before openPage, so the service already holds it by the time
        // the page can first produce a result.
        service.registerCallback(new SignaturePadService.SignatureCallback() {
            @Override
            public void onResult(String path) {
                Map<String, Object> map = new HashMap<>();
                // The raw file path is passed through BridgeUtil.encodePhotoPath before it is
                // stored under "path".
                map.put("path", BridgeUtil.encodePhotoPath(path));
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        map, ResourceStatus.Common.SUCCESS.status(),
                        ResourceStatus.Common.SUCCESS.message(), invokeFromQuickJs);
            }

            @Override
            public void onFail(String message) {
                // Page failures share code 1000 with the permission denials; only the message text
                // differs.
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, message, invokeFromQuickJs);
            }
        });
        service.openPage(activity, watermark, ext1, ext2);
    }
}
