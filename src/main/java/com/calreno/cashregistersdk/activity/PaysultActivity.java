/*
 * Shows a progress screen for one payment channel chosen earlier (WeChat mini program, Alipay or
 * UnionPay). It starts that channel's app when it is created and reports the outcome to the SDK's
 * pay listener. onCreate parses the passInfo JSON extra, sets up the views and launches the
 * channel picked by the check flags; UnionPay first needs a transaction number from getTN. Results
 * arrive through onActivityResult from the UnionPay control, or through queryPaySult, which asks
 * the server for the order state after a button tap or back press. Each outcome goes into
 * SdkApplication.eventMessage and then to getPayListener().onSuccess, with code 1 for success, 2
 * for failure and 3 for cancel, pending or a failed query.
 */
package com.calreno.cashregistersdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calreno.cashregistersdk.CashregisterSDK;
import com.calreno.cashregistersdk.R;
import com.calreno.cashregistersdk.app.SdkApplication;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.bean.PassInfo;
import com.calreno.cashregistersdk.constant.ENVIR;
import com.calreno.cashregistersdk.listener.HttpCallListener;
import com.calreno.cashregistersdk.utils.CommonUtil;
import com.calreno.cashregistersdk.utils.DestroyActivityUtil;
import com.calreno.cashregistersdk.utils.UnifiedOrderUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back area, the "paid" button and the pay button, and registers
 * itself with DestroyActivityUtil so other screens can close it by name.
 */
