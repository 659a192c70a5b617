/*
 * Adapts the generic share interface to WeChat: each share method unpacks a media model and hands
 * its fields, with the stored scene, to the WechatManager singleton, which builds and sends the
 * request. onCreate must run before any share call or hasInstalled, since those dereference the
 * manager it fetches. Images are checked against a 10 MiB limit first, by file size for a path or
 * by encoded size for a bitmap. An oversized image is only logged and never sent.
 */
package com.calsalia.app.maia.share.wx;

import android.content.Context;
import android.graphics.Bitmap;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.share.ShareListenerManager;
import com.calsalia.app.maia.share.interfaces.IShareApi;
import com.calsalia.app.maia.share.interfaces.ShareListener;
import com.calsalia.app.maia.share.model.AudioMedia;
import com.calsalia.app.maia.share.model.ImageMedia;
import com.calsalia.app.maia.share.model.MiniAppMedia;
import com.calsalia.app.maia.share.model.TextMedia;
import com.calsalia.app.maia.share.model.VideoMedia;
import com.calsalia.app.maia.share.model.WebMedia;
import com.calsalia.app.maia.share.util.ShareUtils;
import com.calsalia.app.maia.share.wx.manager.WechatManager;

import java.io.ByteArrayOutputStream;

public class ShareWXApiImpl implements IShareApi {
    private final String TAG=ShareWXApiImpl.class.getSimpleName();
    /**
     * Holds a WxShareScene code until clear() sets it to 0, which matches no branch in
     * WechatManager.sendReq, so req.scene is left untouched.
     */
    private int scene;
    private static final int THUMB_LIMIT_SIZE = 32 * 1024;
    private static final int IMAGE_LIMIT_SIZE = 10 * 1024 * 1024;
    private WechatManager wechatManager;

    @Override
    public void setSharePlatformScene(int sharePlatformScene) {
        this.scene = sharePlatformScene;
    }

    @Override
    public boolean hasInstalled() {
        return wechatManager.hasInstalled();
    }

    @Override
    public void onCreate(Context context) {
        wechatManager = WechatManager.get();
    }

    @Override
    public void shareText(TextMedia textMedia) {

        wechatManager.shareText(scene,textMedia.getTitle(),textMedia.getText());
    }

    @Override
    public void shareImage(ImageMedia imageMedia) {
        // A non-empty URL list wins and only its first entry is used; the bitmap is consulted only
        // when the list is empty.
        if(!imageMedia.getImageUrl().isEmpty()){
            if(imageIsAllow(imageMedia.getImageUrl().get(0))){
                wechatManager.shareImage(scene,imageMedia.getThumb(),imageMedia.getImageUrl().get(0));
            }else {
                LogUtils.d("图片超过了10mb限制");
            }


        }else{
            // With an empty list and no bitmap, nothing is sent and no listener is told.
            if(imageMedia.getImg()!=null){
                if (imageIsAllow(imageMedia.getImg())) {
                    wechatManager.shareImage(scene,imageMedia.getThumb(),imageMedia.getImg());
                }else {
                    LogUtils.e("图片超过了10mb限制");
                }

            }
        }
    }

    @Override
    public void shareWeb(WebMedia webMedia) {
        // Web, video, audio and mini-program shares take the thumbnail from the nested image
        // media; WechatManager shrinks it when the size check fails.
        wechatManager.shareWeb(scene,webMedia.getTitle(),webMedia.getText(),webMedia.getImageMedia().getThumb(),webMedia.getUrl());
    }

    @Override
    public void shareVideo(VideoMedia videoMedia) {
        wechatManager.shareVideo(scene,videoMedia.getTitle(),videoMedia.getText(),videoMedia.getImgMedia().getThumb(),videoMedia.getVideoUrl());

    }

    @Override
    public void shareAudio(AudioMedia audioMedia) {

        wechatManager.shareAudio(scene,audioMedia.getTitle(),audioMedia.getText(),audioMedia.getImageMedia().getThumb(),audioMedia.getMusicUrl(),audioMedia.getUrl());
    }

    @Override
    public void shareMiniApp(MiniAppMedia miniAppMedia) {

        wechatManager.shareMiniApp(scene,miniAppMedia.getTitle(),miniAppMedia.getText(),miniAppMedia.getImageMedia().getThumb(),miniAppMedia.getUrl(),miniAppMedia.getPagePath(),miniAppMedia.getMiniAppId(),miniAppMedia.getEnv(),miniAppMedia.getTicket());

    }

    @Override
    public void setShareListener(ShareListener shareListener) {
        // The key must match the "wx_maia_share" key that WechatManager and WxRespManager notify.
        ShareListenerManager.get().addListener("wx_maia_share",shareListener);
    }

    private boolean imageIsAllow(String url){


        // A file of exactly 10 MiB (10,485,760 bytes) still passes; larger or missing files are refused.
        long size = ShareUtils.getFileSize(url);
        if(size<0 || size>IMAGE_LIMIT_SIZE){
            return false;
        }

        return true;
    }

    private boolean imageIsAllow(Bitmap bitmap) {
        // Measures the bitmap by encoding it as JPEG at quality 85 in memory; those bytes are then
        // dropped and the original bitmap is passed on, and WechatManager compresses it again
        // before sending.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byte[] result = baos.toByteArray();
        if (result.length <= IMAGE_LIMIT_SIZE) {
            // 限制内
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clear() {
        // Only the scene is reset; the listener added in setShareListener stays registered.
        scene = 0;

    }
}
