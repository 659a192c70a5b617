/*
 * Declares the contract for a platform share backend. onCreate takes the Context it starts from,
 * setShareListener registers the ShareListener, and there is one share method per media model type
 * from the model package.
 */
package com.calsalia.app.maia.share.interfaces;

import android.content.Context;

import com.calsalia.app.maia.share.model.AudioMedia;
import com.calsalia.app.maia.share.model.ImageMedia;
import com.calsalia.app.maia.share.model.MiniAppMedia;
import com.calsalia.app.maia.share.model.TextMedia;
import com.calsalia.app.maia.share.model.VideoMedia;
import com.calsalia.app.maia.share.model.WebMedia;

public interface IShareApi {
    void onCreate(final Context act);

    boolean hasInstalled();

    void setShareListener(final ShareListener listener);

    void shareText(TextMedia media);

    void shareImage(ImageMedia media);

    void shareWeb(WebMedia media);

    void shareAudio(AudioMedia media);

    void shareVideo(VideoMedia media);

    void shareMiniApp(MiniAppMedia media);

    void setSharePlatformScene(int scene);

    void clear();
}