public class PaysultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PaysultActivity";
    public NBSTraceUnit _nbs_trace;
    private LinearLayout ll_back;
    private Button btn_pay,btn_pay_success;
    private ImageView iv_icon;
    private TextView tv_tip;//正在使用微信支付
    private TextView tv_inruction1,tv_instruction2;//正在唤起微信APP，长时间未响应点击
    /**
     * Channel selection read from intent extras, each defaulting to false. Every use tests them in
     * an if/else chain, so at most one channel acts per call.
     */
    private boolean wx_check,ali_check,yunshanfu_check;
    private IWXAPI api;
    /**
     * For WeChat these hold the mini-program id and path; for Alipay, appUrl holds the payment
     * URL. onCreate or openPayChannel sets them before they are used.
     */
    private String appId,appUrl;
    private PassInfo.PayInfoBean payInfo;
    /**
     * When true, the pay button first asks the server for the order state and reopens the channel
     * only if the order is not paid. It is set true whenever a channel is launched and reset to
     * false after a failed or pending query result.
     */
    private boolean isNeedQueryPayResult;
    Logger logger = Logger.getLogger("notice");
    private Gson gson = new Gson();
    private PassInfo passInfoBean;
    /**
     * A field initialiser runs on the activity instance, so this refers to the activity; the
     * anonymous HTTP listeners use it for toasts, where this would mean the listener.
     */
    private Context context=this;
    private final String testMode = "01";
    private final String proMode = "00";

    /**
     * UnionPay transaction number from the unified-order response. It stays null until getTN
     * succeeds, and openPayChannel requests a new one while it is empty.
     */
    private String mTn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing brackets the whole of creation: it starts here and is closed by
        // activityCreateEndIns at the end of the method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash_register_result);

        // The payment data arrives as a JSON string extra and is turned into PassInfo. payInfo
        // holds the per-channel launch data read below.
        String passInfo=getIntent().getStringExtra("passInfo");
        wx_check=getIntent().getBooleanExtra("wx_check",false);
        ali_check=getIntent().getBooleanExtra("ali_check",false);
        yunshanfu_check=getIntent().getBooleanExtra("yunshanfu_check",false);

        passInfoBean=(PassInfo) NBSGsonInstrumentation.fromJson(gson,passInfo,PassInfo.class);
        payInfo=passInfoBean.getPayInfo();

        // Must run after the flags are read, because initView picks the icon and texts from them.
        initView();

        // Stored under the key "PaysultActivity" so DestroyActivityUtil.destoryActivity can close
        // this screen later.
        DestroyActivityUtil.addDestoryActivityToMap(PaysultActivity.this,"PaysultActivity");
        // Launching a channel sets isNeedQueryPayResult, so a later tap on the pay button checks
        // the server before relaunching.
        if (wx_check){
            isNeedQueryPayResult=true;
            appId=payInfo.getWx_jsapp().getJsAppId();
            appUrl=payInfo.getWx_jsapp().getJsAppUrl();
            Log.d(TAG, "onCreate: appId:"+appId+" appUrl:"+appUrl);
            // The WeChat API object is built with the SDK-wide SdkApplication.APP_ID; the mini
            // program itself is chosen by req.userName.
            api = WXAPIFactory.createWXAPI(context, SdkApplication.APP_ID);
            //拉起微信小程序进行支付
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            req.path = appUrl;      //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            Log.d(TAG, "SdkApplication.envir："+SdkApplication.envir);
            // The PRO environment opens the release mini program; any other environment opens the
            // preview build.
            if (SdkApplication.envir== ENVIR.PRO){
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            }else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            }
            api.sendReq(req);
        }else if (ali_check) {
            isNeedQueryPayResult=true;
            // Alipay is opened by handing its payment URL to the system as a view intent.
            appUrl=payInfo.getAl_jsapp().getJsAppUrlAl();
            openAlipayno(appUrl);

        }else if (yunshanfu_check){
            isNeedQueryPayResult=true;
            // UnionPay cannot start until the transaction number arrives; getTN starts payment
            // from its success callback.
            getTN();
        }else {
            // No channel flag is set, so the pay button calls openPayChannel directly instead of
            // querying first.
            isNeedQueryPayResult=false;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void getYunShanFuSeInfo(){
        Log.d(TAG, "=============getYunShanFuSeInfo===========");
        UPPayAssistEx.getSEPayInfo(this, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String seName, String seType, int cardNumbers, Bundle resultObj) {
                Log.d("===onResult===", "SEName:"+seName + " seType:"+ seType + " cardNumbers:"+ cardNumbers + " reserved:"+ resultObj.toString());
            }

            @Override
            public void onError(String seName, String seType, String errorCode, String errorDesc) {
                Log.e("===onError===", "SEName:"+seName + " SeType:"+ seType + " errorCode:"+ errorCode + " errorDesc:"+ errorDesc);
            }
        });
    }

    /**
     * Any exception from startActivity, for example when no installed app handles the URI, is
     * caught and shown as a toast asking the user to check that Alipay is installed.
     */
    public  void openAlipayno(String payUrl) {
        Log.d("===openAlipayno===", "payUrl:"+payUrl);
        try {
            Uri alipayUri = Uri.parse(payUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, alipayUri));
        } catch (Exception e) {
            Toast.makeText(this, "无法跳转到支付宝，请检查您是否安装了支付宝！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Binds the views, applies the SDK theme colour and fills the texts for the chosen channel.
     * All three clickable views share the onClick handler.
     */
    public void initView(){
        ll_back=(LinearLayout) findViewById(R.id.ll_back);
        iv_icon=(ImageView) findViewById(R.id.iv_paytype_icon);
        tv_tip=(TextView) findViewById(R.id.tv_paytype);
        tv_inruction1=(TextView) findViewById(R.id.tv_pay_introduction1);
        tv_instruction2=(TextView) findViewById(R.id.tv_pay_introduction2);
        btn_pay=(Button) findViewById(R.id.btn_pay);
        btn_pay.setTextColor(SdkApplication.colorId);
        // The cast requires the pay button's background to be a GradientDrawable. Its 1-pixel
        // stroke is recoloured to SdkApplication.colorId to match the text.
        GradientDrawable gradientDrawable = (GradientDrawable) btn_pay.getBackground();
        gradientDrawable.setStroke(1, SdkApplication.colorId);
        btn_pay_success=(Button) findViewById(R.id.btn_success);
        ll_back.setOnClickListener(this);
        btn_pay_success.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        // With no flag set, the layout's default icon and texts stay unchanged.
        if (wx_check){
            iv_icon.setImageResource(R.drawable.ic_wx);
            tv_tip.setText("正在使用微信支付");
            tv_inruction1.setText(R.string.wx_pay1); //微信支付
            btn_pay.setText("使用微信APP付款");
        }else if (yunshanfu_check){
            iv_icon.setImageResource(R.drawable.ic_ysf);
            tv_tip.setText("正在使用云闪付支付");
            tv_inruction1.setText(R.string.ysf_pay1); //云闪付支付
            btn_pay.setText("使用云闪付APP付款");
        }else if (ali_check){
            iv_icon.setImageResource(R.drawable.ali_icon);
            tv_tip.setText("正在使用支付宝支付");
            tv_inruction1.setText(R.string.ali_pay1); //支付宝支付
            btn_pay.setText("使用支付宝APP付款");
        }
    }

    /**
     * Sends the UnionPay order fields from payInfo.getUnpay() to the unified-order service. On
     * success it stores the returned tn and starts the UnionPay control, whose result comes back
     * in onActivityResult.
     */
    public void getTN(){
        Map<String,String> map = new HashMap<>();
        PassInfo.PayInfoBean.UnpayBean unpayBean=payInfo.getUnpay();
        map.put("merc_ord_no", unpayBean.getMerc_ord_no());
        map.put("usr_ip", unpayBean.getUsr_ip());
        map.put("merc_id", unpayBean.getMerc_id());
        map.put("req_typ", unpayBean.getReq_typ());
        map.put("merc_req_no",unpayBean.getMerc_req_no());
        map.put("open_id",unpayBean.getOpen_id());

        UnifiedOrderUtil.getInstance().unifiedOrder(map, new HttpCallListener() {
            @Override
            public void OnHttpComplete() {

            }

            @Override
            public void OnHttpSuccessful(String ret) {
                try {
                    JSONObject jsonObject=new JSONObject(ret);
                    String return_code=jsonObject.getString("return_code");
                    // Only return_code "000000" counts as success; any other code shows the retry
                    // toast and leaves mTn unchanged.
                    if ("000000".equals(return_code)){
                        mTn=jsonObject.getString("tn");
                        Log.d(TAG, "mTn："+mTn);

                        Log.d(TAG, "SdkApplication.envir："+SdkApplication.envir);
                        // The mode argument is "00" under ENVIR.PRO and "01" otherwise, the same
                        // values as proMode and testMode.
                        if (SdkApplication.envir==ENVIR.PRO) {
                            UPPayAssistEx.startPay(PaysultActivity.this, null, null, mTn, "00");
                        }else {
                            UPPayAssistEx.startPay(PaysultActivity.this, null, null, mTn, "01");
                        }
                    }else {
                        Toast.makeText(context, "统一下单失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged: no toast is shown and mTn stays unset,
                    // so the next pay tap requests a new tn.
                    e.printStackTrace();
                }
            }

            @Override
            public void OnHttpFailed(Throwable ret) {
                Toast.makeText(context, "统一下单失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "=========onActivityResult=========：");
        // No data means nothing is reported, and the screen stays open for the buttons.
        if (data == null) {
            return;
        }
         /*
         * 支付控件返回字符串:success、fail、cancel
		 *      分别代表支付成功，支付失败，支付取消
		 */
        String str = data.getExtras().getString("pay_result");
        Log.d(TAG, "云闪付接收数据："+str);
        if (str.equalsIgnoreCase("success")) {
            // A success without result_data reports nothing; the user can still tap a button to
            // query the server.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret;
                    Log.d(TAG, "SdkApplication.envir："+SdkApplication.envir);
                    if (SdkApplication.envir==ENVIR.PRO) {
                        ret = verify(dataOrg, sign, "00");
                    }else {
                        ret = verify(dataOrg, sign, "01");
                    }
                    // On success, code 1 is reported, OrderPayActivity is closed and this screen
                    // finishes. On failure, code 2 is reported and only OrderPayActivity is
                    // closed.
                    if (ret) {
                        SdkApplication.eventMessage=new EventMessage(1,"{\"result\":\"success\"}");
                        CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                        Log.d(TAG, "支付完成");
                        DestroyActivityUtil.destoryActivity("OrderPayActivity");
                        finish();
                    } else {
                        SdkApplication.eventMessage=new EventMessage(2,"{\"result\":\"fail\"}");
                        CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                        Log.d(TAG, "支付失败");
                        DestroyActivityUtil.destoryActivity("OrderPayActivity");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (str.equalsIgnoreCase("fail")) {
            SdkApplication.eventMessage=new EventMessage(2,"{\"result\":\"fail\"}");
            CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
            Log.d(TAG, "支付失败");
            DestroyActivityUtil.destoryActivity("OrderPayActivity");
        } else if (str.equalsIgnoreCase("cancel")) {
            SdkApplication.eventMessage=new EventMessage(3,"{\"result\":\"cancel\"}");
            CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
            Log.d(TAG, "支付取消");
            DestroyActivityUtil.destoryActivity("OrderPayActivity");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.ll_back){
            // CommonUtil.isFastClick filters rapid repeat taps, so one gesture does not send two
            // server queries.
            if (!CommonUtil.isFastClick()){
                queryPaySult(false);
            }
        }else if (id == R.id.btn_success){
            if (!CommonUtil.isFastClick()){
                queryPaySult(false);
            }
        }else if (id == R.id.btn_pay){
            if (!CommonUtil.isFastClick()){
                logger.info("是否需要查询支付结果:"+isNeedQueryPayResult);
                if (isNeedQueryPayResult==true){
                    queryPaySult(true);
                }else {
                    openPayChannel();
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Relaunches the selected channel and marks the order as needing a query before any later
     * relaunch. The WeChat branch repeats the request built in onCreate.
     */
    public void openPayChannel(){
        isNeedQueryPayResult=true;
        if (wx_check){
            appId=payInfo.getWx_jsapp().getJsAppId();
            appUrl=payInfo.getWx_jsapp().getJsAppUrl();
            logger.info("PaysultActivityonCreate: appId:"+appId+" appUrl:"+appUrl);
            api = WXAPIFactory.createWXAPI(context, SdkApplication.APP_ID);
            //拉起微信小程序进行支付
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            req.path = appUrl;      //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            Log.d(TAG, "SdkApplication.envir："+SdkApplication.envir);
            if (SdkApplication.envir== ENVIR.PRO){
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            }else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            }
            api.sendReq(req);
        }else if (yunshanfu_check){
            Log.d(TAG, "SdkApplication.envir："+SdkApplication.envir);
            // An empty tn means getTN has not succeeded yet; the request is repeated, and payment
            // then starts from its callback.
            if (TextUtils.isEmpty(mTn)) {
                getTN();
            }else if (SdkApplication.envir==ENVIR.PRO) {
                UPPayAssistEx.startPay(PaysultActivity.this, null, null, mTn, "00");
            }else {
                UPPayAssistEx.startPay(PaysultActivity.this, null, null, mTn, "01");
            }
        }else if (ali_check){
            // Reuses the appUrl stored in onCreate, which the Alipay branch there set from the
            // Alipay payment URL.
            openAlipayno(appUrl);
        }
    }
    /**
     * Queries the order state with service "qryOrder". When isChannelOpen is true, an unpaid order
     * reopens the payment channel instead of being reported. When false, the current state is
     * reported to the listener and the payment screens are closed.
     */
    public void queryPaySult(final boolean isChannelOpen){
        Map map=new HashMap<>();
        map.put("charset",passInfoBean.getCharset());
        map.put("merchantId",passInfoBean.getMerchanId());
        map.put("orderId",passInfoBean.getOrderId());
        map.put("service", "qryOrder");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        // requestId is a 14-digit yyyyMMddHHmmss timestamp followed by a random integer from 1 to
        // 10000, since floor(random*10000+1) lies in that range. A draw of 0.4711 gives the suffix
        // 4712.
        String requestId=df.format(new Date(System.currentTimeMillis()))+(int)Math.floor(Math.random()*10000+1);
        map.put("requestId",requestId);
        map.put("version","1.1");

        UnifiedOrderUtil.getInstance().queryOrderResult(map, new HttpCallListener() {
            @Override
            public void OnHttpComplete() {

            }

            @Override
            public void OnHttpSuccessful(String ret) {
                Log.d(TAG, "queryPaySult: "+ret);
                try {
                    JSONObject jsonObject=new JSONObject(ret);
                    String rspCode=jsonObject.getString("rspCode");
                    String rspMessage=jsonObject.getString("rspMessage");
                    // Only rspCode "000000" means the query itself worked; only then is transState
                    // read.
                    if ("000000".equals(rspCode)){
                        String transState=jsonObject.getString("transState");
                        // State "S" is reported as code 1 and closes the screens, whichever button
                        // started the query.
                        if ("S".equals(transState)){//交易成功
                            SdkApplication.eventMessage=new EventMessage(1,"{\"result\":\"success,交易成功\"}");
                            CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                            isNeedQueryPayResult=true;

                            exitAcitvitys();
                        }else {
                            // The pay-button path: the order is not paid yet, so the channel is
                            // opened again and nothing is reported.
                            if (isChannelOpen){
                                openPayChannel();
                            }else {
                                // "F" reports code 2 and "P" reports code 3. For any other state
                                // no new message is built, SdkApplication.eventMessage keeps its
                                // previous value, and the screens are still closed.
                                if ("F".equals(transState)){
                                    isNeedQueryPayResult=false;
                                    SdkApplication.eventMessage=new EventMessage(2,"{\"result\":\"fail,交易失败\"}");
                                    CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                                }else if ("P".equals(transState)){
                                    isNeedQueryPayResult=false;
                                    SdkApplication.eventMessage=new EventMessage(3,"{\"result\":\"fail,交易执行中\"}");
                                    CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                                }
                                exitAcitvitys();
                            }
                        }
                    }else {
                        // A failed query behaves like an unpaid order: the pay button reopens the
                        // channel, while other callers report code 2 and exit.
                        if (isChannelOpen){
                            openPayChannel();
                        }else {
                            // rspMessage is placed into the JSON text as it is, after "fail,".
                            if (!TextUtils.isEmpty(rspMessage)){
                                SdkApplication.eventMessage=new EventMessage(2,"{\"result\":\"fail,"+rspMessage+"\"}");
                                CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                            }else {
                                SdkApplication.eventMessage=new EventMessage(2,"{\"result\":\"fail,交易失败\"}");
                                CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                            }
                            exitAcitvitys();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnHttpFailed(Throwable ret) {
                // A network failure reports code 3 and exits, even when the query came from the
                // pay button.
                SdkApplication.eventMessage=new EventMessage(3,"{\"result\":\"fail\"}");
                CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
                logger.info("PaysultActivity支付失败");
                exitAcitvitys();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity is already finishing; the query result
        // reaches the listener later through the callback.
        super.onBackPressed();
        queryPaySult(false);
    }

    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with the tracing agent's begin and
     * end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
