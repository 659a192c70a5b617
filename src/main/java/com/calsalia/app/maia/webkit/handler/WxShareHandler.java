/*
 * Serves the web page's WeChat share bridge calls: handler reads the query map of an incoming
 * message, builds one ShareModel with platform type 1 and a share scene, and dispatches on the
 * message path to the install check or to one of the link, mini-program, text and image builders.
 * Each builder validates its own parameters, reports the first invalid one to the page's
 * JavaScript callback with a numeric code, then fills the model and hands it to ShareService. When
 * thumbnails or images must be fetched, sharing starts only from ImageLoader's ready callback, so
 * the model is complete before share is called. A single OnShareListener per call turns the
 * service's success, failure and not-installed outcomes into codes 0, 2000 and 2001 on the same
 * callback.
 */
package com.calsalia.app.maia.webkit.handler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 微信/朋友圈分享
 */
public class WxShareHandler implements IBridgehandler{
    public static final String HANDLER_NAME="WXShare";

    /**
     * Held weakly so a pending share or image load does not keep the web view alive; handler stops
     * with false once it has been collected.
     */
    private WeakReference<IMaiaWebView> mSoftReference;
    private Message mMessage;

    /**
     * Path suffixes compared against message.getPath() in the switch of handler.
     */
    private static final String ISSTALLAPP = "/isInstallApp";
    private static final String LINK = "/link";
    private static final String MINIAPP = "/miniApp";
    private static final String TEXT = "/text";
    private static final String IMAGE = "/image";

