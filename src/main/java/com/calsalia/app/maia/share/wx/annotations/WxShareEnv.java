/*
 * Mini-program environment codes passed as miniprogramType: 0 release, 1 test, 2 preview.
 */
package com.calsalia.app.maia.share.wx.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *wx小程序打开哪个环境注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WxShareEnv {
     int RELEASE = 0;
     int TEST = 1;
     int PREVIEW = 2;
}
