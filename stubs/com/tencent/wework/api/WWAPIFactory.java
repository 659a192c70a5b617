// Stand-in for the WeCom OpenSDK factory: hands out a handle that talks to no app (WeCom is not installed here).
package com.tencent.wework.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {
    /** Package of the WeCom app: the handle answers from whether it is installed, which it never is on this host. */
    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return schema != null;
            }

            @Override
            public boolean isWWAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWWAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                // no WeCom app to hand the message to
                return false;
            }
        };
    }
}
