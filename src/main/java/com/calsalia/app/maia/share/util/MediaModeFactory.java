/*
 * Builds the share payload model for a given media mode from one argument list covering every
 * mode, passing each model only the fields it takes. Every mode except TEXT also wraps sharePaths,
 * bitmap and hdBitmap in an ImageMedia, and the mini-app fields reach MiniAppMedia alone.
 */
package com.calsalia.app.maia.share.util;

import android.graphics.Bitmap;

import com.calsalia.app.maia.share.model.AudioMedia;
import com.calsalia.app.maia.share.model.BaseMedia;
import com.calsalia.app.maia.share.model.ImageMedia;
import com.calsalia.app.maia.share.model.MiniAppMedia;
import com.calsalia.app.maia.share.model.TextMedia;
import com.calsalia.app.maia.share.model.VideoMedia;
import com.calsalia.app.maia.share.model.WebMedia;

import java.util.List;

public class MediaModeFactory {
    /**
     * Private so the class is used only through its static method.
     */
    private MediaModeFactory(){

    }

    public static BaseMedia getMedia(BaseMedia.MediaMode mode, String title, String summary, String url, String thumb, List<String> sharePaths, Bitmap bitmap, Bitmap hdBitmap, String miniAppId, String miniAppPath, int miniAppType, boolean hideShareTicket){
        switch (mode){
            case TEXT:
                return new TextMedia(title, summary, url);
            case IMAGE:
                return new ImageMedia(title, summary, url, sharePaths, bitmap, hdBitmap);
            case VIDEO:
                return new VideoMedia(title, summary, thumb, url, new ImageMedia(sharePaths, bitmap, hdBitmap));
            case AUDIO:
                // thumb fills two constructor slots here, the fourth and the last.
                return new AudioMedia(title, summary, url, thumb, new ImageMedia(sharePaths, bitmap, hdBitmap), thumb);
            case MINI_APP:
                return new MiniAppMedia(title, summary, url, thumb, new ImageMedia(sharePaths, bitmap, hdBitmap), miniAppId, miniAppPath, miniAppType, hideShareTicket);
            // Any mode without its own case lands here and becomes a WebMedia carrying the
            // thumbnail and image.
            default:
                return new WebMedia(title, summary, url, thumb, new ImageMedia(sharePaths, bitmap, hdBitmap));
        }
    }
}
