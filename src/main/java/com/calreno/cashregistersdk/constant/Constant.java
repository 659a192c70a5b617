/*
 * Holds shared constants: integer pay-result codes and the order and order-query endpoint URLs,
 * grouped by environment. UnifiedOrderUtil picks among these URLs by the configured environment.
 */
package com.calreno.cashregistersdk.constant;

/**
 * 描述：常量类
 */
public class Constant {
    //支付结果
    public final static int PAY_SUCCESS = 0;
    public final static int PAY_FAIL = 1;

    //测试环境
    public static class TestEnvironment {
        /**
         * Used for placing orders only when the environment is DEV.
         */
        public static final String TN_DEV_IRL = "http://dev.payhost.example:30001/mrpos/offLineDirectPayC2B.doqp";//开发环境
        /**
         * Order endpoint for UAT, and also the fallback for any value that is neither PRO nor DEV,
         * null included.
         */
        public static final String TN_IRL = "http://uat.payhost.example:30001/mrpos/offLineDirectPayC2B.doqp"; //测试环境
        public static final String QUERY_RESULT = "http://uat.payhost.example:30001/mrpos/wt/qryOrder.doqp";
        public static final String QUERY_RESULT_DEV = "http://dev.payhost.example:30001//mrpos/wt/qryOrder.doqp";
    }

    //生产环境
    public static class ProductionEnvironm {
        public static final String TN_IRL = "https://pay.payhost.example/mrpos/offLineDirectPayC2B.doqp";
        public static final String QUERY_RESULT = "https://pay.payhost.example/mrpos/wt/qryOrder.doqp";
    }

    //APP_ID 仅微信支付时需要
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
