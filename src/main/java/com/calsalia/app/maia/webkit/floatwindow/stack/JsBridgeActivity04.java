package com.calsalia.app.maia.webkit.floatwindow.stack;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;

/**
 * Float-window page activity on route "/maia_jsbridge/page/jsbridge04" (one task of the pool that
 * JsBridgeStackManager hands out).
 */
@Route(path = "/maia_jsbridge/page/jsbridge04")
public class JsBridgeActivity04 extends BaseJsBridgeActivity {
}
