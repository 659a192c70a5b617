package com.calsalia.app.maia.webkit.handler;

/**
 * Maps integer result codes to fixed texts for bridge replies. typeOfValue scans the constants in
 * order and falls back to FAIL_UNKOWN, code 404, for any code not listed; e.g. 1001 gives
 * FAIL_SENDREQ, and 7 gives FAIL_UNKOWN.
 */
public enum WechatStatus implements TypeStatus {

    SUCCESS(0, "成功"),
    FAIL_WEIXIN_NOT_INSTALLED(1000, "未安装微信"),
    FAIL_SENDREQ(1001, "微信拉起失败"),
    FAIL_APP_ID(1002, "微信appId未配置"),
    FAIL_REGISTER(1003, "微信注册失败"),
    FAIL_UNKOWN(404, "未知错误");

    private String message;
    private int status;

    WechatStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public static WechatStatus typeOfValue(int status){
        for (WechatStatus item : WechatStatus.values()){
            if (item.status() == status){
                return item;
            }
        }
        return FAIL_UNKOWN;
    }

    @Override
    public int status() {
        return status;
    }

    @Override
    public String message() {
        return message;
    }
}
