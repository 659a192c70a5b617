package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineEnvSettings;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The network, download, resource and fastApp hosts and an offline (fast-app) page, through the
 * page's client, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetHostsTest {

    /**
     * An ordinary page URL whose only job is to host the client under test.
     */
    private static final String PAGE = "https://page.example/index.html";
    /**
     * Used as the packed page inside offline zips and as the contents of the photo and private
     * files, so a served body can be compared to it.
     */
    private static final String HTML = "<html><body>offline shop</body></html>";

    /**
     * Created per test instance, and JUnit makes a new instance for each test, so every test gets
     * its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private JsBridgeService service;
    private JsBridgeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; every later server.url(...) call includes that
        // port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        // Grants these permissions on the shadow application, so any permission check in the code
        // under test sees them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        HttpConfig http = HttpConfig.create();
        http.baseUrl = server.url("/").toString();
        http.maxConnectRetryNum = 0;
        WebKitConfig config = WebKitConfig.create();
        // X5 is turned off: openPage casts the fragment's inner view to android.webkit.WebView,
        // and the shadow calls below only apply to that class.
        config.enableX5 = false;
        // Must run before the RouteProvider lookup below and before any page is opened.
        Maia.getInstance().init(app, false).enableHttp(http).enableWebKit(config);
        String host = server.url("/").toString();
        BridgeOffLineEnvSettings.getInstance().setHost(host.substring(0, host.length() - 1));
        service = RouteProvider.getInstance().getService(JsBridgeService.class);
        service.whiteList(false);
    }

    @After
    public void tearDown() throws Exception {
        // The settings object is a process-wide singleton, so the host is reset here rather than
        // left pointing at a server that is about to stop.
        BridgeOffLineEnvSettings.getInstance().setHost(null);
        server.shutdown();
    }

    @Test
    public void networkApiAnswersWithTheServersBodyAndChecksData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"maia\"}"));
        WebView webView = openPage(PAGE);

        // data is URL-encoded JSON holding url, method and params; for this GET request the params
        // are expected to appear as the query string.
        call(webView, "longfor://network/api?callback=cb&data="
                + Uri.encode("{\"url\":\"" + server.url("/info") + "\",\"method\":\"GET\",\"params\":{\"q\":\"1\"}}"));
        String js = awaitReply(webView, "cb");
        assertTrue(js, js.contains("\"status\":\"0\""));
        assertTrue(js, js.contains("maia"));
        // Everything from the first "&" on is dropped, so extra query parameters after q=1 do not
        // matter; for example "/info?q=1&x=2" becomes "/info?q=1".
        assertEquals("/info?q=1", server.takeRequest().getPath().replaceAll("&.*", ""));

        // Data that is not JSON must produce status 2100 in the "bad" callback.
        call(webView, "longfor://network/api?callback=bad&data=notjson");
        assertTrue(awaitReply(webView, "bad").contains("\"status\":\"2100\""));
    }

    @Test
    public void networkFailureTextIsNotKeptForLaterReplies() throws Exception {
        // Only one response is queued, and it is a 500 error.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        WebView webView = openPage(PAGE);
        String api = "{\"url\":\"" + server.url("/fail") + "\",\"method\":\"GET\"}";
        call(webView, "longfor://network/api?callback=first&data=" + Uri.encode(api));
        assertTrue(awaitReply(webView, "first").contains("500"));

        // With the server stopped, the second call fails while connecting. Its reply must carry
        // status 2000 and none of the first call's "500" text.
        server.shutdown();
        call(webView, "longfor://network/api?callback=second&data=" + Uri.encode(api));
        String js = awaitReply(webView, "second");
        assertTrue(js, js.contains("\"status\":\"2000\""));
        assertFalse(js, js.contains("500"));
    }

    @Test
    public void downloadStartSavesTheFileAndChecksTheUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        WebView webView = openPage(PAGE);

        // savePath is relative; the reply to finishCallback "done" reports where the file landed.
        call(webView, "longfor://download/start?callback=started&finishCallback=done&savePath=hosts/a.txt&downloadUrl="
                + Uri.encode(server.url("/files/a.txt").toString()));
        String js = awaitReply(webView, "done");
        assertTrue(js, js.contains("\"status\":\"0\""));
        String path = js.replaceAll(".*\"downloadPath\":\"iceassets:/([^\"]+)\".*", "$1");
        assertEquals("file body", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // There is no downloadUrl and no callback; the error, status 1000, must still arrive
        // through finishCallback.
        call(webView, "longfor://download/start?finishCallback=bad");
        assertTrue(awaitReply(webView, "bad").contains("\"status\":\"1000\""));
    }

    @Test
    public void resourceDeleteClearsTheDownloadsAndChecksTheType() throws Exception {
        WebView webView = openPage(PAGE);
        // An empty relative path gives the DOWNLOAD folder itself.
        File downloads = new File(DirectoryTypeOfBridge.DOWNLOAD.getAbsolutePath(""));
        File old = new File(downloads, "old.txt");
        // Creates the folder only when it is missing, so the assertion holds either way.
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        assertTrue(old.createNewFile());

        // This test expects resourceType 2 to empty the DOWNLOAD folder, and type 9 to be rejected
        // with status 1000.
        call(webView, "longfor://resource/delete?callback=cb&resourceType=2");
        String js = awaitReply(webView, "cb");
        assertTrue(js, js.contains("\"result\":true"));
        assertFalse(old.exists());

        call(webView, "longfor://resource/delete?callback=bad&resourceType=9");
        assertTrue(awaitReply(webView, "bad").contains("\"status\":\"1000\""));

        // one file: only inside the app's own folders
        File outside = new File(app.getFilesDir(), "keep.txt");
        assertTrue(outside.createNewFile());
        // Type 0 with a filePath targets one file; this one sits in the app's files directory, so
        // the reply must be false and the file must survive.
        call(webView, "longfor://resource/delete?callback=one&resourceType=0&filePath=" + Uri.encode("iceassets:/" + outside));
        assertTrue(awaitReply(webView, "one").contains("\"result\":false"));
        assertTrue(outside.exists());
    }

    @Test
    public void fastAppRegisterAliasPostsToTheServerAndChecksTheAlias() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        WebView webView = openPage(PAGE);

        call(webView, "longfor://fastApp/registerAlias?callback=cb&appKey=shop&alias=front");
        String js = awaitReply(webView, "cb");
        assertTrue(js, js.contains("\"status\":\"0\""));
        RecordedRequest request = server.takeRequest();
        // Checked with endsWith, since the base URL is prepended to the endpoint path.
        assertTrue(request.getPath(), request.getPath().endsWith("/fastGrayRelease/registerDevice"));
        String body = request.getBody().readUtf8();
        // The request body must map appKey to fastAppKey and alias to aliasName.
        assertTrue(body, body.contains("\"fastAppKey\":\"shop\"") && body.contains("\"aliasName\":\"front\""));

        // Leaving out alias must produce status 1001.
        call(webView, "longfor://fastApp/registerAlias?callback=bad&appKey=shop");
        assertTrue(awaitReply(webView, "bad").contains("\"status\":\"1001\""));
    }

    @Test
    public void offlinePageIsCheckedDownloadedUnzippedAndServedFromDisk() throws Exception {
        // The first path segment after local-offline, "shop", is the key the version check sends
        // as fastAppKey.
        String url = "https://local-offline/shop/index.html";
        byte[] zip = zipOf("index.html", HTML);
        // The matching MD5 of the exact zip bytes, so the package passes its check.
        WebView webView = openOfflinePage(url, zip, md5(zip));

        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The first recorded request is the checkVersion post made by the dispatcher flow.
        String check = server.takeRequest().getBody().readUtf8();
        assertTrue(check, check.contains("\"fastAppKey\":\"shop\""));
        // Once unpacked, the page URL is answered from disk by the client rather than from the
        // network.
        WebResourceResponse response = intercept(webView, url);
        assertNotNull(response);
        assertEquals("text/html", response.getMimeType());
        assertEquals(HTML, read(response.getData()));
    }

    @Test
    public void offlinePackageWithAnotherMd5IsNotOpened() throws Exception {
        String url = "https://local-offline/kiosk/index.html";
        WebView webView = openOfflinePage(url, zipOf("index.html", HTML), "00000000000000000000000000000000");

        // A failed check loads the bundled 404 page, and the page URL is then not intercepted.
        assertEquals("file:///android_asset/404.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(intercept(webView, url));
    }

    @Test
    public void offlinePackageWithAnEntryOutsideItsFolderIsNotUnzipped() throws Exception {
        String url = "https://local-offline/slip/index.html";
        // The second entry's name climbs out of its folder with "../"; the test expects the whole
        // package to be refused.
        byte[] zip = zipOf("index.html", HTML, "../escape.html", HTML);
        WebView webView = openOfflinePage(url, zip, md5(zip));

        assertEquals("file:///android_asset/404.html", shadowOf(webView).getLastLoadedUrl());
        // Checks that no escape.html was written under the app's unpack folder for "slip".
        assertFalse(new File(DirectoryTypeOfUpdate.OFFLINE.getAbsolutePath("slip"), "escape.html").exists());
    }

    @Test
    public void photoPathsServeTheCacheButNotTheAppsPrivateFiles() throws Exception {
        WebView webView = openPage(PAGE);
        // A file in the cache directory must be served through the photo path, while one in the
        // private files directory must not be.
        File photo = new File(app.getCacheDir(), "shot.jpg");
        File kept = new File(app.getFilesDir(), "kept.txt");
        java.nio.file.Files.write(photo.toPath(), HTML.getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.write(kept.toPath(), HTML.getBytes(StandardCharsets.UTF_8));

        // encodePhotoPath turns a file path into a URL that the client's shouldInterceptRequest
        // recognises.
        assertNotNull(intercept(webView, BridgeUtil.encodePhotoPath(photo.getPath())));
        assertNull(intercept(webView, BridgeUtil.encodePhotoPath(kept.getPath())));
    }

    /** Opens a fast-app page whose server offers version 3 as the given zip with the given MD5. */
    private WebView openOfflinePage(String url, final byte[] zip, final String md5) throws Exception {
        // A dispatcher replaces the enqueue queue, so each request is answered by its path
        // regardless of order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/fastGrayRelease/checkVersion")) {
                    // Reports a new version 3 whose htmlUrl points back at this same server's
                    // /pkg/app.zip and whose htmlMd5 is the value passed in.
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"haveNewVersion\":1,\"versionCode\":3,\"htmlMd5\":\""
                            + md5 + "\",\"htmlUrl\":\"" + server.url("/pkg/app.zip") + "\"}}");
                }
                if (request.getPath().equals("/pkg/app.zip")) {
                    // A Buffer carries the zip's raw bytes; setBody(String) would encode them as
                    // text.
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                // Any other path gets a 404 response.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Registers block counts for external storage and the files directory, so free-space
        // queries on those paths return these numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        WebView webView = openPage(url);
        String first = shadowOf(webView).getLastLoadedUrl();
        // Waits up to 250 rounds of 20 ms, about 5 s, for the last loaded URL to change from its
        // value right after opening. If it never changes, the loop just ends and the caller's
        // assertions report it.
        for (int i = 0; i < 250 && java.util.Objects.equals(first, shadowOf(webView).getLastLoadedUrl()); i++) {
            idleMainLooperAfter(20);
        }
        return webView;
    }

    private static WebResourceResponse intercept(WebView webView, String url) {
        // Returns the client's interception result; null means the client left the request
        // unhandled.
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, BridgeCall.request(url));
    }

    private WebView openPage(String url) {
        // The activity is started asynchronously, so the next loop polls up to 100 times at 20 ms
        // for the started intent.
        service.openPage(app, url);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idleMainLooperAfter(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("JsBridgeActivity was not started", intent);
        // setup() drives the activity through create, start and resume so that its fragment gets
        // attached.
        activity = Robolectric.buildActivity(JsBridgeActivity.class, intent).setup().get();
        // Runs pending main-thread work, such as the fragment transaction, before the fragment is
        // looked up.
        idleMainLooperAfter(0);
        JsBridgeFragment fragment = (JsBridgeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
        return (WebView) fragment.getWebView().getWebView();
    }

    private static void call(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client took the URL as a bridge call; false would mean the URL went on to
        // load normally and the test fails here.
        assertTrue(client.shouldOverrideUrlLoading(webView, BridgeCall.request(url)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the reply to the given callback, the server being on other threads. */
    private static String awaitReply(WebView webView, String callback) {
        // The "(" in the prefix stops callback "cb" from matching a reply such as "cbx(...)".
        String prefix = "javascript:" + callback + "(";
        for (int i = 0; i < 250; i++) {
            // Only the last evaluated script is visible, so each call must be awaited before the
            // next one is sent.
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            idleMainLooperAfter(20);
        }
        throw new AssertionError("no reply to " + callback + ", last: " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    private static void idleMainLooperAfter(long millis) {
        // The sleep gives server and client threads time to post their results; idling then runs
        // whatever they queued on the main looper.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A zip of the given entries, as name, text pairs. */
    private static byte[] zipOf(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory before
        // toByteArray is called.
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            // Arguments come in pairs, a name followed by its text; an odd count fails on the
            // missing text.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zos.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // Each digest byte becomes two lowercase hex digits, negative bytes included (for
            // example -1 becomes "ff"), so the 16-byte digest gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops as soon as read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
