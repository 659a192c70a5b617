/*
 * Source-retained share-type codes 0 to 2 for mini program, video or music, and default.
 */
package com.calsalia.app.maia.share.wx.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *wx分享类型注解标识
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WxShareType {
    int WXShareMini = 0;
    int WXShareVideoOrMusic = 1;
    int WXDefault = 2;
}
