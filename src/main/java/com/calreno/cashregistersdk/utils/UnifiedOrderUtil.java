/*
 * Sends the order and order-query requests. Each method picks an endpoint from Constant according
 * to the static SdkApplication.envir, serializes the parameter map to JSON with one shared Gson,
 * and hands the result to HttpLauncher, whose callback receives the outcome. The class is an
 * eagerly created singleton reached through getInstance.
 */
package com.calreno.cashregistersdk.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.calreno.cashregistersdk.app.SdkApplication;
import com.calreno.cashregistersdk.constant.Constant;
import com.calreno.cashregistersdk.constant.ENVIR;
import com.calreno.cashregistersdk.http.HttpLauncher;
import com.calreno.cashregistersdk.listener.HttpCallListener;

import java.util.Map;

/**
 * 描述：网络请求工具类
 */

public class UnifiedOrderUtil {
    private static final UnifiedOrderUtil ourInstance = new UnifiedOrderUtil();
    private Gson gson;

    public static UnifiedOrderUtil getInstance() {
        return ourInstance;
    }

    private UnifiedOrderUtil() {
        gson = new Gson();
    }

    /**
     * 统一下单
     */
    public void unifiedOrder(Map<String, String> parms, HttpCallListener callback) {
        Log.d("==>unifiedOrder==>", "SdkApplication.envir：" + SdkApplication.envir);
        String url = "";
        // PRO and DEV get their own URLs, while UAT and any other value, null included, fall
        // through to the UAT order endpoint.
        if (SdkApplication.envir == ENVIR.PRO) {
            url = Constant.ProductionEnvironm.TN_IRL;
        } else if (SdkApplication.envir == ENVIR.DEV) {
            url = Constant.TestEnvironment.TN_DEV_IRL;
        } else {
            url = Constant.TestEnvironment.TN_IRL;
        }
        // A map such as {amount=100} becomes {"amount":"100"}; a null map serializes to null.
        String params = gson.toJson(parms);
        Log.e("统一下单，获取TN号:", "url:" + url + " params:" + params);
        HttpLauncher.getInstance().postWithJsonBody(url, params, callback);
    }

    /**
     * 查询给定订单结果
     */
    public void queryOrderResult(Map<String, String> parms, HttpCallListener callback) {
        Log.d("==>queryOrderResult==>", "SdkApplication.envir：" + SdkApplication.envir);
        ENVIR envir = SdkApplication.envir;
        ENVIR proEnvir = ENVIR.PRO;
        String url = "";
        // Unlike in unifiedOrder, the fallback here is the DEV query endpoint. A null environment
        // therefore queries DEV even though its order was sent to UAT.
        if (envir == proEnvir) {
            url = Constant.ProductionEnvironm.QUERY_RESULT;
        } else if (SdkApplication.envir == ENVIR.UAT) {
            url = Constant.TestEnvironment.QUERY_RESULT;
        } else {
            url = Constant.TestEnvironment.QUERY_RESULT_DEV;
        }
        String params = gson.toJson(parms);
        Log.e("查询交易结果:", "url:" + url + " params:" + params);
        HttpLauncher.getInstance().postWithJsonBody(url, params, callback);
    }
}
