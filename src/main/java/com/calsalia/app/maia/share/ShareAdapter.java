/*
 * Collects the pieces of one share through chained setters. share then builds the media object
 * with MediaModeFactory, looks up the platform's IShareApi in ShareConfigs by the platform enum's
 * ordinal, and calls the method that matches the media type. Nothing resets an adapter's fields,
 * so ShareAction builds a new adapter for each request.
 */
package com.calsalia.app.maia.share;

import android.graphics.Bitmap;

import com.calsalia.app.maia.share.interfaces.IShareApi;
import com.calsalia.app.maia.share.interfaces.ShareListener;
import com.calsalia.app.maia.share.model.AudioMedia;
import com.calsalia.app.maia.share.model.BaseMedia;
import com.calsalia.app.maia.share.model.ImageMedia;
import com.calsalia.app.maia.share.model.MiniAppMedia;
import com.calsalia.app.maia.share.model.PlatformNames;
import com.calsalia.app.maia.share.model.TextMedia;
import com.calsalia.app.maia.share.model.VideoMedia;
import com.calsalia.app.maia.share.model.WebMedia;
import com.calsalia.app.maia.share.util.MediaModeFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter {
    private String title, text, url, extra, pagePath, miniAppId;
    private BaseMedia.MediaMode mode;
    private Bitmap thumb, shareImg;
    /**
     * Accumulates: every setImageUrl call and every non-null setImageUrls call appends, and
     * nothing removes entries, so two calls give both sets of URLs in call order.
     */
    private final List<String> imageUrl = new ArrayList<>();

    private PlatformNames.PLAT_FORMS platForms;
    private ShareListener listener;
    /**
     * platformScene, env and ticket stay 0, 0 and false unless set, and are passed on unchanged.
     */
    private int platformScene;
    private int env;
    private boolean ticket;

    public ShareAdapter setEnv(int env) {
        this.env = env;
        return this;
    }

    public ShareAdapter setTicket(boolean ticket) {
        this.ticket = ticket;
        return this;
    }

    public ShareAdapter setPlatformScene(int platformScene) {
        this.platformScene = platformScene;
        return this;
    }

    public ShareAdapter setPlatForm(PlatformNames.PLAT_FORMS platForms) {
        this.platForms = platForms;
        return this;
    }

    public ShareAdapter setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAdapter setText(String text) {
        this.text = text;
        return this;
    }

    public ShareAdapter setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareAdapter setThumb(Bitmap thumb) {
        this.thumb = thumb;
        return this;
    }
    public ShareAdapter setShareImg(Bitmap shareImg) {
        this.shareImg = shareImg;
        return this;
    }

    public ShareAdapter setImageUrl(String imageUrl) {
        this.imageUrl.add(imageUrl);
        return this;
    }

    public ShareAdapter setImageUrls(List<String> imageUrls) {
        if (imageUrls != null)
            this.imageUrl.addAll(imageUrls);
        return this;
    }


    public ShareAdapter setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public ShareAdapter setPagePath(String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    public ShareAdapter setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
        return this;
    }


    public ShareAdapter setMediaMode(BaseMedia.MediaMode mode) {
        this.mode = mode;
        return this;
    }

    public ShareAdapter setShareCallBack(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // Every field is passed whatever the mode; the mode decides which media type the factory
        // returns.
        BaseMedia media = MediaModeFactory.getMedia(mode,
                title,
                text,
                extra,
                url,
                imageUrl,
                thumb,
                shareImg,
                pagePath,
                miniAppId,
                env,
                ticket);

        // setPlatForm must have been called before share because the key is read from the
        // platform's ordinal. The lookup matches only an API registered under that same ordinal.
        IShareApi shareApis = ShareConfigs.getInstance().platformShares.get(platForms.ordinal());
        if (shareApis == null) {
            // no API for this platform (copy is the dialog's own action): the caller still gets an answer
            if (listener != null) {
                listener.onError("2000", "不支持的分享平台");
            }
            return;
        }
        // 判断应用是否安装，未安装时回调 notInstalled
        if (shareApis.hasInstalled()) {
            // Each platform has a single API object in ShareConfigs, so these calls overwrite
            // whatever the previous share set. Setting them right before dispatch sends this
            // share's result to this adapter's listener.
            shareApis.setShareListener(listener);
            shareApis.setSharePlatformScene(platformScene);

            // If the media is none of these six types, nothing is dispatched and no callback
            // fires.
            if (media instanceof TextMedia) {
                shareApis.shareText((TextMedia) media);
            } else if (media instanceof ImageMedia) {
                shareApis.shareImage((ImageMedia) media);
            } else if (media instanceof VideoMedia) {
                shareApis.shareVideo((VideoMedia) media);
            } else if (media instanceof AudioMedia) {
                shareApis.shareAudio((AudioMedia) media);
            } else if (media instanceof MiniAppMedia) {
                shareApis.shareMiniApp((MiniAppMedia) media);
            } else if (media instanceof WebMedia) {
                shareApis.shareWeb((WebMedia) media);
            }
        } else if (listener != null) {
            // Not-installed is reported only through the listener; with no listener the call ends
            // silently.
            listener.notInstalled();
        }
    }

    //判断能否唤起app
    public boolean isInstall() {

        // Same lookup as share. It answers false both when no API is registered for the platform
        // and when that platform's app is not installed.
        IShareApi shareApis = ShareConfigs.getInstance().platformShares.get(platForms.ordinal());
        if (shareApis == null) {
            return false;
        }
        if (shareApis.hasInstalled()) {
            return true;
        }
        return false;
    }
}