    public WxShareHandler(IMaiaWebView webView){
        this.mSoftReference = new WeakReference<>(webView);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        this.mMessage = message;
        IMaiaWebView maiaWebView = mSoftReference.get();
        if (null == maiaWebView){
            return false;
        }
        Map<String, String> query = message.getQueryMap();
        if(query==null||query.isEmpty()){
            return false;
        }
        // The service is looked up on every call.
        ShareService shareService = RouteProvider.getInstance().getService(ShareService.class);
        final ShareModel shareModel = new ShareModel();
        //callback存在与否
        final String callback = query.get("callback");
        shareModel.platType = 1;
        // Allowed scene values, shared with the text, link and image builders so they can reject
        // anything else.
        List<String> scenes = new ArrayList<>();
        scenes.add("1");
        scenes.add("2");
        scenes.add("3");
        //可以不存在，默认1
        String scene = query.get("scene");
        // An absent scene defaults to 1, while a present but unknown value such as "4" leaves
        // platScene untouched here and is rejected with code 1000 by the text, link and image
        // builders.
        if (scene == null) {
            shareModel.platScene = 1;
        } else {
            if (scenes.contains(scene)) {
                shareModel.platScene = Integer.parseInt(scene);
            }
        }
        // Cancellation only logs, so the page's callback is never invoked when the user backs out
        // of WeChat, and start and click do nothing.
        OnShareListener listener = new OnShareListener() {
            @Override
            public void start(int platType, int platScene) {

            }

            @Override
            public void click(int isSuc, int msg) {

            }

            @Override
            public void success() {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 0, "成功", false);
            }

            @Override
            public void fail(String result, String errmsg) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 2000, errmsg, false);
            }

            @Override
            public void cancel() {
                LogUtils.d("wechat cancel");
            }

            @Override
            public void notInstalled() {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 2001, "微信未安装", false);
            }
        };
        switch (message.getPath()) {
            case ISSTALLAPP:
                // Only the platform type is passed, and the outcome arrives through the listener,
                // for example notInstalled yielding code 2001.
                shareService.isInstallApp(shareModel.platType, listener);
                break;
            case LINK:
                shareLink(shareService, query, shareModel, listener, maiaWebView, callback, scenes);
                break;
            case MINIAPP:
                shareMiniApp(shareService, query, shareModel, listener, maiaWebView, callback);
                break;
            case TEXT:
                shareText(shareService, query, shareModel, listener, maiaWebView, callback, scenes);
                break;
            case IMAGE:
                shareImage(shareService, query, shareModel, listener, maiaWebView, callback, scenes);
                break;
        }
        return true;
    }

    /**
     * 文本分享
     */
    private boolean shareText(ShareService shareService, Map<String, String> query, ShareModel shareModel, OnShareListener listener, IMaiaWebView maiaWebView, String callback, List<String> scenes) {
        String text = query.get("text");
        String scene = query.get("scene");
        shareModel.category = 0;
        shareModel.title = text;
        shareModel.desc = text;
        // Fails when the key is present with any value outside "1", "2" and "3", including a null
        // value, which the list does not contain.
        if (query.containsKey("scene")&&!scenes.contains(scene)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1000, "scene传参非法", false);
            return false;
        }
        if (StringUtils.isEmpty(text)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1001, "text传参非法", false);
            return false;
        }
        shareService.share(shareModel, listener);
        return true;
    }

    /**
     * 图片
     */
    private boolean shareImage(ShareService shareService, Map<String, String> query, ShareModel shareModel, OnShareListener listener, IMaiaWebView maiaWebView, String callback, List<String> scenes) {
        String url = query.get("url");
        String thumbUrl = query.get("thumbUrl");
        String scene = query.get("scene");
        shareModel.category = 1;
        if (query.containsKey("scene")&&!scenes.contains(scene)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1000, "scene传参非法", false);
            return false;
        }
        if (!StringUtils.isURL(url)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1001, "url传参非法", false);
            return false;
        }
        if (query.containsKey("thumbUrl")) {
            if (!StringUtils.isURL(thumbUrl)) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1002, "thumbUrl传参非法", false);
                return false;
            } else {
                shareModel.thumbUrl = thumbUrl;
            }
        }
        // Loading is asynchronous, so true is returned before the share actually starts or fails.
        ImageLoader.getInstance().showImage(maiaWebView.getContext(), url, new ImageLoader.BitmapTargetListener() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
            }

            @Override
            public void onResourceReady(Bitmap img) {
                if (img == null) {
                    BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
                } else {
                    shareModel.img = img;
                    // Without a thumbUrl the share starts as soon as the main image is ready.
                    if (StringUtils.isEmpty(shareModel.thumbUrl)) {
                        shareService.share(shareModel, listener);
                    } else {
                        ImageLoader.getInstance().showImage(maiaWebView.getContext(), shareModel.thumbUrl, new ImageLoader.BitmapTargetListener() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
                            }

                            @Override
                            public void onResourceReady(Bitmap thumb) {
                                if (thumb == null) {
                                    BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
                                } else {
                                    shareModel.thumb = thumb;
                                    shareService.share(shareModel, listener);

                                }
                            }
                        });
                    }
                }
            }
        });
        return true;
    }

    /**
     * Category 2; title and desc are copied unchecked, while scene, url and an optional thumbUrl
     * are validated with codes 1000, 1001 and 1002 in that order.
     */
    private boolean shareLink(ShareService shareService, Map<String, String> query, ShareModel shareModel, OnShareListener listener, IMaiaWebView maiaWebView, String callback, List<String> scenes) {
        String url = query.get("url");
        String title = query.get("title");
        String desc = query.get("desc");
        String thumbUrl = query.get("thumbUrl");
        String scene = query.get("scene");
        shareModel.category = 2;
        shareModel.desc = desc;
        shareModel.title = title;
        shareModel.url = url;
        if (query.containsKey("scene")&&!scenes.contains(scene)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1000, "scene传参非法", false);
            return false;
        }
        if (!StringUtils.isURL(url)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1001, "url传参非法", false);
            return false;
        }
        if (query.containsKey("thumbUrl")) {
            if (!StringUtils.isURL(thumbUrl)) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1002, "thumbUrl传参非法", false);
                return false;
            } else {
                shareModel.thumbUrl = thumbUrl;
            }
        }
        // A thumbnail must be fetched before sharing; with none, the share starts immediately with
        // only text fields and the url.
        if (StringUtils.isEmpty(shareModel.thumbUrl)) {
            shareService.share(shareModel, listener);
        } else {
            ImageLoader.getInstance().showImage(maiaWebView.getContext(), shareModel.thumbUrl, new ImageLoader.BitmapTargetListener() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
                }

                @Override
                public void onResourceReady(Bitmap thumb) {
                    // The bitmap is assigned as delivered, with no null check, before sharing.
                    shareModel.thumb = thumb;
                    shareService.share(shareModel, listener);

                }
            });
        }
        return true;
    }

    /**
     * 微信小程序分享
     */
    private boolean shareMiniApp(ShareService shareService, Map<String, String> query, ShareModel shareModel, OnShareListener listener, IMaiaWebView maiaWebView, String callback) {
        String mLink = query.get("link");
        String userName = query.get("userName");
        String pagePath = query.get("path");
        String mTicket = query.get("withShareTicket");
        String type = query.get("type");
        String thumbUrl = query.get("thumbUrl");
        shareModel.category = 5;
        shareModel.desc = query.get("desc");
        shareModel.title = query.get("title");
        // Missing or empty type gives env 0; "0", "1" or "2" are parsed directly, and "3" is
        // rejected with 1005.
        if (StringUtils.isEmpty(type)) {
            shareModel.env = 0;
        } else {
            List<String> types = new ArrayList<>();
            types.add("0");
            types.add("1");
            types.add("2");
            if (query.containsKey("type")&&!types.contains(type)) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1005, "type传参非法", false);
                return false;
            } else {
                shareModel.env = Integer.parseInt(type);
            }
        }
        // 未传或传 "1" 时携带 shareTicket
        if (mTicket != null && !"1".equals(mTicket)) {
            shareModel.ticket = false;
        } else {
            shareModel.ticket = true;
        }

        if (!StringUtils.isURL(mLink)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1001, "link传参非法", false);
            return false;
        }
        // The link becomes the model's url, and userName becomes miniId below.
        shareModel.url = mLink;
        if (StringUtils.isEmpty(userName)) {
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1002, "userName传参非法", false);
            return false;
        }
        shareModel.miniId = userName;
        shareModel.pagePath = pagePath;
        // An empty path falls back to the mini program's root "/".
        if (StringUtils.isEmpty(shareModel.pagePath)) {
            shareModel.pagePath = "/";
        }
        if (query.containsKey("thumbUrl")) {
            if (!StringUtils.isURL(thumbUrl)) {
                BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1004, "thumbUrl传参非法", false);
                return false;
            } else {
                shareModel.thumbUrl = thumbUrl;
            }
        }

        if (StringUtils.isEmpty(shareModel.thumbUrl)) {
            shareService.share(shareModel, listener);
        } else {
            ImageLoader.getInstance().showImage(maiaWebView.getContext(), shareModel.thumbUrl, new ImageLoader.BitmapTargetListener() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    BridgeUtil.requestJsMethod(maiaWebView, callback, null, 1003, "图片获取失败", false);
                }

                @Override
                public void onResourceReady(Bitmap thumb) {
                    shareModel.thumb = thumb;
                    shareService.share(shareModel, listener);
                }
            });
        }
        return true;
    }
}
