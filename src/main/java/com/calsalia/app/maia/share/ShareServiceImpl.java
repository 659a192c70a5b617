/*
 * Exposes the share module as a routed ShareService. init prepares ShareConfigs, creates the
 * ShareAction that every share call goes through, and registers the WeChat and WeCom ids. The
 * other methods either open a ShareDialog or translate their arguments into ShareAction calls.
 * share is assigned only in init with a non-null context, so init must run before isInstallApp or
 * any share method.
 */
package com.calsalia.app.maia.share;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.share.interfaces.ShareInterface;
import com.calsalia.app.maia.share.model.PlatformNames;
import com.calsalia.app.maia.share.ui.ShareDialog;
import com.calsalia.app.maia.share.util.ShareUtils;
import com.calsalia.app.maia.share.ww.manager.IWWAPIManager;
import com.calsalia.app.maia.share.wx.manager.IWXAPIManager;

import java.util.List;

@Route(path = BaseConstant.ServicePath.SERVICE_SHARE)
public class ShareServiceImpl implements ShareService {
    /** ShareDialog's channel number of WeChat. */
    private static final int PLAT_WEIXIN = 1;

    private ShareInterface share;

    @Override
    public void init(Context context) {
        // With a null context nothing is set up and share stays null.
        if (null != context) {
            ShareConfigs.init(context);
            share = new ShareAction();
            // the share APIs get their ids from the app's meta-data before the first share;
            // the one WeCom id serves as its corp id and schema
            registerWxApp(context, ShareUtils.getMetaData(context, PlatformNames.PLAT_FORMS.WEIXIN.getAppId()));
            String wwId = ShareUtils.getMetaData(context, PlatformNames.PLAT_FORMS.WEIXINWORK.getAppId());
            registerWWApp(context, null, wwId, wwId);
        }
    }


    @Override
    public void registerWxApp(Context context, String appId) {
        IWXAPIManager.get().registerApp(context, appId);
    }

    @Override
    public void registerWWApp(Context context,
                              String agentId,
                              String corpId,
                              String secret) {
        // The manager receives corpId, secret and agentId in that order, unlike this method's
        // agentId-first order.
        IWWAPIManager.get().registerApp(context, corpId, secret, agentId);
    }

    @Override
    public boolean isInstallApp(int platformId, OnShareListener callBack) {
        // The callback hears success or notInstalled to match the returned boolean, so callers may
        // rely on either.
        boolean isInstalled = share.isInstallApp(platformId);
        if (isInstalled) {
            if (callBack != null)
                callBack.success();
        } else {
            if (callBack != null)
                callBack.notInstalled();
        }
        return isInstalled;
    }

    @Override
    public void showShare(FragmentActivity activity, ShareModel model, OnShareListener callBack) {
        if (null != activity) {

            // The dialog gets the model as passed and is shown with an empty fragment tag; a null
            // activity shows nothing.
            new ShareDialog()
                    .setData(model)
                    .setCallBack(callBack)
                    .show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public void showShare(FragmentActivity activity, String title,
                          List<Integer> platforms, OnShareListener callBack) {
        if (null != activity) {
            // Only title, channels and dialogType 1 are set on the model; the other fields keep
            // ShareModel's defaults.
            ShareModel model = new ShareModel();
            model.title = title;
            model.channels = platforms;
            model.dialogType = 1;

            new ShareDialog()
                    .setData(model)
                    .setCallBack(callBack)
                    .show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public void share(ShareModel model, OnShareListener callBack) {
        // model must not be null. Category 0 shares text, 1 an image, 2 a web page, 3 and 4 both a
        // video, and 5 a mini program with env and ticket from the model. Any other category does
        // nothing, and the callback never fires.
        if (model.category == 0) {
            share.shareText(model.title, model.desc, model.platType,
                    model.platScene, callBack);
        } else if (model.category == 1) {
            share.shareImage(model.title, model.thumb, model.platType,
                    model.platScene, callBack,model.img);
        } else if (model.category == 2) {
            share.shareWeb(model.title, model.thumb, model.desc, model.platType,
                    model.platScene, callBack, model.url);
        } else if (model.category == 3 || model.category == 4) {
            share.shareVideo(model.title, model.thumb, model.desc, model.platType,
                    model.platScene, callBack, model.url);
        } else if (model.category == 5) {
            share.shareMiniApp(model.title, model.desc, model.thumb,
                    model.pagePath, model.miniId, model.platType,
                    model.platScene, model.env, model.ticket, callBack, model.url);
        }
    }

    // The typed calls read their arguments in the order ShareService declares. They share to WeChat (the app
    // registered with registerWxApp) in the given scene; the thumb is compressed as the share code does anyway.
    @Override
    public void shareText(String appId, String text, int sceneType, int compressThumbType, OnShareListener callBack) {
        // appId is not read, and the text is shared with a null title.
        share.shareText(null, text, PLAT_WEIXIN, sceneType, callBack);
    }

    @Override
    public void shareImage(String appId, Bitmap bitmap, Bitmap bitmapThumb, int sceneType,
                           int compressThumbType, OnShareListener callBack) {
        // bitmap becomes the shared picture and bitmapThumb the thumbnail.
        share.shareImage(null, bitmapThumb, PLAT_WEIXIN, sceneType, callBack, bitmap);
    }

    @Override
    public void shareWeb(String appId, String url, Bitmap bitmapThumb, String title, int sceneType,
                         int compressThumbType, OnShareListener callBack) {
        // The web page is shared with no description text.
        share.shareWeb(title, bitmapThumb, null, PLAT_WEIXIN, sceneType, callBack, url);
    }

    @Override
    public void shareVideo(String appId, String videoUrl, Bitmap bitmapThumb, String title, int sceneType,
                           int compressThumbType, OnShareListener callBack) {
        share.shareVideo(title, bitmapThumb, null, PLAT_WEIXIN, sceneType, callBack, videoUrl);
    }

    @Override
    public void shareAudio(String appId, String audioUrl, Bitmap bitmapThumb, String title, int sceneType,
                           int compressThumbType, OnShareListener callBack) {
        // Audio is reachable only through this typed call, because share(ShareModel) has no audio
        // category.
        share.shareAudio(title, bitmapThumb, null, PLAT_WEIXIN, sceneType, callBack, audioUrl);
    }

    @Override
    public void shareMiniApp(String appId, String webUrl, Bitmap bitmapThumb, String miniAppPath, String shareTitle,
                             int sceneType, int miniAppVersionCode, String userNameAndSecret, OnShareListener callBack) {
        // userNameAndSecret is passed as the mini program id and miniAppVersionCode as env. ticket
        // is always true and the description is null.
        share.shareMiniApp(shareTitle, null, bitmapThumb, miniAppPath, userNameAndSecret, PLAT_WEIXIN,
                sceneType, miniAppVersionCode, true, callBack, webUrl);
    }
}
