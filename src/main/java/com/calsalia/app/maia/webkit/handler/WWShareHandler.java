/*
 * Handles the "WWKShare" bridge namespace, turning a message path into a share through
 * ShareService. handler() fills one ShareModel with platform type 2 and builds one OnShareListener
 * whose events answer the JavaScript function named by the "callback" key. The path then picks a
 * helper that sets the model's category and fields and validates the input. For images and
 * thumbnails, the helper loads the bitmap through ImageLoader before calling share. Validation
 * failures are answered directly with codes 1001, 1002 or 1004, while the listener answers 0, 2000
 * or 2001, and every reply is sent with the QuickJS flag set to false.
 */
package com.calsalia.app.maia.webkit.handler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WWShareHandler implements IBridgehandler {

    /*** 企业微信分享 */
    public static final String HANDLER_NAME = "WWKShare";
    /**
     * Holds the web view weakly; once it is collected, handler() returns false.
     */
    private WeakReference<IMaiaWebView> mSoftReference;

    private static final String ISSTALLAPP  = "/isInstallApp";//是否安装APP
    private static final String TEXT        = "/text";//分享文字
    private static final String IMAGE       = "/image";//分享图片
    private static final String LINK        = "/link";//分享链接
    private static final String MINIAPP     = "/miniApp";//分享小程序

    private Message mMessage;

    public WWShareHandler(IMaiaWebView webview) {
        mSoftReference = new WeakReference<>(webview);
    }
    @Override
    public boolean handler(final Message message) {
        if (message == null) {
            return false;
        }
        
        mMessage = message;
        final IMaiaWebView maiaWebView = mSoftReference.get();
        if (maiaWebView == null) {
            return false;
        }

        final Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }

        // Looked up before the path is known, so every branch, including isInstallApp, uses this
        // instance.
        ShareService service = RouteProvider.getInstance().getService(ShareService.class);
        ShareModel model = new ShareModel();
         final String callback = queryMap.get("callback");
        //分享平台：企业微信
        model.platType = 2;
        // One listener serves every path: success sends 0, fail sends 2000 with the listener's
        // code string as the message, and notInstalled sends 2001, while start, cancel and click
        // send nothing.
        OnShareListener shareListener = new OnShareListener() {
            @Override
            public void start(int listenerType, int platType) {}

            @Override
            public void success() {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 0, "成功", false);
            }

            @Override
            public void fail(String msg, String code) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 2000, code, false);
            }

            @Override
            public void cancel() {

            }

            @Override
            public void click(int clickType, int platType) {

            }

            @Override
            public void notInstalled() {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 2001, "企业微信未安装", false);
            }
        };

        switch (message.getPath()){
            //是否安装
            case ISSTALLAPP:
                // The installation status arrives only through the shared listener; e.g.
                // notInstalled answers 2001.
                service.isInstallApp(2,shareListener);
                break;
            //分享文字
            case TEXT:
                shareText(service,queryMap,model,shareListener,maiaWebView,callback);
                break;
            //分享图片
            case IMAGE:
                shareImage(service,queryMap,model,shareListener,maiaWebView,callback);
                break;
            //分享链接
            case LINK:
                shareLink(service,queryMap,model,shareListener,maiaWebView,callback);
                break;
            //分享小程序
            case MINIAPP:
                shareMiniApp(service,queryMap,model,shareListener,maiaWebView,callback);
                break;
        }
        // Returns true after any switch branch; the helpers' boolean results are not used.
        return true;
    }
    /*** 分享文字*/
    private boolean shareText(ShareService service, Map<String,String> queryMap, ShareModel model,
                              OnShareListener shareListener, final IMaiaWebView webView, final String callback){
        String text = queryMap.get("text");
        // Category 0 marks a text share, and the same text fills both title and desc.
        model.category  = 0;
        model.title     = text;
        model.desc      = text;
        // Text that StringUtils.isEmpty accepts is rejected with 1001 before anything is shared.
        if (StringUtils.isEmpty(text)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1001, "text传参非法", false);
            return false;
        }
        service.share(model,shareListener);
        return true;
    }
    /*** 分享图片*/
    private boolean shareImage(ShareService service, Map<String,String> queryMap, final ShareModel model,
                               final OnShareListener shareListener, final IMaiaWebView webView, final String callback){
        String url      = queryMap.get("url");
        model.category  = 1;
        // The url must pass StringUtils.isURL; otherwise 1001 is sent and no image is loaded.
        if (!StringUtils.isURL(url)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1001, "url传参非法", false);
            return false;
        }
        // The share happens inside the loader's callback, which may run after this method has
        // returned true; a null bitmap or a load failure both answer 1002 instead of sharing.
        ImageLoader.getInstance().showImage(webView.getContext(), url, new ImageLoader.BitmapTargetListener(){
            @Override
            public void onResourceReady(Bitmap bitmap) {
                if (bitmap == null){
                    BridgeUtil.requestJsMethod(webView, callback, null, 1002, "图片获取失败", false);

                }else {
                    model.img = bitmap;
                    service.share(model,shareListener);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                BridgeUtil.requestJsMethod(webView, callback, null, 1002, "图片获取失败", false);
            }
        });
        return true;
    }
    /*** 分享链接*/
    private boolean shareLink(final ShareService service, Map<String,String> queryMap, final ShareModel model, final OnShareListener shareListener, final IMaiaWebView webView, final String callback){
        String thumbUrl = queryMap.get("thumbUrl");
        // Category 2 is a link share; desc and title may be null, since only url and thumbUrl are
        // checked.
        model.category  = 2;
        model.desc      = queryMap.get("desc");
        model.title     = queryMap.get("title");
        model.url       = queryMap.get("url");
        // thumbUrl is checked only when its key is present, so an absent key shares without a
        // thumbnail, while a present but invalid one gets 1002.
        if (!StringUtils.isURL(model.url)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1001, "url传参非法", false);
            return false;
        }else if (queryMap.containsKey("thumbUrl") && !StringUtils.isURL(thumbUrl)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1002, "thumbUrl传参非法", false);
            return false;
        }
        model.thumbUrl = thumbUrl;
        if (!StringUtils.isEmpty(model.thumbUrl)){
            // A thumbnail that fails to load does not stop the share; it goes ahead without
            // model.thumb.
            ImageLoader.getInstance().showImage(webView.getContext(), model.thumbUrl, new ImageLoader.BitmapTargetListener(){
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    model.thumb = bitmap;
                    service.share(model,shareListener);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable){
                    service.share(model,shareListener);
                }
            });
        }else {
            service.share(model,shareListener);
        }
        return true;
    }
    /*** 分享小程序*/
    private boolean shareMiniApp(final ShareService service, Map<String,String> queryMap, final ShareModel model, final OnShareListener shareListener, final IMaiaWebView webView, final String callback){
        String thumbUrl = queryMap.get("thumbUrl");
        // Category 5 is a mini program share; userName is required and is stored as miniId.
        model.category  = 5;
        model.title     = queryMap.get("title");
        model.miniId    = queryMap.get("userName");
        //原始id
        if (StringUtils.isEmpty(model.miniId)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1002, "userName传参非法", false);
            return false;
        }
        model.pagePath  = queryMap.get("path");
        // An empty or missing path defaults to "/".
        model.pagePath  = StringUtils.isEmpty(model.pagePath) ? "/" : model.pagePath;
        // Uses the same thumbUrl rule as links, but an invalid value is reported as 1004.
        if (queryMap.containsKey("thumbUrl") && !StringUtils.isURL(thumbUrl)){
            BridgeUtil.requestJsMethod(webView, callback, null, 1004, "thumbUrl传参非法", false);
            return false;
        }
        model.thumbUrl = thumbUrl;
        if (!StringUtils.isEmpty(model.thumbUrl)){
            // As with links, the share runs once the thumbnail either loads or fails.
            ImageLoader.getInstance().showImage(webView.getContext(), model.thumbUrl, new ImageLoader.BitmapTargetListener(){
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    model.thumb = bitmap;
                    service.share(model,shareListener);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable){
                    service.share(model,shareListener);
                }
            });
        }else {
            service.share(model,shareListener);
        }
        return true;
    }
}
