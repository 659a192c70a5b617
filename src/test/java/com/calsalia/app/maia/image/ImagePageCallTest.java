package com.calsalia.app.maia.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.image.preview.IMGPreviewActivity;
import com.calsalia.app.maia.webkit.BridgeCall;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A web page's photo/preview call: the preview opens, and its close reaches the page's closeCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePageCallTest {

    @Test
    public void aPagesPreviewCallOpensThePreviewAndHearsItsClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebKitConfig config = WebKitConfig.create();
        // X5 is turned off so that the fragment's web view is the platform WebView that the cast
        // and shadowOf below need.
        config.enableX5 = false;
        Maia.getInstance().init(app, false).enableWebKit(config).enableImage(ImageConfig.create());
        JsBridgeService bridge = RouteProvider.getInstance().getService(JsBridgeService.class);
        bridge.whiteList(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.openPage(app, "https://page.example/index.html");
        // The activity is not created by Robolectric on its own; the intent that openPage started
        // is taken and built, with setup() running create, start and resume.
        JsBridgeActivity host = Robolectric.buildActivity(JsBridgeActivity.class, started(app)).setup().get();
        ImagePreviewTest.idleAfter(0);
        JsBridgeFragment fragment = (JsBridgeFragment) host.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
        WebView webView = (WebView) fragment.getWebView().getWebView();

        // the call is the URL the page navigates to, with the photo paths the bridge gave it
        String paths = "[\"iceassets://" + ImagePreviewTest.picture("p.png", Color.RED)
                + "\",\"iceassets://" + ImagePreviewTest.picture("q.png", Color.BLUE) + "\"]";
        // The JSON list holds quotes, brackets and colons, so it is URL-encoded to survive as one
        // query value. startPageIndex=1 opens the second picture, and cb and cc name the page
        // functions that the two replies must call.
        String call = "longfor://photo/preview?paths=" + URLEncoder.encode(paths, "UTF-8")
                + "&startPageIndex=1&callback=cb&closeCallback=cc";
        // True means the client took the URL as a bridge call instead of letting the web view load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BridgeCall.request(call)));
        // The preview is routed like the host page, so its intent is awaited the same way.
        IMGPreviewActivity page = Robolectric.buildActivity(IMGPreviewActivity.class, started(app)).setup().get();
        ImagePreviewTest.idleAfter(0);
        String opened = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is the assertion message, so a failure shows what was evaluated.
        assertTrue(opened, opened.startsWith("javascript:cb(") && opened.contains("\"status\":\"0\""));

        page.findViewById(R.id.image_close).performClick();
        ImagePreviewTest.idleAfter(0);
        String closed = shadowOf(webView).getLastEvaluatedJavascript();
        // Nothing was paged, so the index reported on close is still the startPageIndex of 1.
        assertTrue(closed, closed.startsWith("javascript:cc(") && closed.contains("\"index\":\"1\""));
    }

    /** The next page started: ARouter runs its interceptors on its pool, then starts it on the main thread. */
    private static Intent started(Application app) throws Exception {
        Intent intent = null;
        // Up to 1000 rounds of 20 ms give the route about 20 seconds before the assertion below
        // fails. getNextStartedActivity consumes the intent it returns, so each call of started
        // gets the next page.
        for (int i = 0; i < 1000 && intent == null; i++) {
            ImagePreviewTest.idleAfter(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
