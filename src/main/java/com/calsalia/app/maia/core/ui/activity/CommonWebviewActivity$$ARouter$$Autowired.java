/*
 * Fills CommonWebviewActivity's url, title, showProgress and showTitle from its launching Intent
 * when ARouter.inject is called on it. A field keeps its current value when its extra is absent.
 * The two strings are also left unchanged when the Intent has no extras bundle at all. It must run
 * before the activity reads those fields, which is why the activity injects before calling
 * super.onCreate.
 */
package com.calsalia.app.maia.core.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommonWebviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonWebviewActivity substitute = (CommonWebviewActivity)target;
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("page_param_url", substitute.url);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("page_param_title", substitute.title);
    substitute.showProgress = substitute.getIntent().getBooleanExtra("page_param_show_progress", substitute.showProgress);
    substitute.showTitle = substitute.getIntent().getBooleanExtra("page_param_show_title", substitute.showTitle);
  }
}
