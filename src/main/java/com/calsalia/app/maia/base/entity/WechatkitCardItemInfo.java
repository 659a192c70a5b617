/*
 * Serializable card item with a card id, an encrypted code and an app id. No constructor or setter
 * assigns these fields, so they must be filled from outside, for example by deserialization.
 */
package com.calsalia.app.maia.base.entity;

import java.io.Serializable;

public class WechatkitCardItemInfo implements Serializable {
    private String card_id;//发票卡片id
    private String encrypt_code;//微信加密code
    private String app_id;//商家微信公众号id

    public String getCardId() {
        return card_id;
    }

    public String getEncryptCode() {
        return encrypt_code;
    }

    public String getAppId() {
        return app_id;
    }
}
