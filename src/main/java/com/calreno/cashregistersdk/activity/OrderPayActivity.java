/*
 * Checkout screen for an order that CashregisterSDK has already verified. It reads the passInfo
 * JSON from its intent, shows the amount and order id, and shows one row per channel whose object
 * is present in payInfo. Tapping a row marks it through checkdItem and one of three flags. The pay
 * button then opens PaysultActivity with the same JSON and a boolean extra naming the channel.
 * Leaving through the back row or the system back key stores a code 3 cancel event in
 * SdkApplication.eventMessage and reports it through the listener's onSuccess.
 */
package com.calreno.cashregistersdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.Gson;
import com.calreno.cashregistersdk.CashregisterSDK;
import com.calreno.cashregistersdk.R;
import com.calreno.cashregistersdk.app.SdkApplication;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.bean.PassInfo;
import com.calreno.cashregistersdk.listener.PayListener;
import com.calreno.cashregistersdk.utils.CommonUtil;
import com.calreno.cashregistersdk.utils.DestroyActivityUtil;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton tb_paytype_wx;
    private ToggleButton tb_paytype_alipay;
    private ToggleButton tb_paytype_yunshanfu;
    private Button btn_pay;
    private Gson gson = new Gson();
    private LinearLayout ll_back;
    /**
     * Raw JSON from the intent, forwarded unchanged to PaysultActivity.
     */
    private String passInfo;
    private PassInfo passInfoBean;
    private TextView tv_amount;
    private TextView tv_order_no;
    /**
     * checkdItem clears all three flags before the chosen channel sets its own, so at most one is
     * true; with all false, the pay button just closes the screen.
     */
    private boolean wx_check = false;
    private boolean ali_check = false;
    private boolean yunshanfu_check = false;
    private Context context = this;
    /**
     * Display amount, used in the amount view and in every pay button label.
     */
    private String amountYuan;
    private PayListener listener;
    private RelativeLayout rl_weixinpay;
    private RelativeLayout rl_yunshanfu;
    private RelativeLayout rl_ali_pay;
    /**
     * Tinted tick shared by whichever toggle is selected. It must exist before initData makes the
     * default selection.
     */
    private VectorDrawableCompat vectorDrawableCompat;
    private ImageView iv_split_ali;
    private ImageView iv_split_yunshanfu;

    private static final String TAG = "OrderPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_register);
        initView();
        // Registered under the key BaseActivity.exitAcitvitys uses to close this screen.
        DestroyActivityUtil.addDestoryActivityToMap(this, "OrderPayActivity");


    }


    public void initView() {
        ll_back = findViewById(R.id.ll_back);
        rl_weixinpay = findViewById(R.id.rl_weixinpay);
        rl_ali_pay = findViewById(R.id.rl_ali_pay);
        rl_yunshanfu = findViewById(R.id.rl_yunshanfu);

        tv_amount = findViewById(R.id.tv_amount);
        tv_order_no = findViewById(R.id.tv_order_no);

        tb_paytype_wx = findViewById(R.id.tb_paytype_wx);
        tb_paytype_alipay = findViewById(R.id.tb_paytype_alipay);
        tb_paytype_yunshanfu = findViewById(R.id.tb_paytype_yunshanfu);

        iv_split_ali = findViewById(R.id.iv_split_ali);
        iv_split_yunshanfu = findViewById(R.id.iv_split_yunshanfu);
        btn_pay = findViewById(R.id.btn_pay);

        ll_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        rl_yunshanfu.setOnClickListener(this);
        rl_ali_pay.setOnClickListener(this);
        rl_weixinpay.setOnClickListener(this);

        // Assumes the layout gives the button a GradientDrawable background; any other drawable
        // type makes this cast throw.
        GradientDrawable myGrad = (GradientDrawable)btn_pay.getBackground();
        myGrad.setColor(SdkApplication.colorId);

        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_selected, getTheme());
        vectorDrawableCompat.setTint(SdkApplication.colorId);

        // Runs last because the default selection needs the views and the tinted drawable created
        // above.
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        passInfo = intent.getStringExtra("passInfo");
        // Cached here, but the cancel paths below fetch the listener from the singleton again.
        listener = CashregisterSDK.getInstance().getPayListener();
        Log.d(TAG, "initData: passInfo:" + passInfo);
        passInfoBean = gson.fromJson(passInfo, PassInfo.class);
        try {
            // If CommonUtil.changeF2Y throws, the raw transAmt string is shown instead.
            amountYuan = CommonUtil.changeF2Y(passInfoBean.getTransAmt());
        } catch (Exception e) {
            amountYuan = passInfoBean.getTransAmt();
            e.printStackTrace();
        }

        Log.d(TAG, "amountYuan:" + amountYuan);
        tv_amount.setText(amountYuan);
        tv_order_no.setText("订单号：" + passInfoBean.getOrderId());


        Log.d(TAG, "===null!=passInfoBean===:************");
        Log.d(TAG, "===null!=passInfoBean===:" + (passInfoBean != null));

        if (null != passInfoBean) {
            // Each row is shown only when its payInfo object is non-null. Dividers and the default
            // choice read these visibilities, so they run afterwards.
            if (passInfoBean.getPayInfo().getWx_jsapp() != null) {
                rl_weixinpay.setVisibility(View.VISIBLE);
            } else {
                rl_weixinpay.setVisibility(View.GONE);
            }

            if (passInfoBean.getPayInfo().getAl_jsapp() != null) {
                rl_ali_pay.setVisibility(View.VISIBLE);
            } else {
                rl_ali_pay.setVisibility(View.GONE);
            }

            if (passInfoBean.getPayInfo().getUnpay() != null) {
                rl_yunshanfu.setVisibility(View.VISIBLE);
            } else {
                rl_yunshanfu.setVisibility(View.GONE);
            }

            setSplitViewVisible(rl_weixinpay, rl_ali_pay, rl_yunshanfu);
            setDefaultCheckedItem();
        } else {
            // No flag is set on this path, so the relabelled pay button falls into the branch that
            // finishes the screen.
            Toast.makeText(this, "支付渠道错误，请稍后重试", Toast.LENGTH_SHORT).show();
            btn_pay.setText("返回");
        }


    }


    /**
     * Only turns dividers on, never off, so they otherwise keep their layout state. Example: wx
     * and ali visible with yunshanfu gone shows only iv_split_ali; with a single visible row, no
     * case matches.
     */
    private void setSplitViewVisible(RelativeLayout rl_wechat, RelativeLayout rl_ali_pay, RelativeLayout rl_yunshanfu) {
        if (rl_wechat.getVisibility() == View.VISIBLE && rl_ali_pay.getVisibility() == View.VISIBLE && rl_yunshanfu.getVisibility() == View.VISIBLE) {
            iv_split_ali.setVisibility(View.VISIBLE);
            iv_split_yunshanfu.setVisibility(View.VISIBLE);
        }
        if (rl_wechat.getVisibility() == View.VISIBLE && rl_ali_pay.getVisibility() == View.VISIBLE && rl_yunshanfu.getVisibility() == View.GONE) {
            iv_split_ali.setVisibility(View.VISIBLE);
        }
        if (rl_ali_pay.getVisibility() == View.VISIBLE && rl_yunshanfu.getVisibility() == View.VISIBLE && rl_wechat.getVisibility() == View.GONE) {
            iv_split_yunshanfu.setVisibility(View.VISIBLE);
        }
        if (rl_wechat.getVisibility() == View.VISIBLE && rl_yunshanfu.getVisibility() == View.VISIBLE && rl_ali_pay.getVisibility() == View.GONE) {
            iv_split_yunshanfu.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Picks the first visible row in the order wx, ali, yunshanfu. With none visible, no flag is
     * set and the button keeps its layout text.
     */
    private void setDefaultCheckedItem() {
        if (rl_weixinpay.getVisibility() == View.VISIBLE) {
            wxChecked();
            btn_pay.setText("微信支付¥" + amountYuan);
        } else if (rl_ali_pay.getVisibility() == View.VISIBLE) {
            aliPayChecked();
            btn_pay.setText("支付宝支付¥" + amountYuan);
        } else if (rl_yunshanfu.getVisibility() == View.VISIBLE) {
            yunshanfuChecked();
            btn_pay.setText("云闪付支付¥" + amountYuan);
        }
    }

    /**
     * Resets every toggle to unchecked with the unselected background, then gives the passed
     * toggle the tick. Callers set their flag after this call, because it clears all of them.
     */
    public void checkdItem(ToggleButton toggleButton) {
        wx_check = false;
        ali_check = false;
        yunshanfu_check = false;
        tb_paytype_wx.setChecked(false);
        tb_paytype_alipay.setChecked(false);
        tb_paytype_yunshanfu.setChecked(false);
        tb_paytype_wx.setBackground(getResources().getDrawable(R.drawable.unselected));
        tb_paytype_alipay.setBackground(getResources().getDrawable(R.drawable.unselected));
        tb_paytype_yunshanfu.setBackground(getResources().getDrawable(R.drawable.unselected));

        toggleButton.setChecked(true);
        toggleButton.setBackground(vectorDrawableCompat);

    }

    public void wxChecked() {
        checkdItem(tb_paytype_wx);
        wx_check = true;
    }

    public void yunshanfuChecked() {
        checkdItem(tb_paytype_yunshanfu);
        yunshanfu_check = true;
    }

    public void aliPayChecked() {
        checkdItem(tb_paytype_alipay);
        ali_check = true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {
            // Taps that CommonUtil.isFastClick flags are dropped, so a double press does not open
            // two result screens.
            if (CommonUtil.isFastClick()) {
                return;
            }
            if (wx_check) {
                Intent intent = new Intent();
                intent.putExtra("passInfo", passInfo);
                // The chosen channel travels as a boolean extra whose key is the flag's name.
                intent.putExtra("wx_check", true);

                intent.setClass(OrderPayActivity.this, PaysultActivity.class);
                startActivity(intent);
            } else if (yunshanfu_check) {
                Intent intent = new Intent();
                intent.putExtra("passInfo", passInfo);
                intent.putExtra("yunshanfu_check", true);

                intent.setClass(OrderPayActivity.this, PaysultActivity.class);
                startActivity(intent);
            } else if (ali_check) {
                Intent intent = new Intent();
                intent.putExtra("passInfo", passInfo);
                intent.putExtra("ali_check", true);

                intent.setClass(OrderPayActivity.this, PaysultActivity.class);
                startActivity(intent);
            } else {
                // Reached when no flag is set, such as when no channel row was shown.
                finish();
            }
        } else if (id == R.id.ll_back) {
            if (CommonUtil.isFastClick()) {
                return;
            }
            // Cancellation is reported with code 3 through onSuccess, not onFailed, and is also
            // kept in SdkApplication.eventMessage.
            SdkApplication.eventMessage = new EventMessage(3, "{\"result\":\"fail，交易取消\"}");
            CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
            finish();
        } else if (id == R.id.rl_weixinpay) {
            wxChecked();
            btn_pay.setText("微信支付¥" + amountYuan);
        } else if (id == R.id.rl_yunshanfu) {
            yunshanfuChecked();
            btn_pay.setText("云闪付支付¥" + amountYuan);
        } else if (id == R.id.rl_ali_pay) {
            aliPayChecked();
            btn_pay.setText("支付宝支付¥" + amountYuan);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; then the same code 3 cancel event as the back row is
        // reported.
        super.onBackPressed();
        SdkApplication.eventMessage = new EventMessage(3, "{\"result\":\"fail，交易取消\"}");
        CashregisterSDK.getInstance().getPayListener().onSuccess(SdkApplication.eventMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


}
