/*
 * Drives the share bridge hosts from a live bridge page. Each test opens a page through
 * JsBridgeService, takes the WebView hosted by its fragment, and hands it a bridge URL the way the
 * web view would pass it to its client. The page's answer is read back as the last JavaScript the
 * shadow web view evaluated, and it must call the page's callback. openPage has to run before call
 * and before any lookup on the activity field, because openPage is what sets that field.
 */
package com.calsalia.app.maia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.share.ui.ShareDialog;
import com.calsalia.app.maia.webkit.BridgeCall;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The share hosts a page calls: MAShare opens the sheet, WWKShare answers for the absent WeCom app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareBridgeTest {
    /**
     * Set by openPage; the sheet test searches this activity's fragment manager for the share
     * dialog.
     */
    private JsBridgeActivity activity;

    @Test
    public void pageOpensTheSheetWithItsChannelsAndGetsTheCancel() {
        WebView webView = openPage();

        call(webView, "longfor://MAShare/showShare?btns=1,3,9&title=T&callback=cb");
        // The sheet is found by the empty tag, the tag the test expects it to be added under.
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview);
        // Three channel values were requested (1, 3 and 9), but the test expects only two of them
        // to become list entries.
        assertEquals(2, list.getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        // Idling the main looper runs the work the cancel posted before the evaluated script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The cancel reaches the page as a call to cb whose JSON carries index "0".
        assertTrue(js, js.startsWith("javascript:cb(") && js.contains("\"index\":\"0\""));
    }

    @Test
    public void weComShareAnswersNotInstalled() {
        WebView webView = openPage();

        call(webView, "longfor://WWKShare/isInstallApp?callback=cb");

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The expected answer calls cb with status "2001".
        assertTrue(js, js.startsWith("javascript:cb(") && js.contains("\"status\":\"2001\""));
    }

    private WebView openPage() {
        Application app = RuntimeEnvironment.getApplication();
        WebKitConfig config = WebKitConfig.create();
        // With X5 off, the test expects a platform WebView to be hosted, and the cast at the end
        // of openPage relies on that.
        config.enableX5 = false;
        Maia.getInstance().init(app, false).enableWebKit(config);
        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);
        service.whiteList(false);
        service.openPage(app, "https://page.example/share.html");
        Intent intent = null;
        // The start of the activity may not be recorded at once, so this polls up to 100 times, 20
        // ms apart (about 2 s), idling the main looper each time until an Intent shows up.
        for (int i = 0; i < 100 && intent == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        // Robolectric records started activities without creating them, so the captured Intent is
        // used to build and set up a real JsBridgeActivity.
        activity = Robolectric.buildActivity(JsBridgeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JsBridgeFragment fragment = (JsBridgeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
        // The fragment returns a wrapper, and the wrapper's own getWebView yields the view cast
        // here.
        return (WebView) fragment.getWebView().getWebView();
    }

    private static void call(WebView webView, String url) {
        WebResourceRequest request = BridgeCall.request(url);
        // A true result means the client handled the bridge URL itself instead of letting the view
        // navigate to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        // Idling lets answers posted to the main thread be evaluated before the caller asserts on
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
