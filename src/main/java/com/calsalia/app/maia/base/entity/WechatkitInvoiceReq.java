/*
 * Request carrying a shop id and a card id, built with build(shopId, cardId). Both getters turn a
 * null or empty value into "", so callers never receive null.
 */
package com.calsalia.app.maia.base.entity;

import android.text.TextUtils;

/****
 * 开发票码扫描传参接口
 */
public class WechatkitInvoiceReq {
    private String shopId;//商家码
    private String cardId;//开发票扫描码

    /**
     * Leaves both fields null, which the getters then report as "".
     */
    public WechatkitInvoiceReq() {
    }

    public static WechatkitInvoiceReq build(String shopId, String cardId) {
        WechatkitInvoiceReq request = new WechatkitInvoiceReq();
        request.shopId = shopId;
        request.cardId = cardId;
        return request;
    }

    public String getShopId() {
        if (TextUtils.isEmpty(shopId)) {
            return "";
        }
        return shopId;
    }

    public String getCardId() {
        if (TextUtils.isEmpty(cardId)) {
            return "";
        }
        return cardId;
    }
}
