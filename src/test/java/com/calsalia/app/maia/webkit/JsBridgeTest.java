/*
 * Opens a page through JsBridgeService and checks the bridge from the outside. That covers the
 * first load, reply format, status codes for unknown hosts, paths and unlisted hosts,
 * app-registered handlers, browser downloads and a video capture with no recorder. Each test calls
 * openPage, which builds JsBridgeActivity from the started intent and keeps it in the activity
 * field for fragmentOf. Calls go through the WebViewClient and replies are read from the shadow's
 * last evaluated script. tearDown resets state kept outside the test instance: load reports and
 * the download type.
 */
package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfEvent;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page opened through JsBridgeService and the bridge calls it makes: the call is the URL the page
 * navigates to, handed to the page's client; the reply is the JavaScript the web view evaluates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {

    private static final String PAGE = "https://page.example/index.html";

    private Application app;
    private JsBridgeService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WebKitConfig config = WebKitConfig.create();
        config.enableX5 = false;
        Maia.getInstance().init(app, false).enableWebKit(config);
        service = RouteProvider.getInstance().getService(JsBridgeService.class);
        // The whitelist is off by default here; only the whitelist test turns it on.
        service.whiteList(false);
    }

    @After
    public void tearDown() {
        // the pages' load reports stay out of later tests in this JVM
        SharpCacheTypeOfEvent.clearAll();
        // The service comes from RouteProvider's shared instance, so the browser download type set
        // in one test would otherwise carry into later tests.
        service.setDownFileType(DownFileType.local);
    }

    @Test
    public void openPageShowsTheUrlInJsBridgeActivity() {
        WebView webView = openPage();

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bundleAppCallGetsTheAppData() {
        WebView webView = openPage();

        call(webView, "longfor://bundle/app?callback=cb");

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // A reply is the callback named in the URL, called with a single-quoted JSON string.
        assertTrue(js, js.startsWith("javascript:cb('{"));
        assertTrue(js, js.contains("\"identifier\":\"" + app.getPackageName() + "\""));
        assertTrue(js, js.contains("\"status\":\"0\""));
    }

    @Test
    public void unknownHostAndUnknownPathGetTheirReplies() {
        WebView webView = openPage();

        // An unknown host is answered with 1002, while a known host with an unknown path gets
        // 1001.
        call(webView, "longfor://nothere/app?callback=cb");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"status\":\"1002\""));

        call(webView, "longfor://bundle/nothere?callback=cb");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"status\":\"1001\""));
    }

    @Test
    public void aPageOutsideTheWhitelistIsDenied() {
        WebView webView = openPage();
        // With the whitelist on and only other.example listed, the page's host is refused: status
        // 1000 and no app data.
        service.whiteList(true);
        service.addWhiteList(Collections.singletonList("other.example"));

        call(webView, "longfor://bundle/app?callback=cb");

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"status\":\"1000\""));
        assertTrue(js, !js.contains("identifier"));
    }

    @Test
    public void appHandlersForAllPagesAndForThePageAnswer() {
        RecordingHandler global = new RecordingHandler("global");
        RecordingHandler current = new RecordingHandler("current");
        // Registered before the page opens; registerHandler serves every page and
        // registerCurrentPageHandler serves the page about to open. Each handler's onRegister must
        // have run by the time openPage returns.
        service.registerHandler("openUrl", global);
        service.registerCurrentPageHandler("getInfo", current);
        WebView webView = openPage();
        assertTrue(global.registered && current.registered);

        // The host part picks the handler, and the handler query value names the callback the
        // handler answers.
        call(webView, "longfor://openUrl/go?handler=h1");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("global"));
        call(webView, "longfor://getInfo/user?handler=h2");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("current"));

        // both get the page's activity results
        JsBridgeFragment fragment = fragmentOf(webView);
        ((BridgeWebView) fragment.getWebView()).handlderResultMessage(ResultMessage.create(7, Activity.RESULT_OK, null));
        // The same result message reaches both handlers, which record its request code of 7.
        assertEquals(7, global.resultCode);
        assertEquals(7, current.resultCode);
    }

    @Test
    public void aBrowserDownloadOpensTheLinkInTheBrowser() {
        // Set before openPage so the new page uses the browser download type.
        service.setDownFileType(DownFileType.broswer);
        WebView webView = openPage();

        shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/report.pdf",
                "ua", "attachment", "application/pdf", 10);

        // With the browser type, the download URL is opened in an ACTION_VIEW intent rather than
        // downloaded.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://files.example/report.pdf", view.getDataString());
    }

    @Test
    public void aVideoCaptureWithNoRecorderAnswersThePage() {
        WebView webView = openPage();
        // Camera permission is granted, so the chooser goes past its permission check and looks
        // for a video recorder.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Uri[]> answers = new ArrayList<>();

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        // The answer may be posted, so the looper runs before counting answers.
        shadowOf(Looper.getMainLooper()).idle();

        // no app records video here: the page's input is answered with nothing
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /**
     * Set by the latest openPage; fragmentOf reads the fragment from it.
     */
    private JsBridgeActivity activity;

    private WebView openPage() {
        service.openPage(app, PAGE);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idleMainLooperAfter(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Fails with a clear message if the service never started an activity within the polling
        // time.
        assertNotNull("JsBridgeActivity was not started", intent);
        assertEquals(JsBridgeActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(JsBridgeActivity.class, intent).setup().get();
        idleMainLooperAfter(0);
        JsBridgeFragment fragment = (JsBridgeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
        return (WebView) fragment.getWebView().getWebView();
    }

    /**
     * Returns the fragment in the container of the activity from the latest openPage.
     */
    private JsBridgeFragment fragmentOf(WebView webView) {
        return (JsBridgeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
    }

    private static void call(WebView webView, final String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client must claim the URL; idle then runs the posted reply so the caller can read it
        // at once.
        assertTrue(client.shouldOverrideUrlLoading(webView, BridgeCall.request(url)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleMainLooperAfter(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app handler as the host app writes one: it answers its page through the bridge. */
    private static final class RecordingHandler implements IResultBridgehandler {
        private final String name;
        /**
         * Set in onRegister; handler uses it to reply, so a call before registration would pass a
         * null view to callJS.
         */
        private IMaiaWebView view;
        boolean registered;
        /**
         * -1 until onResult records a request code.
         */
        int resultCode = -1;

        RecordingHandler(String name) {
            this.name = name;
        }

        @Override
        public boolean handler(Message message) {
            // Replies to the callback named by the handler query value, with this handler's name
            // as data, so a test can tell which handler answered.
            com.calsalia.app.maia.webkit.util.BridgeUtil.callJS(view, message.getQueryMap().get("handler"), name);
            return true;
        }

        @Override
        public void onRegister(Activity act, IMaiaWebView iMaiaWebView) {
            registered = true;
            view = iMaiaWebView;
        }

        @Override
        public void onStart(Activity act, IMaiaWebView iMaiaWebView) {
        }

        @Override
        public void onStop(Activity act, IMaiaWebView iMaiaWebView) {
        }

        @Override
        public void onUnRegister(Activity act, IMaiaWebView iMaiaWebView) {
        }

        @Override
        public void onResult(ResultMessage message) {
            // Keeps the request code so the test can check that the result reached this handler.
            resultCode = message.getRequestCode();
        }
    }
}
