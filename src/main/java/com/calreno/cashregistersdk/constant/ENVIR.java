package com.calreno.cashregistersdk.constant;

/**
 * UnifiedOrderUtil picks its request URLs from this value; null reaches the else branches.
 */
public enum ENVIR {
    UAT, //测试环境
    DEV, //开发环境
    PRO, //生产环境
}
