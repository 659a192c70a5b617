package com.calsalia.app.maia.webkit.floatwindow.stack;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;

/**
 * Float-window page activity on route "/maia_jsbridge/page/jsbridge03" (one task of the pool that
 * JsBridgeStackManager hands out).
 */
@Route(path = "/maia_jsbridge/page/jsbridge03")
public class JsBridgeActivity03 extends BaseJsBridgeActivity {
}
