/*
 * Share entry points that ShareDialog calls, creating ShareAction as the implementation. Each call
 * receives the channel type and scene of the clicked ShareItem, plus the dialog's OnShareListener,
 * which is passed straight through.
 */
package com.calsalia.app.maia.share.interfaces;

import android.graphics.Bitmap;

import com.calsalia.app.maia.base.entity.OnShareListener;

import java.util.List;

public interface ShareInterface {

    void shareText(String title, String desc, int type, int scene, OnShareListener callBack);

    /**
     * The two image overloads differ only in their last argument. This one takes a list of image
     * names or URLs, and the next takes a single Bitmap. ShareDialog casts null to List to reach
     * this form.
     */
    void shareImage(String title, Bitmap thumb, int type, int scene, OnShareListener callBack, List<String> imgNames);

    void shareImage(String title, Bitmap thumb, int type, int scene, OnShareListener callBack, Bitmap img);

    void shareVideo(String title, Bitmap thumb, String desc, int type, int scene, OnShareListener callBack, String url);

    void shareAudio(String title, Bitmap thumb, String desc, int type, int scene, OnShareListener callBack, String url);

    void shareWeb(String title, Bitmap thumb, String desc, int type, int scene, OnShareListener callBack, String url);

    /**
     * Long mini-app form with env and ticket. The model's MiniAppMedia carries fields of the same
     * names.
     */
    void shareMiniApp(String title, String desc, Bitmap thumb, String pagePath, String miniId, int type, int scene, int env, boolean ticket, OnShareListener callBack, String pageUrl);
    /**
     * Short mini-app form without env and ticket. ShareDialog uses this one, passing the model URL
     * as pageUrl.
     */
    void shareMiniApp(String title, String desc, Bitmap thumb, String pagePath, String miniId, int type, int scene, OnShareListener callBack, String pageUrl);

    boolean isInstallApp(int type);
}
