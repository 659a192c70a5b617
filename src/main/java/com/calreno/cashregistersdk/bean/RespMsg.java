/*
 * Plain holder for a response message: sixteen String fields, each with one setter and one getter
 * and no other logic. Codes, state, amounts, dates and times are all kept as unparsed text, so any
 * conversion or checking happens in the code that reads them.
 */
package com.calreno.cashregistersdk.bean;

/**
 * Uses the default constructor, so every field starts as null and stays null until its setter is
 * called. The setters accept null or any string without validation.
 */
public class RespMsg {

    private String charset;
    private String rspMessage;
    private String tradeNo;
    private String channelNo;
    private String payTime;
    private String orderId;
    private String settleDate;
    private String transState;
    private String extendInfo;
    private String version;
    /**
     * rspCode and rspMessage are independent fields; nothing here keeps them consistent with each
     * other or with transState.
     */
    private String rspCode;
    private String orderTime;
    private String merchantId;
    private String service;
    /**
     * transAmt is text, so an amount such as 100 or 1.00 is returned exactly as set, with no unit
     * or scale applied.
     */
    private String transAmt;
    private String signType;

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setRspMessage(String rspMessage) {
        this.rspMessage = rspMessage;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public void setTransState(String transState) {
        this.transState = transState;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRspCode(String rspCode) {
        this.rspCode = rspCode;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    /**
     * Each getter returns the stored reference directly, so a field that was never set returns
     * null.
     */
    public String getCharset() {
        return charset;
    }

    public String getRspMessage() {
        return rspMessage;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public String getTransState() {
        return transState;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getVersion() {
        return version;
    }

    public String getRspCode() {
        return rspCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getService() {
        return service;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public String getSignType() {
        return signType;
    }
}
