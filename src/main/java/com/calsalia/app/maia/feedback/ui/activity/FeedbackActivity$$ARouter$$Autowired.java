/*
 * Copies the extras of the Intent that started FeedbackActivity into its fields, one field per
 * key. String fields keep their current value when the Intent has no extras or lacks the key.
 * Boolean fields use getBooleanExtra with the current value as the default, so a missing flag
 * leaves the field unchanged, which is false for a new activity.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedbackActivity$$ARouter$$Autowired implements ISyringe {


  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedbackActivity substitute = (FeedbackActivity)target;
    // Extras are checked for null because getString is called on the Bundle itself, unlike the
    // boolean lookups below.
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("page_param_url", substitute.url);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("page_param_title", substitute.title);
    substitute.showProgress = substitute.getIntent().getBooleanExtra("page_param_show_progress", substitute.showProgress);
    substitute.showTitle = substitute.getIntent().getBooleanExtra("page_param_show_title", substitute.showTitle);
    substitute.guideUrl = substitute.getIntent().getExtras() == null ? substitute.guideUrl : substitute.getIntent().getExtras().getString("page_param_guide_url", substitute.guideUrl);
    substitute.showGuideBtn = substitute.getIntent().getBooleanExtra("page_param_show_guide_button", substitute.showGuideBtn);
  }
}
