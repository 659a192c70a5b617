/*
 * Turns each share request into a configured ShareAdapter and runs it. Every public share method
 * maps the channel number to a platform with getSharePlatForms, sets the media mode and that
 * kind's fields on a new adapter, tells the caller's listener that sharing started, and hands off
 * to setCallbackAndShare. That method bridges the adapter's ShareListener to the caller's
 * OnShareListener before calling share. No state lives between calls: each request builds its own
 * adapter, so image URLs or other fields never carry over from one share into the next.
 */
package com.calsalia.app.maia.share;

import android.graphics.Bitmap;

import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.share.interfaces.ShareInterface;
import com.calsalia.app.maia.share.interfaces.ShareListener;
import com.calsalia.app.maia.share.model.BaseMedia;
import com.calsalia.app.maia.share.model.PlatformNames;

import java.util.List;

public class ShareAction implements ShareInterface {


    @Override
    public boolean isInstallApp(int channel) {
        // Only the platform is set here because isInstall reads nothing else; an unlisted channel
        // falls to WEIXIN, so the answer is then about WEIXIN.
        return new ShareAdapter()
                .setPlatForm(getSharePlatForms(channel))
                .isInstall();
    }

    @Override
    public void shareText(String title, String text, int channel, int platformScene, OnShareListener onShareListener) {
        ShareAdapter adapter = new ShareAdapter()
                .setTitle(title)
                .setText(text)
                .setMediaMode(BaseMedia.MediaMode.TEXT)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene);
        // start is called before share, so the listener hears of the start before any result. The
        // second argument is 0 for text, 1 for images, 2 for web pages, 3 for both video and
        // audio, and 5 for mini programs.
        if (onShareListener != null) onShareListener.start(channel,0);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareImage(String title, Bitmap thumb, int channel, int platformScene, OnShareListener onShareListener, List<String> imageUrls) {
        // The URL list's entries are added to the adapter's own list when the list is not null; a
        // null list leaves the adapter with no URLs.
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.IMAGE)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setThumb(thumb)
                .setTitle(title)
                .setImageUrls(imageUrls);
        if (onShareListener != null) onShareListener.start(channel,1);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareImage(String title, Bitmap thumb,
                           int channel, int platformScene, OnShareListener onShareListener,Bitmap shareImage) {
        // Same as the list variant, except the picture goes in as a Bitmap through setShareImg and
        // the URL list stays empty.
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.IMAGE)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setThumb(thumb)
                .setTitle(title)
                .setShareImg(shareImage);
        if (onShareListener != null) onShareListener.start(channel,1);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareWeb(String title, Bitmap thumb, String text, int channel, int platformScene, OnShareListener onShareListener, String url) {
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.WEB)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setThumb(thumb)
                .setText(text)
                .setTitle(title)
                .setUrl(url);
        if (onShareListener != null) onShareListener.start(channel,2);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareVideo(String title, Bitmap thumb, String text, int channel, int platformScene, OnShareListener onShareListener, String url) {
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.VIDEO)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setTitle(title)
                .setThumb(thumb)
                .setText(text)
                .setUrl(url);
        if (onShareListener != null) onShareListener.start(channel,3);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareAudio(String title, Bitmap thumb, String text, int channel, int platformScene, OnShareListener onShareListener, String url) {
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.AUDIO)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setTitle(title)
                .setThumb(thumb)
                .setText(text)
                .setUrl(url);
        if (onShareListener != null) onShareListener.start(channel,3);
        setCallbackAndShare(onShareListener, adapter);
    }

    /**
     * With a null callback no ShareListener is set, yet share still runs, so the share goes ahead
     * and nobody hears its outcome. Otherwise each of the four outcomes is forwarded one to one,
     * with onError's code and message passed through unchanged.
     */
    private void setCallbackAndShare(OnShareListener callback, ShareAdapter share) {
        if (callback != null) {
            share.setShareCallBack(new ShareListener() {
                @Override
                public void onSuccess() {
                    callback.success();
                }

                @Override
                public void onError(String errorCode, String msg) {
                    callback.fail(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    callback.cancel();
                }

                @Override
                public void notInstalled() {
                    callback.notInstalled();
                }
            });
        }
        // This runs even when the platform has no registered API; the adapter then reports error
        // "2000" through the listener set above.
        share.share();
    }

    @Override
    public void shareMiniApp(String title, String des, Bitmap thumb, String pagePath, String miniAppId,
                             int channel, int platformScene, OnShareListener onShareListener, String url) {
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.MINI_APP)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setTitle(title)
                .setThumb(thumb)
                .setText(des)
                .setPagePath(pagePath)
                .setMiniAppId(miniAppId)
                .setUrl(url);
        if (onShareListener != null) onShareListener.start(channel,5);
        setCallbackAndShare(onShareListener, adapter);
    }

    @Override
    public void shareMiniApp(String title, String des, Bitmap thumb, String pagePath, String miniAppId, int channel, int platformScene, int env, boolean ticket, OnShareListener onShareListener, String url) {
        // Unlike the shorter mini-program overload, this one also sets env and ticket; the shorter
        // one leaves them at the adapter's defaults of 0 and false.
        ShareAdapter adapter = new ShareAdapter()
                .setMediaMode(BaseMedia.MediaMode.MINI_APP)
                .setPlatForm(getSharePlatForms(channel))
                .setPlatformScene(platformScene)
                .setTitle(title)
                .setThumb(thumb)
                .setText(des)
                .setPagePath(pagePath)
                .setMiniAppId(miniAppId)
                .setEnv(env)
                .setTicket(ticket)
                .setUrl(url);
        if (onShareListener != null) onShareListener.start(channel,5);
        setCallbackAndShare(onShareListener, adapter);
    }

    /**
     * 根据功能编号决定转发到什么平台
     */
    private PlatformNames.PLAT_FORMS getSharePlatForms(int channel) {
        // Channels 1 and 3 and any unlisted number give WEIXIN, 2 gives WEIXINWORK and 4 gives
        // COPY; for example channel 7 hits default and shares to WEIXIN. ShareConfigs.init
        // registers APIs only for WEIXIN and WEIXINWORK, so COPY finds none unless something
        // registers one under its ordinal.
        switch (channel) {
            case 1:
                return PlatformNames.PLAT_FORMS.WEIXIN;
            case 2:
                return PlatformNames.PLAT_FORMS.WEIXINWORK;
            case 3:
                return PlatformNames.PLAT_FORMS.WEIXIN;
            case 4:
                return PlatformNames.PLAT_FORMS.COPY;
            default:
                return PlatformNames.PLAT_FORMS.WEIXIN;
        }
    }
}
