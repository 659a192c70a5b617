/*
 * Shows a remote feedback or guide page in the inherited web view, configured entirely by Intent
 * extras that ARouter injects into the annotated fields at the start of onCreate. The progress
 * bar, the title bar and the right-hand title button follow the injected flags. When shown, the
 * button hands guideUrl to the FeedbackService, whose implementation opens this same route again
 * with that address. The injected URL and title reach the base class through the getLocalPagePath
 * and getActivityTitle overrides.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.ui.activity.WebViewActivity;
import com.calsalia.app.maia.feedback.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@Route(path = "/maia_feedback/page/feedback")
public class FeedbackActivity extends WebViewActivity {

	public NBSTraceUnit _nbs_trace;

	@Autowired(name = "page_param_url")
	protected String url;

	@Autowired(name = "page_param_title")
	protected String title;

	@Autowired(name = "page_param_show_progress")
	protected boolean showProgress;

	@Autowired(name = "page_param_show_title")
	protected boolean showTitle;

	@Autowired(name = "page_param_guide_url")
	protected String guideUrl;

	@Autowired(name = "page_param_show_guide_button")
	protected boolean showGuideBtn;

	private TextView tvRightView;

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		// Injection runs before super.onCreate, so url, title and the flags are already set when
		// the base class's onCreate runs.
		ARouter.getInstance().inject(this);
		super.onCreate(savedInstanceState);
		// 初始化 视图控件
		tvRightView = (TextView) findViewById(R.id.tv_title_right_btn);
		LogUtils.i("url|" + url + "|" + guideUrl);
		// 根据业务处理ui
		setProgressBarShow(showProgress);
		if (showTitle) {
			showTitleBar();
		} else {
			hideTitleBar();
		}
		// Without the guide flag the button is hidden with GONE, so it takes no space in the title
		// bar.
		if (showGuideBtn) {
			tvRightView.setText(R.string.maia_feedback_title_guide);
			getTvRightView().setVisibility(View.VISIBLE);
			getTvRightView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view, this);
					// guideUrl is read at click time; in FeedbackServiceImpl an empty value shows
					// the error toast instead of opening a page.
					RouteProvider.getInstance().getService(FeedbackService.class).showGuide(guideUrl);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		} else {
			getTvRightView().setVisibility(View.GONE);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public TextView getTvRightView() {
		return tvRightView;
	}

	/**
	 * 获取当前Activity title
	 */
	@Override
	protected String getActivityTitle() {
		// A null or empty title becomes "", so this method never returns null.
		return TextUtils.isEmpty(title) ? "" : title;
	}

	/**
	 * 重写,监听html标签<title>内容<\title>
	 */
	@Override
	protected void onWebViewTitleChanged(WebView webView, String title) {
		// Each title the loaded page reports overwrites the injected title text.
		setTitleText(title);
	}

	/**
	 * 获取访问地址
	 */

	@Override
	protected String getLocalPagePath() {
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * This lifecycle override and the ones below only wrap the super calls in performance tracing
	 * hooks, with begin hooks before and end hooks after.
	 */
	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
