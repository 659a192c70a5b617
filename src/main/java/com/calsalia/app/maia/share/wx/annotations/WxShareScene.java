/*
 * Scene codes stored by ShareWXApiImpl and translated in WechatManager.sendReq; NoScene (-1)
 * matches no branch there.
 */
package com.calsalia.app.maia.share.wx.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *wx分享场景注解标识
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WxShareScene {
    int NoScene = -1;
    int WXSceneSession = 1;
    int WXSceneTimeline = 2;
    int WXSceneFavorite = 3;
    int WXSceneSpecifiedContact = 4;
    int WXSceneStatus = 5;
}
