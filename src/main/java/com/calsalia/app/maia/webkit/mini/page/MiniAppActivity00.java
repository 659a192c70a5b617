package com.calsalia.app.maia.webkit.mini.page;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;

/**
 * Mini-app page activity on route "/maia_jsbridge/page/miniapp_00" (the stand mode's own task).
 */
@Route(path = "/maia_jsbridge/page/miniapp_00")
public class MiniAppActivity00 extends BaseMiniAppActivity {
}
