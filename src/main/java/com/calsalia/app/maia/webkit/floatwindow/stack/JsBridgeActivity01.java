package com.calsalia.app.maia.webkit.floatwindow.stack;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;

/**
 * Float-window page activity on route "/maia_jsbridge/page/jsbridge01" (one task of the pool that
 * JsBridgeStackManager hands out).
 */
@Route(path = "/maia_jsbridge/page/jsbridge01")
public class JsBridgeActivity01 extends BaseJsBridgeActivity {
}
