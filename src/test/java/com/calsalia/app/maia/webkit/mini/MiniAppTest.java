/*
 * Runs the mini-app container end to end under Robolectric against a local MockWebServer. Each
 * test first calls serve to build a password-locked package, and the dispatcher reads pkg and
 * appId on every request, so serve must run before the app is opened. setUp points the SDK's HTTP
 * base URL and the mini-app host at the server. A test opens the app through the bridge service,
 * uses await to wait for the started activity and its visible JsBridgeFragment, then makes bridge
 * calls by handing URLs to the web view client. It checks the evaluated JavaScript, popups,
 * finishing state or the QuickJS log.
 */
package com.calsalia.app.maia.webkit.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.BridgeCall;
import com.calsalia.app.maia.webkit.IMiniAppLaunchCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.mini.MiniAppManager;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppActivity00;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJS;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.update.MiniAppEnvSettings;
import com.calsalia.app.maia.webkit.mini.whitelist.MiniAppWhiteListProvider;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Mini apps as a host app opens them (JsBridgeService.openPageAsMiniApp*), their package served by a
 * local server reached through MiniAppEnvSettings.setHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniAppTest {

    /**
     * Every zip entry is locked with this password, and validator() encrypts it, so the container
     * can unpack the package only by decrypting the validator back to this value.
     */
    private static final String ZIP_PASSWORD = "pw-123";
    /**
     * The first page in the list is expected to be the entry page (index.html). The switchTab test
     * splices a tabBar in front of "libVersion" by plain string replace, so that key must stay in
     * this text.
     */
    private static final String APP_JSON = "{\"pages\":[\"pages/index\",\"pages/second\"],\"window\":{\"navigationBarTitleText\":\"Demo\"},"
            + "\"libVersion\":\"1.1.6\"}";
    /**
     * The logic script the container runs in QuickJS, which jsLog reads back through log. The
     * first onShow stores k1=v1 over the bridge, and setDone then reads it, so a full run logs
     * "launch:pages/index,show,...,set:0,get:v1". The stored flag stops a second onShow from
     * storing again.
     */
    private static final String APP_JS = "var log = [];\n"
            + "var app = {events: {\n"
            + "  onLaunch: function (arg) { log.push('launch:' + JSON.parse(arg).path); },\n"
            + "  onShow: function () { log.push('show');\n"
            + "    if (!this.stored) { this.stored = true; __maia__.invoke('longfor://storage/setStorage?key=k1&data=v1&callback=setDone'); } },\n"
            + "  onHide: function () { log.push('hide'); }\n"
            + "}};\n"
            + "function setDone(r) { log.push('set:' + JSON.parse(r).status); "
            + "  __maia__.invoke('longfor://storage/getStorage?key=k1&callback=getDone'); }\n"
            + "function getDone(r) { log.push('get:' + JSON.parse(r).data); }\n";

    /**
     * Started in setUp and shut down in tearDown, so each test gets a fresh server with an empty
     * request queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by serve and read by the dispatcher on the server's threads whenever a version check
     * or download arrives.
     */
    private byte[] pkg;
    private String appId;

    @Before
    public void setUp() throws Exception {
        // Routes by path only. The checkVersion and analysisCode bodies are built per request, so
        // checksum, validator and download URL always match the package most recently served.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Always reports a new version (haveNewVersion 1), so every open downloads and
                // unpacks the package. checkSum is the MD5 of the bytes that /pkg/ returns.
                if (path.endsWith("/miniapp/mobile/checkVersion")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"haveNewVersion\":1,\"name\":\"Demo\",\"icon\":\"\","
                            + "\"versionCode\":3,\"versionName\":\"1.0.3\",\"checkSum\":\"" + DigestUtils.md5(pkgFile()) + "\","
                            + "\"validator\":\"" + validator() + "\",\"url\":\"" + server.url("/pkg/" + appId + ".ma") + "\"}}");
                }
                // The QR-code lookup used by openPageAsMiniAppTest. It names the appId directly,
                // because the QR string carries none.
                if (path.endsWith("/miniapp/mobile/analysisCode")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"Demo\",\"icon\":\"\",\"appId\":\"" + appId + "\","
                            + "\"versionCode\":5,\"versionName\":\"t5\",\"checkSum\":\"" + DigestUtils.md5(pkgFile()) + "\","
                            + "\"validator\":\"" + validator() + "\",\"url\":\"" + server.url("/pkg/" + appId + ".ma") + "\"}}");
                }
                if (path.endsWith("/miniapp/mobile/whitelist")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"request\":\"http://127.0.0.1\",\"upload\":\"\",\"download\":\"\"}}");
                }
                if (path.startsWith("/api/")) {
                    return new MockResponse().setBody("{\"ok\":1}");
                }
                if (path.startsWith("/pkg/")) {
                    // The same bytes that checkVersion hashed, so the checksum check after
                    // download passes.
                    return new MockResponse().setBody(new Buffer().write(pkg));
                }
                // Any other path gets 404, so an unexpected endpoint shows up as a failed request
                // rather than a silent success.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        HttpConfig http = HttpConfig.create();
        // SDK HTTP calls that resolve against the base URL, such as the whitelist fetch, land on
        // this server.
        http.baseUrl = server.url("/").toString();
        WebKitConfig webKit = WebKitConfig.create();
        // The tests cast the page's web view to android.webkit.WebView and drive it through its
        // shadow, which is why enableX5 is off.
        webKit.rootFileType = RootFileType.SANDBOX;
        webKit.enableX5 = false;
        // init must come before enableHttp and enableWebKit, since those are chained on the
        // initialised container.
        Maia.getInstance().init(app, true).enableHttp(http).enableWebKit(webKit);
        // The mini-app endpoints use this host; tearDown resets it to null, so later test classes
        // are not redirected to a stopped server.
        MiniAppEnvSettings.getInstance().setHost("http://127.0.0.1:" + server.getPort());
        // free storage the device reports (the update checks it before unpacking)
        ShadowStatFs.registerStats(FileUtils.getRootPath(app), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the host before shutting down, so nothing still holds a URL to a dead port.
        MiniAppEnvSettings.getInstance().setHost(null);
        server.shutdown();
    }

    // --- helpers ---

    private File pkgFile() {
        // DigestUtils.md5 is given a File, so the package bytes are written to a new temp file on
        // each call, once per checkVersion or analysisCode answer.
        try {
            File f = File.createTempFile("pkg", ".ma");
            Files.write(f.toPath(), pkg);
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The package as the server ships it: dist/ in a zip locked with the password the validator carries. */
    private void serve(String id, String appJson) throws Exception {
        // appId is set before the zip is built, because the dispatcher puts it into the download
        // URL.
        appId = id;
        // The nanoTime suffix gives each call a new archive; a ZipFile opened on an existing path
        // would add entries to the old one.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + System.nanoTime() + ".zip");
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // Closing the ZipFile at the end of the try block finishes the archive before its bytes
        // are read below.
        try (ZipFile z = new ZipFile(zip, ZIP_PASSWORD.toCharArray())) {
            add(z, p, "dist/app.json", appJson);
            add(z, p, "dist/app.js", APP_JS);
            add(z, p, "dist/pages/index.html", "<html>index</html>");
            add(z, p, "dist/pages/second.html", "<html>second</html>");
        }
        pkg = Files.readAllBytes(zip.toPath());
    }

    private static void add(ZipFile z, ZipParameters base, String name, String text) throws Exception {
        // Copies the shared encryption settings so setting one entry's name never changes base.
        ZipParameters p = new ZipParameters(base);
        p.setFileNameInZip(name);
        z.addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), p);
    }

    /** Base64(AES/ECB(password)) with the update provider's key. */
    private static String validator() {
        try {
            // ECB with PKCS5 padding turns the 6-byte password into one 16-byte block, which
            // Base64 makes 24 characters. NO_WRAP keeps a line break out of the JSON string it is
            // put into.
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The 16 UTF-8 bytes of this string form an AES-128 key. It must equal the key the
            // container decrypts the validator with, or unpacking fails.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(c.doFinal(ZIP_PASSWORD.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls for up to 10 s, idling the main looper before each probe so posted callbacks have run.
     * Null and Boolean.FALSE count as not ready. For example, await(second::isFinishing) returns
     * TRUE on the first poll after finish(). At the deadline it returns one last probe result,
     * which may be null or false, and the caller's assertion reports it.
     */
    private static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        return probe.call();
    }

    /** The activity ARouter started, built from its intent and brought to resumed. */
    private static Activity startNext() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each startNext call takes the
        // next started activity in order.
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume on the class named in the intent, with that
            // intent as its own.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first visible JsBridgeFragment, or null while the splash is still up or every
     * page is hidden. The switchTab test relies on hidden tab pages being skipped.
     */
    private static JsBridgeFragment page(Activity activity) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof JsBridgeFragment && f.isVisible()) {
                return (JsBridgeFragment) f;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView that is shown and whose text equals the string exactly;
     * partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A bridge call made by the page: the URL it navigates to, handed to its web view client. */
    private static void call(JsBridgeFragment page, String url) {
        // getWebView() returns a wrapper, and its own getWebView() is the platform view whose
        // shadow holds the client.
        WebView web = (WebView) page.getWebView().getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeCall.request(url));
    }

    /** The page's toast/loading window once the main thread has run what the call posted. */
    private static PopupWindow popup() {
        // Idles first, so the show or dismiss that the bridge call posted has run before the
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String jsLog() {
        // The QuickJS instance is keyed by NEW_TASK type and appId. Returning "" before it exists
        // lets await keep polling instead of failing on null.
        MiniAppQuickJS quickJS = MiniAppQuickJSFactor.getQuickJS(MiniAppType.NEW_TASK, appId);
        return quickJS == null ? "" : quickJS.getJSContext().executeStringScript("log.join(',')", "probe.js");
    }

    /**
     * result stays null until a callback fires. onFail joins code and message with a colon, for
     * example "1000:appjson 为空".
     */
    static class Launch implements IMiniAppLaunchCallback {
        String result;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFail(String code, String msg) {
            result = code + ":" + msg;
        }
    }

    /**
     * The host is a plain resumed AppCompatActivity, and the bundle's url is the app's own scheme
     * URL ending in ".miniapp". Idling lets the posted route start the mini-app activity before
     * startNext looks for it.
     */
    private Activity open(String id, Launch launch) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "longfor://" + id + ".miniapp");
        RouteProvider.getInstance().getService(JsBridgeService.class).openPageAsMiniApp(host, bundle, launch);
        shadowOf(Looper.getMainLooper()).idle();
        return startNext();
    }

    @Test
    public void openShowsEntryPageWithAppJsRun() throws Exception {
        serve("app1", APP_JSON);
        Launch launch = new Launch();
        Activity mini = open("app1", launch);
        JsBridgeFragment page = await(() -> page(mini));
        assertNotNull("entry page not shown: " + launch.result, page);
        assertEquals("success", launch.result);
        assertTrue(page.getUrl(), page.getUrl().endsWith("app1.miniapp/dist/pages/index.html"));
        // jsLog is read twice: once for the failure message and once for the check. startsWith
        // leaves room for the storage entries that come later.
        assertTrue(jsLog(), jsLog().startsWith("launch:pages/index,show"));
    }

    @Test
    public void storageSetAndGetFromAppLogic() throws Exception {
        serve("app2", APP_JSON);
        open("app2", new Launch());
        // The probe returns null until "get:" is logged, because the set and get round trip
        // finishes asynchronously after the page shows.
        String log = await(() -> jsLog().contains("get:") ? jsLog() : null);
        assertTrue(log, log.endsWith("set:0,get:v1"));
    }

    @Test
    public void navigateToSecondPageAndBack() throws Exception {
        serve("app3", APP_JSON);
        Activity entry = open("app3", new Launch());
        JsBridgeFragment index = await(() -> page(entry));
        call(index, "longfor://router/navigateTo?url=pages/second");
        Activity second = startNext();
        // navigateTo is expected to start another activity of the same class rather than add a
        // fragment.
        assertEquals(entry.getClass(), second.getClass());
        JsBridgeFragment page = await(() -> page(second));
        assertTrue(page.getUrl(), page.getUrl().endsWith("app3.miniapp/dist/pages/second.html"));

        call(page, "longfor://router/navigateBack?delta=1");
        // delta=1 must finish only the top activity; the entry page stays open.
        assertTrue(await(second::isFinishing));
        assertFalse(entry.isFinishing());
    }

    @Test
    public void refusedOpenClosesNoPage() throws Exception {
        serve("app9", APP_JSON);
        Activity entry = open("app9", new Launch());
        JsBridgeFragment index = await(() -> page(entry));
        // an unknown open mode opens nothing, so redirectTo and reLaunch close nothing either
        call(index, "longfor://router/redirectTo?url=pages/second&mode=3");
        call(index, "longfor://router/reLaunch?url=pages/second&mode=3");
        // Gives anything the two calls posted with a delay half a second to run before checking
        // that nothing closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(entry.isFinishing());
    }

    @Test
    public void switchTabShowsTheExistingTabPage() throws Exception {
        serve("app10", APP_JSON.replace("\"libVersion\"", "\"tabBar\":{\"list\":[{\"pagePath\":\"pages/index\",\"text\":\"A\"},"
                + "{\"pagePath\":\"pages/second\",\"text\":\"B\"}]},\"libVersion\""));
        Activity mini = open("app10", new Launch());
        JsBridgeFragment index = await(() -> page(mini));
        call(index, "longfor://router/switchTab?url=pages/second");
        // Waits until the visible page is no longer the index fragment, which happens once
        // switchTab has hidden it and shown the second tab.
        JsBridgeFragment second = await(() -> page(mini) != index ? page(mini) : null);
        assertTrue(second.getUrl(), second.getUrl().endsWith("app10.miniapp/dist/pages/second.html"));
        // one page a tab, none added again
        assertEquals(2, ((AppCompatActivity) mini).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof JsBridgeFragment).count());
    }

    @Test
    public void anUpdateCheckWaitingForTheUnpackAnswersItsOwnCallback() throws Exception {
        serve("app11", APP_JSON);
        Activity mini = open("app11", new Launch());
        JsBridgeFragment page = await(() -> page(mini));
        WebView web = (WebView) page.getWebView().getWebView();
        // Marking app11 as unpacking makes both calls wait. Clearing the flag afterwards lets them
        // go on, and the last evaluated script that mentions hasUpdate must be the update
        // callback, not the one for getApp.
        MiniAppManager.sMiniAppUnpackMap.put("app11", true);
        call(page, "longfor://miniApp/checkForUpdate?callback=update");
        call(page, "longfor://miniApp/getApp?callback=app");
        MiniAppManager.sMiniAppUnpackMap.put("app11", false);
        String js = await(() -> shadowOf(web).getLastEvaluatedJavascript().contains("hasUpdate")
                ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertTrue(js, js.startsWith("javascript:update("));
    }

    @Test
    public void theMoreOptionsSheetAnswersBackAndClosesWhenRecreatedWithoutItsModel() throws Exception {
        // The controller is kept so the host can be recreated later in this test.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MiniAppMoreOptionsModel model = new MiniAppMoreOptionsModel();
        model.setOptions(Collections.emptyList());
        StringBuilder answers = new StringBuilder();
        MiniAppMoreOptionsDialogFragment.show(host.get().getSupportFragmentManager(), model,
                new MiniAppMoreOptionsDialogFragment.OnSelectCallback() {
                    @Override
                    public void onSelectResult(int index, MoreOptionsItemModel item) {
                        answers.append("select;");
                    }

                    @Override
                    public void onCancel() {
                        answers.append("cancel;");
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the sheet must report onCancel once and never onSelectResult.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel;", answers.toString());

        // Shown with a null callback and the tag "more". After recreate the restored fragment has
        // no model, and the test expects it to remove itself.
        MiniAppMoreOptionsDialogFragment.buildDialogFragment(model, null).show(host.get().getSupportFragmentManager(), "more");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("more"));
    }

    @Test
    public void toastAndLoadingShowAndClose() throws Exception {
        serve("app8", APP_JSON);
        Activity mini = open("app8", new Launch());
        JsBridgeFragment page = await(() -> page(mini));
        // A toast without a mask is expected not to be touchable, so taps pass through to the
        // page; duration 5000 keeps it up until hideToast.
        call(page, "longfor://interaction/showToast?title=Saved&icon=none&duration=5000");
        assertTrue(popup().isShowing());
        assertFalse(popup().isTouchable());
        call(page, "longfor://interaction/hideToast");
        assertFalse(popup().isShowing());

        // a mask takes the page's touches
        call(page, "longfor://interaction/showLoading?title=Wait&mask=true");
        assertTrue(popup().isShowing());
        assertTrue(popup().isTouchable());
        call(page, "longfor://interaction/hideLoading");
        assertFalse(popup().isShowing());

        // No duration is given here, so the toast uses its default, which the test expects to have
        // ended within 1.5 s.
        call(page, "longfor://interaction/showToast?title=Done");
        assertTrue(popup().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(popup().isShowing());
    }

    @Test
    public void badAppJsonEndsSplashWithItsError() throws Exception {
        // The package's app.json is not JSON, so launch must fail with code 1000 and the splash
        // must show the error text while no page fragment is added.
        serve("app4", "not json");
        Launch launch = new Launch();
        Activity mini = open("app4", launch);
        assertEquals("1000:appjson 为空", await(() -> launch.result));
        assertTrue(shows(mini.getWindow().getDecorView(), "加载失败, 请关闭重试"));
        assertNull(page(mini));
    }

    @Test
    public void standAppReentersAfterApplyUpdate() throws Exception {
        serve("app5", APP_JSON);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "longfor://app5.miniapp");
        // The stand-alone open takes no callback, and the started activity must be
        // MiniAppActivity00.
        RouteProvider.getInstance().getService(JsBridgeService.class).openPageAsMiniAppStand(host, bundle, null);
        Activity mini = startNext();
        assertTrue(mini instanceof MiniAppActivity00);
        JsBridgeFragment page = await(() -> page(mini));

        // applyUpdate must finish the page and then, after a delay covered by the 1.5 s idle,
        // start a new MiniAppActivity00 with the same url.
        call(page, "longfor://miniApp/applyUpdate?callback=cb");
        assertTrue(await(mini::isFinishing));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity again = startNext();
        assertTrue(again instanceof MiniAppActivity00);
        assertEquals("longfor://app5.miniapp", again.getIntent().getStringExtra("url"));
    }

    @Test
    public void testBuildOpensFromQrString() throws Exception {
        serve("app6", APP_JSON);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StringBuilder messages = new StringBuilder();
        // The QR string goes to the analysisCode endpoint; onStart and onCompleted must both have
        // fired by the time the activity is started.
        RouteProvider.getInstance().getService(JsBridgeService.class).openPageAsMiniAppTest(host, "qr-6", new IMiniAppLoadMessageCallback() {
            @Override
            public void onStart() {
                messages.append("start;");
            }

            @Override
            public void onCompleted() {
                messages.append("completed;");
            }

            @Override
            public void error(String errorMsg) {
                messages.append("error:").append(errorMsg).append(';');
            }
        });
        Activity mini = startNext();
        assertEquals("start;completed;", messages.toString());
        // version type 1 marks the test build opened from the QR string, unlike the default 0.
        assertEquals(1, mini.getIntent().getIntExtra("mini_app_version_type", 0));
        JsBridgeFragment page = await(() -> page(mini));
        assertTrue(page.getUrl(), page.getUrl().endsWith("app6.miniapp/dist/pages/index.html"));
        // The first request the server recorded is expected to be the analysis call, and its JSON
        // body must carry the QR string.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"qrCodeStr\":\"qr-6\""));
    }

    @Test
    public void requestsOutsideTheWhitelistAreRefused() throws Exception {
        serve("app7", APP_JSON);
        Activity mini = open("app7", new Launch());
        JsBridgeFragment page = await(() -> page(mini));
        WebView web = (WebView) page.getWebView().getWebView();
        // the list arrives in the background after the open
        await(() -> MiniAppWhiteListProvider.getInstance().urlInWhiteList("app7", "http://127.0.0.1/", "/api"));
        String denied = "http://localhost:" + server.getPort() + "/api/secret";
        // The request options travel as URL-encoded JSON in the data parameter.
        call(page, "longfor://network/api?callback=cb&data=" + Uri.encode("{\"url\":\"" + denied + "\",\"method\":\"GET\"}"));
        String js = await(() -> shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(js, js.startsWith("javascript:cb(") && js.contains("2201"));

        String allowed = "http://127.0.0.1:" + server.getPort() + "/api/open";
        call(page, "longfor://network/api?callback=ok&data=" + Uri.encode("{\"url\":\"" + allowed + "\",\"method\":\"GET\"}"));
        // Waits for the ok callback in particular, because the earlier cb reply is still the last
        // evaluated script until then.
        js = await(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:ok(") ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertFalse(js, js.contains("2201"));
        StringBuilder paths = new StringBuilder();
        // Drains every request recorded so far, to prove the refused URL never reached the server
        // while the allowed one did.
        for (int i = server.getRequestCount(); i > 0; i--) {
            paths.append(server.takeRequest().getPath()).append(' ');
        }
        assertTrue(paths.toString(), paths.toString().contains("/api/open"));
        assertFalse(paths.toString(), paths.toString().contains("/api/secret"));
    }
}
