/*
 * Opens a share sheet when a bridge message arrives with path "/showShare", using the routed
 * ShareService on the current top activity, and reports the outcome to the page's callback. The
 * "btns" parameter is a comma-separated list, filtered to channel ids 1 to 4 and stored in a
 * ShareModel along with the title. Listener events map to replies: a channel click sends its index
 * with code 0, success sends 0, failure sends 2000 with the service's message, and not-installed
 * sends 2001; start and cancel send nothing. Every reply passes false as the QuickJS flag.
 */
package com.calsalia.app.maia.webkit.handler;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialogHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "MAShare";
    private static final String SHOWSHARE = "/showShare";

    private Message mMessage;
    /**
     * Although the name says soft, this is a WeakReference. The listener built in handler captures
     * a strong local copy of the web view, so that view stays reachable for as long as the
     * listener is held.
     */
    private WeakReference<IMaiaWebView> mSoftReference;

    public ShareDialogHandler(IMaiaWebView iMaiaWebView) {
        mSoftReference = new WeakReference<>(iMaiaWebView);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        final IMaiaWebView webView = mSoftReference.get();
        if (webView == null) {
            return false;
        }
        Map<String, String> map = message.getQueryMap();
        // An empty query map is rejected as well as a null one, so a message with no parameters
        // returns false and sends no reply.
        if (map == null || map.isEmpty()) {
            return false;
        }
        // Looked up before the path check but tested for null only after btns is parsed. A missing
        // service returns false with no reply.
        final ShareService shareService = RouteProvider.getInstance().getService(ShareService.class);
        ShareModel shareModel = new ShareModel();
        final String callBack = map.get("callback");
        if (SHOWSHARE.equals(message.getPath())) {
            // Uses whichever activity the provider reports as top, not the activity hosting the
            // web view. A null activity or one that is not a FragmentActivity returns false.
            Activity act = TopActivityProvider.getInstance().getTopActivity();
            if (!(act instanceof FragmentActivity)) {
                return false;
            }
            final FragmentActivity activity = (FragmentActivity) act;
            shareModel.title = map.get("title");
            // channel ids accepted from the "btns" parameter
            final List<String> shareList = new ArrayList<>();
            shareList.add("1");
            shareList.add("2");
            shareList.add("3");
            shareList.add("4");
            String btns = map.get("btns");
            // A missing or empty btns value replies with code 1000 and returns false, before the
            // service is checked.
            if (StringUtils.isEmpty(btns)) {
                BridgeUtil.requestJsMethod(webView, callBack, null, 1000, "btns传参非法", false);
                return false;
            }

            // Example: btns "1,5,3,1" gives channels [1, 3, 1]. The 5 is filtered out, and the
            // duplicate 1 is kept because only membership is tested. Only "1" to "4" pass the
            // filter, so parseInt never sees text it cannot parse. " 2" with a leading space is
            // dropped, not trimmed. If nothing matches, channels is empty and the sheet is still
            // requested.
            String[] btnsArr = btns.split(",");
            shareModel.channels = new ArrayList<>();
            for (String str : btnsArr) {
                if (str != null && shareList.contains(str)) {
                    shareModel.channels.add(Integer.parseInt(str));
                }
            }
            if (shareService == null) {
                return false;
            }
            shareService.showShare(activity, shareModel, new OnShareListener() {
                @Override
                public void click(int index, int pushState) {
                    Map<String, Object> map = new HashMap<>();
                    // The index is sent as a string, not a number.
                    map.put("index", String.valueOf(index));
                    BridgeUtil.requestJsMethod(webView, callBack, map, ResourceStatus.Common.SUCCESS.status(), ResourceStatus.Common.SUCCESS.message(), false);
                }

                @Override
                public void start(int index, int pushState) {

                }

                @Override
                public void success() {
                    BridgeUtil.requestJsMethod(webView, callBack, null, ResourceStatus.Common.SUCCESS.status(), ResourceStatus.Common.SUCCESS.message(), false);
                }

                @Override
                public void fail(String code, String message) {
                    BridgeUtil.requestJsMethod(webView, callBack, null, 2000, message, false);
                }

                @Override
                public void notInstalled() {
                    BridgeUtil.requestJsMethod(webView, callBack, null, 2001, "应用未安装", false);
                }

                @Override
                public void cancel() {

                }
            });
        }
        // Any path other than "/showShare" also reaches this line and returns true without a
        // reply.
        return true;
    }
}
