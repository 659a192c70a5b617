/*
 * Builds WeChat SDK messages for text, images, web pages, video, music and mini programs, and
 * sends them through the IWXAPI held by IWXAPIManager. Each share method fills a WXMediaMessage,
 * fits the thumbnail with ShareUtils and BitmapUtils, and ends in sendReq. sendReq checks
 * installation and timeline support, maps the scene, sends, and reports success or an error code
 * to listeners under "wx_maia_share". IWXAPIManager.registerApp must have run first, because every
 * call here dereferences its IWXAPI, and that method also supplies the context through init. The
 * user's later outcome arrives separately through WxRespManager.
 */
package com.calsalia.app.maia.share.wx.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.calsalia.app.maia.share.ShareListenerManager;
import com.calsalia.app.maia.share.util.BitmapUtils;
import com.calsalia.app.maia.share.util.ShareUtils;
import com.calsalia.app.maia.share.wx.annotations.WxShareScene;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信相关接口类
 */
public class WechatManager {
    private static volatile WechatManager sInstance;
    /**
     * Application context handed over by IWXAPIManager.registerApp; it is null until then and is
     * read by WxRespManager when it logs share failures.
     */
    private static Context sContext;

    private WechatManager() {

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static WechatManager get() {
        if (sInstance == null) {
            synchronized (WechatManager.class) {
                if (sInstance == null) {
                    sInstance = new WechatManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Called by IWXAPIManager.registerApp with the application context; a later call replaces it.
     */
    public void init(Context context) {
        sContext = context;
    }

    public Context getContext() {
        return sContext;
    }



    /**
     * 微信是否安装
     *
     * @return
     */
    public boolean hasInstalled() {
        return IWXAPIManager.get().getIWXAPI().isWXAppInstalled();
    }

    /**
     * 获取微信开放平台sdk版本 >= 620756993  支持分享小程序
     *
     * @return
     */
    public int getWXAppSupportAPI() {
        return IWXAPIManager.get().getIWXAPI().getWXAppSupportAPI();
    }

    /**
     * 是否支持分享小程序
     *
     * @return
     */
    public static boolean isSupportShareMiniProgram() {
        // Same threshold that shareMiniApp checks itself before building its object.
        return IWXAPIManager.get().getIWXAPI().getWXAppSupportAPI() >= Build.MINIPROGRAM_SUPPORTED_SDK_INT;
    }

    /**
     * 微信分享缩略图校验
     *
     * @param bmp 图片
     * @return
     */
    public boolean thumbSizeIsAllow(Bitmap bmp) {
        return ShareUtils.thumbSizeIsAllow(bmp);
    }

    /**
     * 微信分享文本
     *
     * @param scene
     * @param title 分享标题
     * @param text  分享文本
     */
    public void shareText(int scene, String title, String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = title;
        msg.description = text;
        sendReq(scene, msg, ShareUtils.buildShareTransaction("text"));
    }


    /**
     * 分享图片路径
     *
     * @param bmpThumb 缩略图
     * @param bmpSrc   分享图片源
     */
    public void shareImage(int scene, Bitmap bmpThumb, String bmpSrc) {

        WXImageObject imgObj = new WXImageObject();
        // Shares by file path; ShareWXApiImpl has already checked that the file is at most 10 MiB.
        imgObj.imagePath = bmpSrc;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // A null thumbnail is skipped here, and the message goes out without one.
        if (null != bmpThumb) {
            if (thumbSizeIsAllow(bmpThumb)) {
                msg.setThumbImage(bmpThumb);
            } else {
                // Too-large thumbnails are recompressed with BitmapUtils.onCompressPicQuality
                // using 32 here and for web; video and audio use 64, and mini programs use 128.
                msg.setThumbImage(BitmapUtils.onCompressPicQuality(bmpThumb, 32));
            }


        }

        sendReq(scene, msg, ShareUtils.buildShareTransaction("image"));
    }

    /**
     * 分享Bitmap
     *
     * @param bmpThumb 缩略图
     * @param bmpSrc   分享图片源
     */
    public void shareImage(int scene, Bitmap bmpThumb, Bitmap bmpSrc) {

        // 强制压缩
        bmpSrc = BitmapUtils.imgCompress(bmpSrc, ShareUtils.WX_IMAGE_LIMIT_SIZE);

        // The compressed bitmap itself is embedded in the object, unlike the path overload, which
        // hands over only a file location.
        WXImageObject imgObj = new WXImageObject(bmpSrc);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        if (thumbSizeIsAllow(bmpThumb)) {
            msg.setThumbImage(bmpThumb);
        } else {
            msg.setThumbImage(BitmapUtils.onCompressPicQuality(bmpThumb, 32));
        }

        sendReq(scene, msg, ShareUtils.buildShareTransaction("image"));
    }

    /**
     * 微信分享Web短片
     *
     * @param scene
     * @param title       网页标题
     * @param description 网页描述
     * @param thumbBmp    缩略图
     * @param url         网页链接
     */
    public void shareWeb(int scene, String title,
                         String description, Bitmap thumbBmp, String url) {

        // WXWebpageObject carries only the URL; title, description and thumbnail go on the
        // message.
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;

        if (thumbSizeIsAllow(thumbBmp)) {
            msg.setThumbImage(thumbBmp);
        } else {
            msg.setThumbImage(BitmapUtils.onCompressPicQuality(thumbBmp, 32));
        }
        sendReq(scene, msg, ShareUtils.buildShareTransaction("web"));
    }

    /**
     * 微信分享视频短片
     *
     * @param scene
     * @param title       视频标题
     * @param description 视频描述
     * @param thumbBmp    缩略图
     * @param videoUrl    视频链接
     */
    public void shareVideo(int scene, String title, String description, Bitmap thumbBmp, String
            videoUrl) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = title;
        msg.description = description;

        // Video and music use the two-argument ShareUtils check with 1, while mini programs pass
        // 0; image and web thumbnails use the one-argument wrapper.
        if (ShareUtils.thumbSizeIsAllow(thumbBmp, 1)) {
            msg.setThumbImage(thumbBmp);
        } else {
            msg.setThumbImage(BitmapUtils.onCompressPicQuality(thumbBmp, 64));
        }

        sendReq(scene, msg, ShareUtils.buildShareTransaction("video"));

    }

    /**
     * 微信分享音乐
     *
     * @param scene
     * @param title        标题
     * @param description  描述
     * @param thumbBmp     缩略图
     * @param musicUrl     音乐链接
     * @param musicDataUrl 音乐数据链接
     */
    public void shareAudio(int scene,
                           String title, String description, Bitmap thumbBmp,
                           String musicUrl, String musicDataUrl) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        // ShareWXApiImpl fills musicUrl from AudioMedia.getMusicUrl and musicDataUrl from
        // AudioMedia.getUrl.
        music.musicDataUrl = musicDataUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;

        if (ShareUtils.thumbSizeIsAllow(thumbBmp, 1)) {
            msg.setThumbImage(thumbBmp);
        } else {
            msg.setThumbImage(BitmapUtils.onCompressPicQuality(thumbBmp, 64));
        }

        //构造一个Req
        sendReq(scene, msg, ShareUtils.buildShareTransaction("audio"));

    }


    /**
     * 微信分享小程序
     *
     * @param title            标题
     * @param description      描述
     * @param bgImgUrl  缩略图
     * @param webpageUrl       小程序页面Url
     * @param pagePath         小程序页面路径
     * @param miniAppYuanshiId 小程序原始Id
     */
    public void shareMiniApp(int scene, String title, String description, Bitmap bgImgUrl,
                             String webpageUrl, String pagePath, String miniAppYuanshiId)
    {
        // Defaults to miniprogramType 0, which WxShareEnv names RELEASE, and asks for a
        // shareTicket.
        shareMiniApp(scene, title, description, bgImgUrl, webpageUrl, pagePath,
                miniAppYuanshiId,
                0,
                true);
    }

    /**
     * 微信分享小程序
     *
     * @param title            标题
     * @param description      描述
     * @param bgImgUrl  缩略图
     * @param webpageUrl       小程序页面Url
     * @param pagePath         小程序页面路径
     * @param miniAppYuanshiId 小程序原始Id
     * @param miniprogramType  小程序环境类型【正式|测试|体验版本】
     *                         正式版为 0，测试版为 1，体验版为 2  {@link com.calsalia.app.maia.share.wx.annotations.WxShareEnv}
     * @param withShareTicket  是否携带shareTicket
     */
    public void shareMiniApp(int scene, String title, String description,
                             Bitmap bgImgUrl, String webpageUrl,
                             String pagePath, String miniAppYuanshiId,
                             int miniprogramType, boolean withShareTicket) {
        // This runs before sendReq, so a missing client gets error 2001 and an older client gets
        // error 2101, and nothing is sent.
        if (!IWXAPIManager.get().getIWXAPI().isWXAppInstalled()) {
            ShareListenerManager.get().notifyError("wx_maia_share", "2001", "微信未安装");
            return;
        }
        int supportVerion = IWXAPIManager.get().getIWXAPI().getWXAppSupportAPI();
        if (supportVerion < Build.MINIPROGRAM_SUPPORTED_SDK_INT)
        {
            ShareListenerManager.get().notifyError("wx_maia_share", "2101", "当前微信版本不支持小程序");
            return;
        }
        // Built only after both checks pass, so an unsupported client never reaches checkArgs or
        // sendReq.
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.webpageUrl = webpageUrl; // 兼容低版本的网页链接

        wxMiniProgramObject.userName = miniAppYuanshiId;     // 小程序原始id
        wxMiniProgramObject.path = pagePath;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        wxMiniProgramObject.withShareTicket = withShareTicket; // 设置 withShareTicket 为 true 后可以获取分享到群时的 shareTicket
        wxMiniProgramObject.miniprogramType = miniprogramType;  //可选打开 开发版，体验版和正式版  @link WxShareEnv
        wxMiniProgramObject.checkArgs();


        WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
        msg.title = title;                     // 小程序消息title
        msg.description = description;  // 小程序消息desc
        if (ShareUtils.thumbSizeIsAllow(bgImgUrl, 0)) {
            msg.setThumbImage(bgImgUrl);
        } else {
            msg.setThumbImage(BitmapUtils.onCompressPicQuality(bgImgUrl, 128));
        }


        // sendReq checks installation again and may still refuse a timeline scene with error 2100.
        sendReq(scene, msg, ShareUtils.buildShareTransaction("mini_app"));
    }

    //向微信侧发送分享请求
    private boolean sendReq(int scene, WXMediaMessage msg, String transaction) {
        // Shared final step of every share: it checks installation, then timeline support. Each
        // failure notifies its error code under "wx_maia_share" and returns false before any
        // request is built.
        boolean installed = IWXAPIManager.get().getIWXAPI().isWXAppInstalled();
        if (!installed) {
            ShareListenerManager.get().notifyError("wx_maia_share", "2001", "微信未安装");
            return false;
        }
        // Only the timeline scene is gated: the client's support API must be at least 0x21020001,
        // or error 2100 is reported.
        if (scene == WxShareScene.WXSceneTimeline && IWXAPIManager.get().getIWXAPI().getWXAppSupportAPI() < 0x21020001) {
            ShareListenerManager.get().notifyError("wx_maia_share", "2100", "当前微信版本不支持朋友圈");
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = transaction;

        // App scene codes are translated one by one into the SDK's fields; for example, app code 1
        // becomes SendMessageToWX.Req.WXSceneSession. WXSceneStatus is sent as the literal 4, and
        // any other value, such as NoScene (-1) or 0 after clear, leaves req.scene untouched.
        if (scene == WxShareScene.WXSceneSpecifiedContact) {
            req.scene = SendMessageToWX.Req.WXSceneSpecifiedContact;
        } else if (scene == WxShareScene.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == WxShareScene.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (scene == WxShareScene.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        } else if (scene == WxShareScene.WXSceneStatus) {
            req.scene = 4;
        }

        // True only means the request was handed to the client. Success is notified at once,
        // before the user finishes, and a later cancel or failure comes back through
        // WxRespManager.
        boolean result = IWXAPIManager.get().getIWXAPI().sendReq(req);
        if(!result){
            ShareListenerManager.get().notifyError("wx_maia_share", "2000", "微信分享内部错误");
        }else {
            ShareListenerManager.get().notifySuccess("wx_maia_share");
        }
       return result;
    }


    /**
     * 拉起小程序
     *
     * @param userName        拉起的小程序的username
     * @param path            拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param miniProgramType 拉起小程序的类型
     *                        正式版为 0，测试版为 1，体验版为 2  {@link com.calsalia.app.maia.share.wx.annotations.WxShareEnv}
     */
    public void launchMiniProgram(String userName, String path, int miniProgramType) {
        // Unlike the share path, a missing client returns silently with no listener notified, and
        // the sendReq result is not checked.
        boolean installed = IWXAPIManager.get().getIWXAPI().isWXAppInstalled();
        if (!installed) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;  // 填小程序原始id
        req.path = path;
        req.miniprogramType = miniProgramType;
        IWXAPIManager.get().getIWXAPI().sendReq(req);
    }
}
