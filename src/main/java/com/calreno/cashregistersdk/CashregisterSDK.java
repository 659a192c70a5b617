/*
 * Entry point of the cashier SDK. The host app configures it through init, setEnvironment and
 * setBgColor: the host activity is kept on this instance, while the app id, environment and color
 * go into static fields of SdkApplication. checkOrderInfoAndPay parses the order JSON and rebuilds
 * a signature from its non-empty fields. On a match it opens OrderPayActivity with the unchanged
 * JSON; otherwise it shows a toast. The pay screens read the stored listener back through
 * getInstance().getPayListener(), so the call must go through the shared instance.
 */
package com.calreno.cashregistersdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calreno.cashregistersdk.activity.OrderPayActivity;
import com.calreno.cashregistersdk.app.SdkApplication;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.bean.PassInfo;
import com.calreno.cashregistersdk.constant.ENVIR;
import com.calreno.cashregistersdk.listener.PayListener;
import com.calreno.cashregistersdk.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class CashregisterSDK {

    /**
     * Lazily created shared instance. OrderPayActivity looks up the listener only through this
     * one, so instances made with the public constructor are invisible to the pay screens.
     */
    private static CashregisterSDK cashregisterSDK;

    private Activity mActivity;
    public static final String TAG = "CashregisterSDK";
    private PayListener payListener;

    public CashregisterSDK() {

    }

    /**
     * Takes the class lock on every call, so threads calling it at the same moment still get the
     * same instance.
     */
    public static CashregisterSDK getInstance() {
        synchronized (CashregisterSDK.class) {
            if (cashregisterSDK == null) {
                cashregisterSDK = new CashregisterSDK();
            }
        }
        return cashregisterSDK;
    }

    /**
     * The listener given to checkOrderInfoAndPay; when none was given, or the process was
     * recreated since, one that drops the result, so the pay screens can still close.
     */
    public PayListener getPayListener() {
        return payListener != null ? payListener : NO_LISTENER;
    }

    /**
     * Listener whose callbacks do nothing. The cancel paths in OrderPayActivity call onSuccess on
     * whatever getPayListener returns, and this keeps those calls off null.
     */
    private static final PayListener NO_LISTENER = new PayListener() {
        @Override
        public void onSuccess(EventMessage eventMessage) {
        }

        @Override
        public void onFailed(EventMessage eventMessage) {
        }
    };

    /**
     * 初始化
     *
     * @param activity
     * @param appId
     */

    public void init(Activity activity, String appId) {
        // Used to start OrderPayActivity and to show the failure toast, so init has to run before
        // checkOrderInfoAndPay.
        this.mActivity = activity;

        SdkApplication.APP_ID = appId;
    }

    /**
     * 设置环境
     *
     * @param envir
     */
    public void setEnvironment(ENVIR envir) {
        SdkApplication.envir = envir;
    }

    /**
     * 设置背景色
     *
     * @param colorId
     */
    public void setBgColor(int colorId) {
        // OrderPayActivity passes this to GradientDrawable.setColor and setTint, so it is read as
        // an ARGB color value, not a resource id.
        SdkApplication.colorId = colorId;
    }

    /**
     * The listener is stored first, even when verification then fails and no pay screen opens.
     */
    public void checkOrderInfoAndPay(String passInfo, PayListener listener) {
        //验签

        payListener = listener;
        Gson gson = new Gson();//实例化Gson
        PassInfo passInfoBean = gson.fromJson(passInfo, PassInfo.class);
        // Only non-null, non-empty fields go into the signature input, so a field sent as an empty
        // string counts the same as one left out.
        Map<String, String> param = new HashMap<>();

        PassInfo.PayInfoBean payInfoBean = passInfoBean.getPayInfo();
        // The top-level fields below are also added inside this branch, so a message without
        // payInfo is checked against a digest of an empty map.
        if (payInfoBean != null) {
            if (payInfoBean.getWx_jsapp() != null) {
                if (!TextUtils.isEmpty(payInfoBean.getWx_jsapp().getJsAppId()))
                    param.put("jsAppId", payInfoBean.getWx_jsapp().getJsAppId());
                if (!TextUtils.isEmpty(payInfoBean.getWx_jsapp().getJsAppUrl()))
                    param.put("jsAppUrl", payInfoBean.getWx_jsapp().getJsAppUrl());
            }

            if (payInfoBean.getAl_jsapp() != null) {
                if (!TextUtils.isEmpty(payInfoBean.getAl_jsapp().getJsAppIdAl()))
                    param.put("jsAppIdAl", payInfoBean.getAl_jsapp().getJsAppIdAl());
                if (!TextUtils.isEmpty(payInfoBean.getAl_jsapp().getJsAppUrlAl()))
                    param.put("jsAppUrlAl", payInfoBean.getAl_jsapp().getJsAppUrlAl());
            }

            if (payInfoBean.getUnpay() != null) {
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getMerc_ord_no()))
                    param.put("merc_ord_no", payInfoBean.getUnpay().getMerc_ord_no());
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getUsr_ip()))
                    param.put("usr_ip", payInfoBean.getUnpay().getUsr_ip());
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getOpen_id()))
                    param.put("open_id", payInfoBean.getUnpay().getOpen_id());
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getMerc_id()))
                    param.put("merc_id", payInfoBean.getUnpay().getMerc_id());
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getReq_typ()))
                    param.put("req_typ", payInfoBean.getUnpay().getReq_typ());
                if (!TextUtils.isEmpty(payInfoBean.getUnpay().getMerc_req_no()))
                    param.put("merc_req_no", payInfoBean.getUnpay().getMerc_req_no());
            }


            if (!TextUtils.isEmpty(passInfoBean.getSignType()))
                param.put("signType", passInfoBean.getSignType());
            if (!TextUtils.isEmpty(passInfoBean.getPayType()))
                param.put("payType", passInfoBean.getPayType());
            if (!TextUtils.isEmpty(passInfoBean.getCharset()))
                param.put("charset", passInfoBean.getCharset());
            if (!TextUtils.isEmpty(passInfoBean.getMerchanId()))
                param.put("merchanId", passInfoBean.getMerchanId());
            if (!TextUtils.isEmpty(passInfoBean.getTransAmt()))
                param.put("transAmt", passInfoBean.getTransAmt());
            if (!TextUtils.isEmpty(passInfoBean.getOrderId()))
                param.put("orderId", passInfoBean.getOrderId());
            if (!TextUtils.isEmpty(passInfoBean.getVersion()))
                param.put("version", passInfoBean.getVersion());

            Log.d(TAG, "passInfoBean.getSign(): " + passInfoBean.getSign());
        }
        String md5EncStr = MD5Utils.getMD5Str(param, "YOUR_SIGN_KEY");
        Log.d(TAG, "md5EncStr: " + md5EncStr);
        // The comparison ignores case, so a sent sign that differs only in letter case still
        // matches.
        if (md5EncStr.equalsIgnoreCase(passInfoBean.getSign())) {
            Intent intent = new Intent();
            // Forwards the original JSON string, not the parsed bean; OrderPayActivity parses it
            // again.
            intent.putExtra("passInfo", passInfo);
            intent.setClass(mActivity, OrderPayActivity.class);
            mActivity.startActivity(intent);
        } else {
            // Posted to the UI thread so the toast also shows when this method is called off the
            // main thread.
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "验签失败", Toast.LENGTH_SHORT).show());
        }
    }
}
