/*
 * Builds enterprise WeChat messages for text, images, links, files, videos and mini programs, and
 * funnels each through sendReq. sendReq stamps the app identity, sends through the SDK handle held
 * by IWWAPIManager and reports the outcome to listeners under the "ww_maia_share" key. It depends
 * on IWWAPIManager.registerApp having run first, because that call both sets sContext here through
 * init and creates the SDK handle. Thumbnails pass through unchanged when
 * ShareUtils.thumbSizeIsAllow accepts them; otherwise they are recompressed with
 * BitmapUtils.onCompressPicQuality.
 */
package com.calsalia.app.maia.share.ww.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.share.ShareListenerManager;
import com.calsalia.app.maia.share.util.BitmapUtils;
import com.calsalia.app.maia.share.util.ShareUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.tencent.wework.api.model.WWBaseMessage;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMiniProgram;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WWorkManager {

    private volatile static WWorkManager sInstance;

    /**
     * Static and set only by init; registerApp passes the application context, so no activity is
     * held.
     */
    private static Context sContext;

    private WWorkManager() {}

    public static WWorkManager get() {
        if(sInstance == null) {
            synchronized (WWorkManager.class) {
                if(sInstance == null) {
                    sInstance = new WWorkManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        sContext = context;
    }

    public Context getContext() {
        return sContext;
    }

    public boolean hasInstalled() {
        return IWWAPIManager.get().getIWWAPI().isWWAppInstalled();
    }

    public int getWXAppSupportAPI() {
        return IWWAPIManager.get().getIWWAPI().getWWAppSupportAPI();
    }

    /**
     * 判断缩略图大小是否符合限制
     */
    public boolean thumbSizeIsAllow(Bitmap bmp){
       return ShareUtils.thumbSizeIsAllow(bmp);
    }


    public void shareText(String title, String text) {
        WWMediaText wwMediaText = new WWMediaText(text);
        wwMediaText.title = title;
        sendReq(wwMediaText);
    }

    public void shareImage(Bitmap thumb, String imagePath) {
        WWMediaImage wwMediaImage = new WWMediaImage();


        String imgName = "";
        // The file name is the text after the last slash. For example, "/sdcard/pic/a.jpg" has
        // lastIndexOf 11 and length 17 > 12, giving "a.jpg". A path with no slash, or one ending
        // in a slash, leaves the name empty.
        if (imagePath.contains("/") && (imagePath.length() > imagePath.lastIndexOf("/") + 1)) {
            imgName = imagePath.substring(imagePath.lastIndexOf("/")+1);
        }

        // A null thumbnail is left unset, and an oversized one is swapped for a compressed copy
        // rather than rejected.
        if (thumb != null) {
            if (thumbSizeIsAllow(thumb)) {
                wwMediaImage.setThumbImage(thumb);
            } else {
                wwMediaImage.setThumbImage(BitmapUtils.onCompressPicQuality(thumb, 32));
            }
        }
        wwMediaImage.fileName = imgName;
        wwMediaImage.filePath = imagePath;



        sendReq(wwMediaImage);
    }

    public void shareImage(Bitmap thumb, Bitmap bmp) {
        // Here the full bitmap goes into the message itself, so no file name or path is set.
        WWMediaImage wwMediaImage = new WWMediaImage(bmp);
        if (thumb != null) {
            if (thumbSizeIsAllow(thumb)) {
                wwMediaImage.setThumbImage(thumb);
            } else {
                wwMediaImage.setThumbImage(BitmapUtils.onCompressPicQuality(thumb, 32));
            }
        }
        sendReq(wwMediaImage);
    }


    /**
     * Overload for a remote thumbnail: the URL is passed to the SDK as is, without the size check
     * the Bitmap overload applies.
     */
    public void shareWeb(String title, String desc, String thumbUrl, String url) {
        WWMediaLink mediaLink = new WWMediaLink();
        mediaLink.thumbUrl = thumbUrl;
        mediaLink.webpageUrl = url;
        mediaLink.title = title;
        mediaLink.description = desc;
        sendReq(mediaLink);
    }

    public void shareWeb(String title, String desc, Bitmap thumb, String url) {
        WWMediaLink mediaLink = new WWMediaLink();
        if (thumb != null) {
            if (ShareUtils.thumbSizeIsAllow(thumb)) {
                mediaLink.setThumbImage(thumb);
            } else {
                mediaLink.setThumbImage(BitmapUtils.onCompressPicQuality(thumb, 32));
            }
        }

        mediaLink.webpageUrl = url;
        mediaLink.title = title;
        mediaLink.description = desc;
        sendReq(mediaLink);
    }

    public void shareFile(String title, String desc, Bitmap thumb, String url) {
        WWMediaFile wwMediaFile = new WWMediaFile();
        if (thumb != null) {
            if (ShareUtils.thumbSizeIsAllow(thumb)) {
                wwMediaFile.setThumbImage(thumb);
            } else {
                wwMediaFile.setThumbImage(BitmapUtils.onCompressPicQuality(thumb, 32));
            }
        }

        wwMediaFile.title = title;
        wwMediaFile.description = desc;
        String FileName = "";
        // Same last-slash rule as shareImage; the whole url is still stored as filePath.
        if (url.contains("/") && (url.length() > url.lastIndexOf("/") + 1)) {
            FileName = url.substring(url.lastIndexOf("/") + 1);
        }
        wwMediaFile.fileName = FileName;


        wwMediaFile.filePath = url;
        sendReq(wwMediaFile);
    }

    public void shareVideo(String title, String desc, Bitmap thumb, String url) {
        WWMediaVideo wwMediaVideo = new WWMediaVideo();
        if (thumb != null) {
            if (ShareUtils.thumbSizeIsAllow(thumb)) {
                wwMediaVideo.setThumbImage(thumb);
            } else {
                wwMediaVideo.setThumbImage(BitmapUtils.onCompressPicQuality(thumb, 32));
            }
        }

        wwMediaVideo.title = title;
        wwMediaVideo.description = desc;
        String videoName = "";
        if (url.contains("/") && (url.length() > url.lastIndexOf("/") + 1)) {
            videoName = url.substring(url.lastIndexOf("/") + 1);
        }
        wwMediaVideo.fileName = videoName;
        wwMediaVideo.filePath = url;
        sendReq(wwMediaVideo);
    }

    public void shareMiniApp(String title, String desc, Bitmap thumb, String url, String pagePath, String usernName) {
        WWMediaMiniProgram wwMediaMiniProgram = new WWMediaMiniProgram();
        // The schema comes from the ids stored at registration, and username is the passed id plus
        // "@app", so "abc" becomes "abc@app".
        wwMediaMiniProgram.schema = IWWAPIManager.get().getWwSchemaId();
        wwMediaMiniProgram.username = usernName + "@app";
        wwMediaMiniProgram.description = desc;
        wwMediaMiniProgram.title = title;
        wwMediaMiniProgram.path = pagePath;
        // When StringUtils.isEmpty reports the url empty, webpageUrl is left unset instead of
        // being assigned.
        if (!StringUtils.isEmpty(url)) {
            wwMediaMiniProgram.webpageUrl = url;
        }
        // Unlike the other builders, the thumbnail here goes into hdImageData. It is first shrunk
        // by BitmapUtils.imgCompress toward ShareUtils.WW_HDIMAGE_LIMIT_SIZE_MINIAPP, then
        // JPEG-encoded at quality 85.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (thumb != null) {
            thumb = BitmapUtils.imgCompress(thumb, ShareUtils.WW_HDIMAGE_LIMIT_SIZE_MINIAPP);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
            byte[] result = output.toByteArray();
            wwMediaMiniProgram.hdImageData = result;
        }
        sendReq(wwMediaMiniProgram);
    }


    private boolean sendReq(WWBaseMessage wxMediaMessage) {

        // Checking here means every share path fails with code "2001" before any message fields
        // are filled or a send is tried.
        if (!IWWAPIManager.get().getIWWAPI().isWWAppInstalled()) {
            ShareListenerManager.get().notifyError("ww_maia_share","2001", "企业微信未安装");
            return false;
        }
        // Each message carries the host package, its display name, and the app and agent ids
        // stored by registerApp; sContext must already be set by init.
        wxMediaMessage.appPkg = sContext.getPackageName();
        wxMediaMessage.appName = AppUtils.getAppName(sContext);
        wxMediaMessage.appId = IWWAPIManager.get().getWwAppId();
        wxMediaMessage.agentId = IWWAPIManager.get().getWwAgentId();
        // The boolean from sendMessage decides the outcome: false sends error "2000" to listeners,
        // true sends a success notice.
        boolean result = IWWAPIManager.get().getIWWAPI().sendMessage(wxMediaMessage);
        if (!result) {
            ShareListenerManager.get().notifyError("ww_maia_share","2000", "企业微信分享内部错误");
            //写入sharp
            Map<String, Object> eventData = new HashMap<>();
            // A failed send is also written as a "share_internal_fail" event with type "2".
            eventData.put("type", "2");
            eventData.put("code", "2000");
            eventData.put("errmsg", "企业微信分享内部错误");
            SharpUtils.writeEventVersion(sContext, "share_internal_fail", eventData);
        } else {

            ShareListenerManager.get().notifySuccess("ww_maia_share");
        }
        return result;
    }

}
