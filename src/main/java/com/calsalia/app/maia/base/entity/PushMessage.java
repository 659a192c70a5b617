package com.calsalia.app.maia.base.entity;

/**
 * A push notification the user opened (IPushService.OnNotifyMessageClickListener).
 */
public class PushMessage {
}
