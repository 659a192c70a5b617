package com.calsalia.app.maia.webkit.floatwindow.stack;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;

/**
 * Float-window page activity on route "/maia_jsbridge/page/jsbridge05" (one task of the pool that
 * JsBridgeStackManager hands out).
 */
@Route(path = "/maia_jsbridge/page/jsbridge05")
public class JsBridgeActivity05 extends BaseJsBridgeActivity {
}
