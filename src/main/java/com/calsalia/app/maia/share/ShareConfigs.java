/*
 * Holds the process-wide table from platform key to share API. init stores the application context
 * and registers the WEIXIN and WEIXINWORK implementations; until it runs, lookups from
 * ShareAdapter find nothing.
 */
package com.calsalia.app.maia.share;

import android.content.Context;
import android.util.SparseArray;

import com.calsalia.app.maia.share.interfaces.IShareApi;
import com.calsalia.app.maia.share.model.PlatformNames;
import com.calsalia.app.maia.share.ww.ShareWWApiImpl;
import com.calsalia.app.maia.share.wx.ShareWXApiImpl;

public class ShareConfigs {

    private Context app;

    /**
     * Keys are PLAT_FORMS ordinals, which is what ShareAdapter looks them up by.
     */
    public final SparseArray<IShareApi> platformShares = new SparseArray<>();

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is Null");
        }
        getInstance().app = context.getApplicationContext();
        getInstance().loadAndInitImpl();
    }

    private void loadAndInitImpl() {
        setShareApis(app, PlatformNames.PLAT_FORMS.WEIXIN, new ShareWXApiImpl());
        setShareApis(app, PlatformNames.PLAT_FORMS.WEIXINWORK, new ShareWWApiImpl());
    }

    private static class HOLDER {
        private static final ShareConfigs INSTANCE = new ShareConfigs();
    }

    public static ShareConfigs getInstance() {
        return HOLDER.INSTANCE;
    }

    private ShareConfigs() {
    }

    public Context getContext() {
        return app;
    }

    /**
     * onCreate runs before the API enters the table. SparseArray.append on a key that already
     * exists replaces its value, so calling init again swaps in fresh instances.
     */
    public void setShareApis(Context context, PlatformNames.PLAT_FORMS key, IShareApi value) {
        value.onCreate(context);
        platformShares.append(key.ordinal(), value);
    }

    public ShareConfigs setShareApis(Context context, int key, IShareApi value) {
        value.onCreate(context);
        platformShares.append(key, value);
        return this;
    }

}
