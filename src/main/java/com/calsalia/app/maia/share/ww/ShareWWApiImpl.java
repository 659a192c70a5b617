/*
 * Adapts the shared IShareApi contract to enterprise WeChat sharing. Each media model is unpacked
 * into plain arguments and handed to the WWorkManager singleton, which builds and sends the
 * message. onCreate must run before any share or hasInstalled call, because that is where the
 * manager reference is fetched. Images are size-checked here before forwarding. Listeners are
 * registered under the same "ww_maia_share" key the manager uses when it reports results.
 */
package com.calsalia.app.maia.share.ww;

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
import com.calsalia.app.maia.share.ww.manager.WWorkManager;

import java.io.ByteArrayOutputStream;

public class ShareWWApiImpl implements IShareApi {
    private final String TAG = ShareWWApiImpl.class.getSimpleName();
    private WWorkManager wechatManager;
    /**
     * Upper bound in bytes for a shared image: 1024 * 1024 * 10 = 10,485,760.
     */
    private static final int IMAGE_LIMIT_SIZE = 1024 * 1024 * 10;
    private static final int THUMB_LIMIT_SIZE = 32 * 1024;

    @Override
    public boolean hasInstalled() {
        return wechatManager.hasInstalled();
    }

    @Override
    public void onCreate(Context context) {
        wechatManager = WWorkManager.get();
    }


    @Override
    public void shareText(TextMedia text) {
        wechatManager.shareText(text.getTitle(), text.getText());
    }

    @Override
    public void shareImage(ImageMedia image) {

        // A non-empty URL list wins over an in-memory bitmap, and only its first entry is checked
        // and shared. When both are absent, nothing is sent and no listener is notified.
        if (!image.getImageUrl().isEmpty()) {

            if (imageIsAllow(image.getImageUrl().get(0))) {
                wechatManager.shareImage(image.getThumb(), image.getImageUrl().get(0));
            } else {
                LogUtils.d("图片超过了10mb限制");
            }

        } else if (image.getImg() != null) {
            if (imageIsAllow(image.getImg())) {
                wechatManager.shareImage(image.getThumb(), image.getImg());
            } else {
                LogUtils.e("图片超过了10mb限制");
            }

        }
    }

    @Override
    public void shareWeb(WebMedia web) {
        // Only the thumbnail bitmap of the nested image media is passed on, so the Bitmap overload
        // of WWorkManager.shareWeb is the one called.
        wechatManager.shareWeb(web.getTitle(),web.getText(),web.getImageMedia().getThumb(),web.getUrl());
    }

    @Override
    public void shareVideo(VideoMedia video) {
        wechatManager.shareVideo(video.getTitle(),video.getText(),video.getImgMedia().getThumb(),video.getVideoUrl());
    }

    @Override
    public void shareAudio(AudioMedia audio) {

    }

    @Override
    public void shareMiniApp(MiniAppMedia miniApp) {
        // The mini-app id goes in as the username argument, to which the manager appends "@app".
        wechatManager.shareMiniApp(miniApp.getTitle(), miniApp.getText(),miniApp.getImageMedia().getThumb(), miniApp.getUrl(), miniApp.getPagePath(), miniApp.getMiniAppId());
    }


    @Override
    public void setShareListener(ShareListener listener) {
        // WWorkManager.sendReq reports success and errors under this same key.
        ShareListenerManager.get().addListener("ww_maia_share", listener);
    }

    /**
     * 判断文件是否超过10M
     *
     * @param imgUrl 待判断文件
     * @return true 未超过10M, false超过10M
     */
    private boolean imageIsAllow(String imgUrl) {

        long len = ShareUtils.getFileSize(imgUrl);

        // A negative size from ShareUtils.getFileSize fails the check, as does anything above
        // 10,485,760 bytes; for example, a 10,485,761-byte file is refused.
        return len >= 0 && len <= IMAGE_LIMIT_SIZE;
    }

    /**
     * 判断图片压缩后是否超过10M
     *
     * @param bitmap 待判断图片
     * @return true 未超过10M, false超过10M
     */
    private boolean imageIsAllow(Bitmap bitmap) {

        // The size tested is that of a JPEG encoding at quality 85, not the bitmap's pixel memory,
        // so a large bitmap that compresses well can still pass. The encoded bytes are dropped
        // after the check.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        byte[] result = output.toByteArray();
        int len = result.length;
        return len <= IMAGE_LIMIT_SIZE;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setSharePlatformScene(int sharePlatformScene) {

    }

}
