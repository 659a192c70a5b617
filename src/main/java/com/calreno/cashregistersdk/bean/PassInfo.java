/*
 * Holds a payment request parsed from JSON by Gson. objectFromData builds a PassInfo whose payInfo
 * field nests a PayInfoBean, which in turn holds up to three channel blocks: wx_jsapp, unpay and
 * al_jsapp. Gson fills fields by their Java names, so each field name must equal the JSON key it
 * reads; renaming a field silently leaves it null after parsing. Each class also has plain getters
 * and setters and a toString that prints its fields.
 */
package com.calreno.cashregistersdk.bean;

import com.google.gson.Gson;

/**
 * All top-level values, including the amount in transAmt and the sign string, are kept as text;
 * nothing here checks, parses or verifies them.
 */
public class PassInfo {

    private String version;
    private String signType;
    private String merchanId;
    private String orderId;
    private String transAmt;
    private String sign;
    private String charset;
    private String payType;
    /**
     * Filled from the nested JSON object under the key payInfo and stays null when that key is
     * absent, so callers must check it before reading the channel blocks.
     */
    private PayInfoBean payInfo;

    /**
     * Creates a new Gson per call and maps str onto the fields. Keys absent from the JSON leave
     * their field null, and keys with no matching field are ignored. Malformed JSON makes Gson
     * throw JsonSyntaxException, and a null or empty str yields null instead of an object.
     */
    public static PassInfo objectFromData(String str) {

        return new Gson().fromJson(str, PassInfo.class);
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }


    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getMerchanId() {
        return merchanId;
    }

    public void setMerchanId(String merchanId) {
        this.merchanId = merchanId;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints fields in a different order than they are declared, and prints nested beans through
     * their own toString, giving null for any block that is not present.
     */
    @Override
    public String toString() {
        return "PassInfo{" +
                "sign='" + sign + '\'' +
                ", payInfo=" + payInfo +
                ", signType='" + signType + '\'' +
                ", payType='" + payType + '\'' +
                ", charset='" + charset + '\'' +
                ", merchanId='" + merchanId + '\'' +
                ", transAmt='" + transAmt + '\'' +
                ", orderId='" + orderId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Any of the three blocks may be null. Which ones are set depends only on which keys the JSON
     * carried, and nothing here requires exactly one of them.
     */
    public static class PayInfoBean {

        /**
         * Underscored names are kept as they are because they are the JSON keys Gson matches on.
         */
        private WxJsappBean wx_jsapp;
        private UnpayBean unpay;
        private AliJsApp al_jsapp;

        public AliJsApp getAl_jsapp() {
            return al_jsapp;
        }

        public void setAl_jsapp(AliJsApp al_jsapp) {
            this.al_jsapp = al_jsapp;
        }

        /**
         * Follows the same parsing rules as PassInfo.objectFromData, for a JSON string that holds
         * only the payInfo object.
         */
        public static PayInfoBean objectFromData(String str) {

            return new Gson().fromJson(str, PayInfoBean.class);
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
            return "PayInfoBean{" +
                    "wx_jsapp=" + wx_jsapp +
                    ", unpay=" + unpay +
                    ", al_jsapp=" + al_jsapp +
                    '}';
        }

        /**
         * Has no objectFromData of its own, so it is filled only when parsed as the al_jsapp
         * member of a PayInfoBean or set by hand.
         */
        public static class AliJsApp{
            /**
             * 代表的是App在支付宝开放平台的应用ID
             */
            private String jsAppIdAl;
            /**
             * 支付完成后的跳转地址
             */
            private String jsAppUrlAl;


            public String getJsAppIdAl() {
                return jsAppIdAl;
            }

            public void setJsAppIdAl(String jsAppIdAl) {
                this.jsAppIdAl = jsAppIdAl;
            }

            public String getJsAppUrlAl() {
                return jsAppUrlAl;
            }

            public void setJsAppUrlAl(String jsAppUrlAl) {
                this.jsAppUrlAl = jsAppUrlAl;
            }

            /**
             * Prints the labels jsappUrl and jsAppId rather than the field names, so log output
             * does not match the JSON keys.
             */
            @Override
            public String toString() {
                return "AliJsApp{" +
                        "jsappUrl='" + jsAppUrlAl + '\'' +
                        ", jsAppId='" + jsAppIdAl + '\'' +
                        '}';
            }
        }

        /**
         * Carries the app id and URL strings for the wx_jsapp block; both are null if the block
         * lacks them.
         */
        public static class WxJsappBean {

            private String jsAppId;
            private String jsAppUrl;

            public static WxJsappBean objectFromData(String str) {

                return new Gson().fromJson(str, WxJsappBean.class);
            }

            public String getJsAppId() {
                return jsAppId;
            }

            public void setJsAppId(String jsAppId) {
                this.jsAppId = jsAppId;
            }

            public String getJsAppUrl() {
                return jsAppUrl;
            }

            public void setJsAppUrl(String jsAppUrl) {
                this.jsAppUrl = jsAppUrl;
            }

            @Override
            public String toString() {
                return "WxJsappBean{" +
                        "jsAppId='" + jsAppId + '\'' +
                        ", jsAppUrl='" + jsAppUrl + '\'' +
                        '}';
            }
        }

        /**
         * Holds the request fields of the unpay block, all plain strings read by exact underscored
         * key; for example, a JSON key merc_ord_no fills merc_ord_no.
         */
        public static class UnpayBean {

            private String merc_ord_no;
            private String usr_ip;
            private String open_id;
            private String merc_id;
            private String req_typ;
            private String merc_req_no;

            public static UnpayBean objectFromData(String str) {

                return new Gson().fromJson(str, UnpayBean.class);
            }

            public String getMerc_ord_no() {
                return merc_ord_no;
            }

            public void setMerc_ord_no(String merc_ord_no) {
                this.merc_ord_no = merc_ord_no;
            }

            public String getUsr_ip() {
                return usr_ip;
            }

            public void setUsr_ip(String usr_ip) {
                this.usr_ip = usr_ip;
            }

            public String getOpen_id() {
                return open_id;
            }

            public void setOpen_id(String open_id) {
                this.open_id = open_id;
            }

            public String getMerc_id() {
                return merc_id;
            }

            public void setMerc_id(String merc_id) {
                this.merc_id = merc_id;
            }

            public String getReq_typ() {
                return req_typ;
            }

            public void setReq_typ(String req_typ) {
                this.req_typ = req_typ;
            }

            public String getMerc_req_no() {
                return merc_req_no;
            }

            public void setMerc_req_no(String merc_req_no) {
                this.merc_req_no = merc_req_no;
            }

            @Override
            public String toString() {
                return "UnpayBean{" +
                        "merc_ord_no='" + merc_ord_no + '\'' +
                        ", usr_ip='" + usr_ip + '\'' +
                        ", open_id='" + open_id + '\'' +
                        ", merc_id='" + merc_id + '\'' +
                        ", req_typ='" + req_typ + '\'' +
                        ", merc_req_no='" + merc_req_no + '\'' +
                        '}';
            }
        }
    }
}
