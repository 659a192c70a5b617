/*
 * Fixed list of platforms, each carrying a constant string returned by getAppId.
 */
package com.calsalia.app.maia.share.model;

public class PlatformNames {

    public enum PLAT_FORMS {
        WEIXIN ("MAIA_WEIXIN_ID"),
        WEIXINWORK ("MAIA_WEIXIN_WORK_ID"),
        COPY ("COPY");
        /**
         * Each constant passes its string here, and it can't change afterwards.
         */
        PLAT_FORMS(String appId) {
            this.appId = appId;
        }

        private final String appId;

        public String getAppId() {
            return appId;
        }

    }

}
