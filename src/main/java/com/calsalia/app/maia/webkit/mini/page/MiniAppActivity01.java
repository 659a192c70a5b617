package com.calsalia.app.maia.webkit.mini.page;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;

/**
 * Mini-app page activity on route "/maia_jsbridge/page/miniapp_01" (one task of the mini-app pool).
 */
@Route(path = "/maia_jsbridge/page/miniapp_01")
public class MiniAppActivity01 extends BaseMiniAppActivity {
}
