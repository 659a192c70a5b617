/*
 * Builds a fixed success response as a JSON string by concatenation. Failure and unknown types
 * yield an empty string.
 */
package com.calreno.cashregistersdk.utils;

public class JSONCreator {
    public static final int SUCC = 1;
    public static final int FAILE = 2;

    // 成功时返回的数据
    public static String getResponseMsg(int paramType, String channelNo, String respMessage) {
        switch (paramType) {
            case SUCC:
                // For "1234" and "交易成功" this yields
                // {"respCode":"00","respMessage":"交易成功","channelNo":"1234"}.
                return "{" +
                        "\"respCode\":" + "\"00\"," +
                        "\"respMessage\":" + "\"" + respMessage + "\"" +
                        "," +
                        "\"channelNo\":" + "\"" + channelNo + "\"" +
                        "}";
            // FAILE falls through to default and returns "".
            case FAILE:
                // 失败时不返回数据

            default:
                return "";
        }
    }

    public static void main(String args[]) {

        String msg = JSONCreator.getResponseMsg(JSONCreator.SUCC, "1234", "交易成功");
        System.out.println(msg);
    }
}
