/*
 * Runs the launch sequence as a resumable state machine: initProgress steps through a
 * duplicate-launch check, the privacy-agreement dialog, the permission request, deferred app init
 * with advertisement setup, the first-open guide pager, and an ad countdown, then opens the home
 * web view. A step that must wait for the user or a timer returns true, and its callback calls
 * initProgress again, which resumes at the case stored in progress. The countdown timer is shared
 * by the skip button, the ad click, back press and the lifecycle: cancelling it through
 * cancelCountDownTimer also fires onFinish and so advances the flow, while onStop drops it
 * silently and onStart restarts it if the countdown step was active.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.uicomponent.image.MaiaImageLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.beans.AdvertisementBean;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.beans.User;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.dialog.AppUpdaterDialog;
import longfor.xiaotian.jpushactivity.dialog.CustomDialog;
import longfor.xiaotian.jpushactivity.tool.AdvertisementUtils;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.PermissionUtils;
import longfor.xiaotian.jpushactivity.tool.PreferenceTool;

/**
 * 启动页：启动流程：
 * 1.检查是否重复启动 到 2.隐私协议 到 3.请求权限 到 4.引导页 到 5.广告倒计时 到 6.进入主界面
 */
public class SplashActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * 启动流程当前所处的步骤（5-11）
     */
    private int progress = 0;
    /**
     * Countdown length in seconds; stays 1 unless startAdvertisement finds an ad to show, which
     * replaces it with the ad's duration, and onStart reuses it when restarting the countdown.
     */
    private int duration = 1;
    //首次 onResume 标志
    private boolean isFirstOpen = false;

    /**
     * These views are assigned in findView, which only runs at step 8 through initData, so they
     * are null before then.
     */
    ImageView splash;

    ViewPager pager;

    TextView durationTV;
    LinearLayout skipLL;

    //间隔
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Set here and cleared on the first onResume so initProgress starts only once per
        // instance; every later step is resumed by a callback, not by onResume.
        isFirstOpen = true;
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * splash流程
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        if (isFirstOpen) {
            isFirstOpen = false;
            initProgress();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    //按步骤依次执行，某一步返回 true 时中断，待其回调后从下一步继续
    private void initProgress() {
        // Each case stores the next progress value before running its step, and falls through to
        // the next case when the step returns false. A true result breaks out, and the step's
        // callback calls initProgress again to resume at the stored value. Fresh install example:
        // 0→5→6→7 shows the dialog; agreeing resumes 7→8 for permissions; their callback resumes
        // 8→9 and shows the guide; closing it gives 9→10 and starts the countdown; onFinish gives
        // 10→11 and goes home.
        switch (progress) {
            case 0:
            case 4:
                progress = 5;
                LogUtils.d("" + progress);
                if (checkRunSplash()) {
                    break;
                }
            // Case 5 has no step of its own and only moves progress on to 6.
            case 5:
                progress = 6;
                LogUtils.d("" + progress);
            case 6:
                progress = 7;
                LogUtils.d("" + progress);
                if (startPrivacyAgreement()) {
                    break;
                }
            case 7:
                progress = 8;
                LogUtils.d("" + progress);
                if (startRequestPermission()) {
                    break;
                }
            case 8:
                progress = 9;
                LogUtils.d("" + progress);
                //延迟初始化
                App.getInstance().delayedInit();
                // initData must run before startViewPager, because findView inside it assigns the
                // splash and pager fields the guide step uses; it also sets duration from the ad
                // before case 9 reads it.
                initData();
                if (startViewPager()) {
                    break;
                }
            case 9:
                progress = 10;
                LogUtils.d("" + progress);
                if (startCountDownTime(duration)) {
                    break;
                }
            case 10:
                progress = 11;
                LogUtils.d("" + progress);
                goToHomeActivity();
                break;
            case 11:
                LogUtils.d("" + progress);
                // Handles any further initProgress call after the home screen was opened, by only
                // finishing.
                finish();
                break;
            default:
                break;
        }
    }

    private boolean checkRunSplash() {
        //已有任务被带到前台时，不再重复走启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing here ends the whole sequence, since the caller breaks on true and nothing
            // calls initProgress again.
            finish();
            return true;
        }
        return false;
    }

    private boolean startRequestPermission() {
        // Always waits: the callback ignores result and resumes the flow at case 8.
        PermissionUtils.firstRequestPermission(this,
                result -> {
                    initProgress();
                });
        return true;
    }

    private void findView() {
        splash = (ImageView) findViewById(R.id.splash);
        pager = (ViewPager) findViewById(R.id.pager);
        durationTV = (TextView) findViewById(R.id.id_tv_adv_duration);
        skipLL = (LinearLayout) findViewById(R.id.id_ll_adv_skip);
    }

    private void initData() {
        findView();
        MaiaHelper.statisticsTrack("启动页_Android");
        startAdvertisement();
    }

    private void startAdvertisement() {
        // Ads are handled only for a logged-in user; with no user duration stays 1 and case 9
        // still runs a one-second countdown.
        User user = LoginParser.get().getUser();
        if (user != null) {
            AdvertisementBean.Advertisement advertisement = AdvertisementUtils.get().getShowAdv();
            // A null ad leaves the default splash image and duration, and the skip view untouched;
            // the refresh below still runs.
            if (advertisement != null) {
                duration = advertisement.getDuration();
                String advFileName = AdvertisementUtils.get().getFileNameAdv(advertisement);
                File advFile = AdvertisementUtils.get().getAdvFile(advFileName);
                // Any exception from loading the ad file is swallowed, so the sequence carries on
                // with whatever image is already shown.
                try {
                    MaiaImageLoader.imageManager().loadFile(advFile, splash);
                } catch (Exception e) {
                }

                skipLL.setVisibility(View.VISIBLE);
                // Skipping cancels the timer, and cancelCountDownTimer fires onFinish, which moves
                // the flow straight to the home screen; before the countdown starts the timer is
                // null and a tap does nothing.
                skipLL.setOnClickListener(view -> {
                    cancelCountDownTimer();
                });

                boolean advLinked = "10A".equals(advertisement.getIsLinked());
                final String linkUrl = advertisement.getLinkUrl();
                if (advLinked && !TextUtils.isEmpty(linkUrl)) {
                    splash.setClickable(true);
                    splash.setFocusableInTouchMode(false);
                    LogUtils.d("isClickable:" + splash.isClickable());
                    // A tap ends the countdown the same way as skip, which opens the home web view
                    // at once, then posts the ad link web view 1300 ms later so it starts after
                    // that.
                    splash.setOnClickListener(view -> {
                        cancelCountDownTimer();
                        MainThreadPostUtils.postDelayed(() -> {
                            Bundle extras = new Bundle();
                            extras.putString("webUrl", linkUrl);
                            WebViewHelper.get().startJsBridgeWebView(SplashActivity.this, extras);
                        }, 1300);
                    });
                }
            }
            // Runs whenever a user exists, whether or not an ad was shown, to refresh ad data with
            // the user's codes.
            AdvertisementUtils.get().updataAdvertisement(this, user.getUserCode(), user.getProjectCode());
        }
    }

    private boolean startCountDownTime(final long time) {
        cancelCountDownTimer();
        // Runs for time seconds with one-second ticks; any previous timer is cancelled first, and
        // that cancel also runs the old timer's onFinish.
        countDownTimer = new CountDownTimer(1000L * time, 1000L) {
            @Override
            public void onTick(long l) {
                LogUtils.d("onTick time:" + time + "  l:" + l);
                // Adds 100 ms before integer division because ticks arrive a little after each
                // whole second: in a 3 s countdown the first tick has l near 2999, giving
                // 3099/1000 = 3, where 2999/1000 alone would show 2.
                String index = "" + (l + 100) / 1000;
                durationTV.setText(index);
            }

            @Override
            public void onFinish() {
                // Advances from case 10 to goToHomeActivity.
                initProgress();
            }
        };
        countDownTimer.start();
        // Always returns true so initProgress stops and waits for onFinish.
        return true;
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // onFinish is called by hand because cancel suppresses it, which makes skip, ad click
            // and back press advance the flow at once; nulling the field lets onStart tell that no
            // countdown is running.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

    private void goToHomeActivity() {
        // Home is started first; this activity finishes 800 ms later, and the app update check
        // runs after that.
        WebViewHelper.get().startHomeWebView(SplashActivity.this);
        MainThreadPostUtils.postDelayed(() -> {
            finish();
            MaiaHelper.doAppUpdate();
        }, 800);

        overridePendingTransition(0, 0);//去除闪现切换动画
    }

    /**
     * 检查是否第一次打开
     */
    private boolean startViewPager() {
        // True means the guide has been completed, which SplashAdapter records on its last page;
        // false, the default on a fresh install, shows the pager.
        boolean first = PreferenceTool.get("xt_first_open", false);
        if (!first) {
            splash.setVisibility(View.GONE);//不在展示闪屏页
            pager.setVisibility(View.VISIBLE);//切换加载viewPager
            SplashAdapter adapter = new SplashAdapter();
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            // Closing from the last guide page resumes at case 9 and starts the countdown.
            adapter.setOnCloseCallback(() -> initProgress());
        }
        LogUtils.d("" + !first);
        return !first;
    }

    private boolean startPrivacyAgreement() {
        // Agreement is recorded as the code 212; the default 2 means a fresh install always sees
        // the dialog, and any other stored value shows it again.
        boolean userAgreement = 212 == PreferenceTool.get("xt_user_privacy_agreement_code", 2);
        if (!userAgreement) {
            //用户协议
            String title = getString(R.string.user_privacy_agreement_title);
            String content = getString(R.string.user_privacy_agreement);

            CustomDialog dialog = new CustomDialog(
                    SplashActivity.this,
                    title,
                    content,
                    false,
                    new AppUpdaterDialog());
            dialog.setButtonText("不同意并退出", " 同意", "不同意并退出");
            // Both refusal callbacks finish the activity and end the sequence; only onNormal
            // resumes it.
            dialog.setSelectCallback(new CustomDialog.SelectCallback() {
                @Override
                public void onForce() {
                    finish();
                }

                @Override
                public void onNormal() {
                    // commit writes synchronously, so the agreement is stored before the flow
                    // moves on to the permission step.
                    PreferenceTool.put("xt_user_privacy_agreement_code", 212);
                    PreferenceTool.commit();
                    initProgress();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            //设置点击事件
            dialog.getMessageView().setText(getClickableSpan());
            dialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
        }
        return !userAgreement;
    }

    private SpannableString getClickableSpan() {
        String privacyAgreement = getString(R.string.user_privacy_agreement);
        SpannableString spannableString = new SpannableString(privacyAgreement);
        // The string resource must contain both 《用户协议》 and 《隐私政策》; indexOf returns -1 otherwise
        // and setSpan rejects a negative start.
        int start = privacyAgreement.indexOf("《用户协议》");
        //点击的内容
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                LogUtils.d("用户协议");
                PrivacyPolicyActivity.launch(SplashActivity.this, APIConstantUtil.getUserAgreementPage());
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        // Each link gets a clickable span and a colour span over the same range.
        spannableString.setSpan(clickableSpan, start, start + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5587F0"));
        spannableString.setSpan(colorSpan, start, start + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int end = privacyAgreement.indexOf("《隐私政策》");
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                LogUtils.d("隐私政策");
                PrivacyPolicyActivity.launch(SplashActivity.this, APIConstantUtil.getPrivacyAgreementPage());
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        spannableString.setSpan(privacyClickableSpan, end, end + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5587F0")), end, end + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 监听返回键，用于处理第一次打开闪屏
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity; cancelling afterwards still fires onFinish, so during the
        // countdown initProgress still runs goToHomeActivity.
        super.onBackPressed();
        cancelCountDownTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // Only the countdown step is resumed: onStop drops the timer, so returning to the
        // foreground at progress 10 restarts it with the full duration rather than the time left.
        if (progress == 10 && countDownTimer == null) {
            startCountDownTime(duration);
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        if (countDownTimer != null) {
            // Cancelling without onFinish pauses the flow instead of advancing it while the
            // activity is in the background.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
