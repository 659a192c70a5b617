/*
 * Parses a payment-info JSON object with Gson into a PayInfo holding two optional blocks, wx_jsapp
 * and unpay, each with its own objectFromData for parsing a block alone. These shapes differ from
 * the same-named nested classes in PassInfo. There is no al_jsapp block, and UnpayBean carries
 * transaction fields such as trans_no and pay_amount instead of request fields, so the two sets of
 * classes are not interchangeable.
 */
package com.calreno.cashregistersdk.bean;

import com.google.gson.Gson;

public class PayInfo {

    private WxJsappBean wx_jsapp;
    private UnpayBean unpay;

    /**
     * A new Gson maps keys to fields by exact name. Missing keys leave a field null, unknown keys
     * are dropped, null or empty input returns null, and malformed input throws.
     */
    public static PayInfo objectFromData(String str) {

        return new Gson().fromJson(str, PayInfo.class);
    }

    public WxJsappBean getWx_jsapp() {
        return wx_jsapp;
    }

    public void setWx_jsapp(WxJsappBean wx_jsapp) {
        this.wx_jsapp = wx_jsapp;
    }

    public UnpayBean getUnpay() {
        return unpay;
    }

    public void setUnpay(UnpayBean unpay) {
        this.unpay = unpay;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "wx_jsapp=" + wx_jsapp +
                ", unpay=" + unpay +
                '}';
    }

    public static class WxJsappBean {

        private String jsAppUrl;
        private String jsAppId;

        public static WxJsappBean objectFromData(String str) {

            return new Gson().fromJson(str, WxJsappBean.class);
        }

        public String getJsAppUrl() {
            return jsAppUrl;
        }

        public void setJsAppUrl(String jsAppUrl) {
            this.jsAppUrl = jsAppUrl;
        }

        public String getJsAppId() {
            return jsAppId;
        }

        public void setJsAppId(String jsAppId) {
            this.jsAppId = jsAppId;
        }

        @Override
        public String toString() {
            return "WxJsappBean{" +
                    "jsAppUrl='" + jsAppUrl + '\'' +
                    ", jsAppId='" + jsAppId + '\'' +
                    '}';
        }
    }

    public static class UnpayBean {

        /**
         * Holds the amount, order id and other values as raw strings; pay_amount is not parsed as
         * a number here.
         */
        private String trans_no;
        private String pay_amount;
        private String merchant_name;
        private String order_id;
        /**
         * trans_type and trans_typ are separate fields bound to separate JSON keys. A response
         * carrying only one of them leaves the other null, so readers may need to check both.
         */
        private String trans_type;
        private String trans_typ;

        public static UnpayBean objectFromData(String str) {

            return new Gson().fromJson(str, UnpayBean.class);
        }

        public String getTrans_no() {
            return trans_no;
        }

        public void setTrans_no(String trans_no) {
            this.trans_no = trans_no;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public void setTrans_type(String trans_type) {
            this.trans_type = trans_type;
        }

        public String getTrans_typ() {
            return trans_typ;
        }

        public void setTrans_typ(String trans_typ) {
            this.trans_typ = trans_typ;
        }

        /**
         * Prints both trans_type and trans_typ, which shows in logs which spelling the JSON used.
         */
        @Override
        public String toString() {
            return "UnpayBean{" +
                    "trans_no='" + trans_no + '\'' +
                    ", pay_amount='" + pay_amount + '\'' +
                    ", merchant_name='" + merchant_name + '\'' +
                    ", order_id='" + order_id + '\'' +
                    ", trans_type='" + trans_type + '\'' +
                    ", trans_typ='" + trans_typ + '\'' +
                    '}';
        }
    }
}
