package com.calsalia.app.maia.webkit.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The web page activity that JsBridgeService.openPage opens.
 */
@Route(path = "/maia_jsbridge/page/jsbridge")
public class JsBridgeActivity extends BaseJsBridgeActivity {
}
