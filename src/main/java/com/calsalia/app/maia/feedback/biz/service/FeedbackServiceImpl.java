/*
 * Builds the address of a remote feedback page from manifest metadata and a caller's user code,
 * and opens it in the feedback web page through the router with a Bundle of page options. init
 * reads the context and both metadata values once, and the two showPage overloads and showGuide
 * then read that shared state. init must run first: without it sysId stays null, so every showPage
 * call takes the error path with the toast. showGuide skips the address building and loads the
 * given address as it is.
 */
package com.calsalia.app.maia.feedback.biz.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.feedback.R;

/**
 * <p>
 * Description 意见反馈
 * </p>
 * 
 */
@Route(path = BaseConstant.ServicePath.SERVICE_FEED_BACK)
public class FeedbackServiceImpl implements FeedbackService {

    private Context ctx;
    /**
     * Read from the MAIA_FEEDBACK_SYSID metadata; when it is missing or empty, both showPage
     * overloads refuse to open the page.
     */
    private String sysId;
    private String host;//可在项目的AndroidManifest.xml文件中通过meta-data MAIA_FEEDBACK_HOST配置host，未配置时使用默认HOST
    private static final String HOST = "https://feedback.example";
    private static final String PATH = "/readydesk-restServer/appInterfaceServlet";
    /**
     * Filled by String.format with sysId first and userCode second; both values are inserted
     * verbatim.
     */
    private static final String QUERY = "?sysId=%s&usercode=%s";
    @Override
    public void init(Context ctx) {
        LogUtils.d("init");
        this.ctx = ctx;
        this.sysId = (String)AppUtils.readMetaData(ctx,"MAIA_FEEDBACK_SYSID");
        this.host = (String)AppUtils.readMetaData(ctx,"MAIA_FEEDBACK_HOST");
    }

    @Override
    public void showPage(String userCode) {
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        // Example: with host unset, sysId "S1" and userCode "u9", the result is HOST + PATH +
        // "?sysId=S1&usercode=u9".
        String url = (TextUtils.isEmpty(host) ? HOST : host) + PATH + String.format(QUERY, sysId, userCode);
        LogUtils.d(url);
        Bundle bundle = new Bundle();
        bundle.putString("page_param_url", url);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);

        // The route string matches the @Route on FeedbackActivity, which reads these bundle keys
        // back into its fields.
        ARouter.getInstance().build("/maia_feedback/page/feedback").with(bundle).navigation(ctx);
    }

    @Override
    public void showPage(String userCode, String guideUrl) {
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode) || TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        String url = (TextUtils.isEmpty(host) ? HOST : host) + PATH + String.format(QUERY, sysId, userCode);
        LogUtils.d(url);
        Bundle bundle = new Bundle();
        bundle.putString("page_param_url", url);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);
        // This is the same page as the one-argument overload, plus the keys that make the page
        // show a guide button which opens guideUrl.
        bundle.putBoolean("page_param_show_guide_button", true);
        bundle.putString("page_param_guide_url", guideUrl);

        ARouter.getInstance().build("/maia_feedback/page/feedback").with(bundle).navigation(ctx);
    }

    @Override
    public void showGuide(String guideUrl) {
        if (TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("guideUrl is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        LogUtils.d(guideUrl);
        Bundle bundle = new Bundle();
        // The guide address becomes the page URL itself. No guide button keys are set, so the
        // opened page shows no guide button.
        bundle.putString("page_param_url", guideUrl);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);

        ARouter.getInstance().build("/maia_feedback/page/feedback").with(bundle).navigation(ctx);
    }
}
