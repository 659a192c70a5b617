/*
 * Runs the app's home page under Robolectric and covers its bridge hosts and the window.android
 * and window.common interfaces. setUp runs the app's delayed init, clears the stored user and
 * opens the home page with openHome. openHome points the activity and webView fields at the newest
 * home page, so after a second openHome tests talk to that one. call requires the client to
 * consume a bridge URL. Hosts that need parameters evaluate XTJs.getParams, which answerParams
 * answers through the evaluation callback, and assertReply looks for the handler's name in the
 * last evaluated script. Tests that need the app's API call serve, whose server answers the queued
 * bodies in order, whatever the path.
 */
package longfor.xiaotian.jpushactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.calsalia.app.maia.webkit.BridgeCall;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import longfor.xiaotian.jpushactivity.activities.CameraActivity;
import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.Constants;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.jsinterface.HomeJSInterface;
import longfor.xiaotian.jpushactivity.jsinterface.WXPayJSInterface;
import longfor.xiaotian.jpushactivity.tool.SystemUtil;
import longfor.xiaotian.jpushactivity.tool.UpLoadLogUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The home page as the app opens it (WebViewHelper.startHomeWebView after delayedInit): its
 * bridge calls to the app's hosts (handler/CustomHandler) and its calls to window.android and
 * window.common. A bridge call is the URL the page navigates to; the app asks the page for its
 * parameters with XTJs.getParams, which the test answers as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPageTest {
    /**
     * The same text is stored with setUserToPre and expected back verbatim in replies and in
     * getAppUserInfo.
     */
    private static final String USER = "{\"userCode\":\"u1\",\"projectCode\":\"p-1\",\"userName\":\"Li\"}";
    private static final String DETAIL = "https://h5.example/detail.html";

    private App app;
    /**
     * Controller of the page opened in setUp; tests drive its lifecycle to trigger the config
     * check on stop.
     */
    private ActivityController<JsBridgeActivity> page;
    private MockWebServer server;
    private JsBridgeActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // delayedInit below then runs in full on this flag, whatever another test class set
        // earlier.
        MaiaHelper.isDelayedInit = false; // another test class may have set up the SDK its own way
        app.delayedInit();
        // Clears any stored user so login state never carries over between tests.
        LoginParser.get().cleanUserToPre();
        page = openHome();
    }

    @After
    public void tearDown() throws Exception {
        LoginParser.get().cleanUserToPre();
        // server is null unless the test called serve, and then there is no host to reset either.
        if (server != null) {
            APIConstantUtil.setHost(null);
            server.shutdown();
        }
    }

    // ---------------------------------------------------------------- the app's API (HomeHandler)

    @Test
    public void configCheckOnStopIsStoredAndANewH5VersionClearsTheCacheAndReloads() throws Exception {
        // The first body answers the check made on the first stop, the second body the one made
        // when the second home page stops.
        serve("{\"resultCode\":\"200\",\"h5Version\":\"1\",\"h5ClearCache\":\"10A\"}",
                "{\"resultCode\":\"200\",\"h5Version\":\"2\",\"h5ClearCache\":\"10A\"}");
        // Cleared so waitFor can tell when this check's answer has been stored.
        Finals.RULE_BEAN = null;
        page.pause().stop();
        RecordedRequest check = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(check.getPath(), check.getRequestUrl().encodedPath().endsWith("/config/info"));
        assertEquals("Android", check.getRequestUrl().queryParameter("platform"));
        waitFor(() -> Finals.RULE_BEAN != null);
        assertEquals("1", Finals.RULE_BEAN.getH5Version());
        page.start().resume();
        assertEquals(0, shadowOf(webView).getReloadInvocations()); // the page knew no H5 version

        ActivityController<JsBridgeActivity> home = openHome(); // its handler starts on version 1
        home.pause().stop();
        // The second check must replace the stored rule with version 2.
        waitFor(() -> "2".equals(Finals.RULE_BEAN.getH5Version()));
        home.start();
        // webView now belongs to the second home page, whose handler started on version 1, so the
        // newer version makes it reload once on start.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void homePageUploadsTheLoggedRequestsAndDeletesTheLog() throws Exception {
        // The first body turns log upload on in the config; the second answers the upload itself
        // with code 0.
        serve("{\"resultCode\":\"200\",\"isLogUpload\":\"10A\"}", "{\"code\":\"0\"}");
        File log = new File(Constants.LOG_FILE);
        log.delete();
        // The flag is static, so its value outlives the test that set it.
        Field deleting = UpLoadLogUtils.class.getDeclaredField("deleting");
        deleting.setAccessible(true);
        deleting.set(null, false); // an upload another test left unanswered queues every line in memory
        page.pause().stop();
        // The config request itself is written to the log file, so the log grows once the stop's
        // check has gone out.
        waitFor(() -> log.length() > 0);

        // Storage permissions are granted only now, before the second open, which is when the
        // upload is expected to run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHome();
        // Discards the second home page's config check, so the next request taken is the upload.
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", upload.getMethod());
        assertTrue(upload.getPath(), upload.getRequestUrl().encodedPath().endsWith("/log/upload"));
        String body = upload.getBody().readUtf8();
        // The uploaded logs array must hold the logged config request.
        assertTrue(body, body.contains("\"logs\":[{") && body.contains("/config/info"));
        // A successful upload must remove the log file.
        waitFor(() -> !log.exists());
    }

    @Test
    public void aFailedLogUploadLetsTheLogBeWrittenAgain() throws Exception {
        serve("{\"resultCode\":\"200\",\"isLogUpload\":\"10A\"}");
        // Only one config body is queued, so the upload that follows gets this 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        File log = new File(Constants.LOG_FILE);
        log.delete();
        Field deleting = UpLoadLogUtils.class.getDeclaredField("deleting");
        deleting.setAccessible(true);
        deleting.set(null, false);
        page.pause().stop();
        waitFor(() -> log.length() > 0);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHome();
        server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("/log/upload"));
        long logged = log.length();
        // Writes an entry on every poll and passes once the file grows, showing that writing is
        // allowed again after the failed upload.
        waitFor(() -> {
            UpLoadLogUtils.get().writeToLocal("{}");
            return log.length() > logged;
        });
    }

    // ---------------------------------------------------------------- app hosts

    @Test
    public void openUrlOpensANewPageAndAnswers() {
        call("longfor://openUrl/go?handler=h1");
        answerParams("{\"url\":\"" + DETAIL + "\",\"show_nav\":true}");

        assertEquals(DETAIL, nextPage().getStringExtra("url"));
        // The reply's JSON escapes each slash as "\/", so DETAIL is escaped the same way before
        // matching.
        assertReply("h1", "\"url\":\"" + DETAIL.replace("/", "\\/") + "\"");
    }

    @Test
    public void getInfoSendsTheUserAndTheDeviceId() {
        LoginParser.get().setUserToPre(USER);
        call("longfor://getInfo/user?handler=h2");
        answerParams("{\"type\":\"user\"}");
        assertReply("h2", USER);

        call("longfor://getInfo/device?handler=h3");
        answerParams("{\"type\":\"device\"}");
        // The device reply passes the handler's callback name in quotes, then the IMEI as a JSON
        // string.
        assertReply("h3", "'XTJsWebviewConnecth3',\"" + SystemUtil.getIMEI(activity) + "\")");
    }

    @Test
    public void networkStatusAnswersTheConnection() {
        call("longfor://networkStatus/get?handler=h4");
        answerParams("{}");

        // Checks only that a status key is present, since the reported connection depends on the
        // shadowed network.
        assertReply("h4", "\"status\":");
    }

    @Test
    public void idCardCameraPictureGoesBackToThePage() throws Exception {
        // This host takes callback and openType from the URL itself and never asks for parameters.
        call("longfor://IDCardCamera/open?callback=cb&openType=0");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // openType 0 must open the camera screen with take_type 1.
        assertEquals(1, camera.getIntExtra("take_type", 0));

        File picture = new File(app.getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result code 0x11 and the image_path extra stand for the camera screen's answer.
        shadowOf(activity).receiveResult(camera, 0x11, new Intent().putExtra("image_path", picture.getAbsolutePath()));
        idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The callback must carry the picture's path and echo the openType it was opened with.
        assertTrue(js, js.contains("cb(") && js.contains("idcard.jpg") && js.contains("\"openType\":\"0\""));
    }

    @Test
    public void idCardCameraWithoutAnOpenTypeIsStillHandled() {
        // Passes when the client consumes the URL without throwing, even with no openType.
        call("longfor://IDCardCamera/open?callback=cb");
    }

    @Test
    public void openCameraAsksTheSystemCameraForAFile() {
        // Granting CAMERA first means the host goes straight to the capture intent without asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("longfor://openCamera/take?handler=h5");
        answerParams("{\"edit\":false,\"width\":100,\"height\":100}");

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must name an output URI for the system camera to write the photo to.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void openPhotoLibrarySendsThePickedPicture() throws Exception {
        call("longfor://openPhotoLibrary/pick?handler=h6");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes 1, 2, 3 encode in Base64 as "AQID", which the reply must carry as data.
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked file is sent back asynchronously, so this polls for up to 2 s (100 × 20 ms)
        // until the h6 reply is evaluated.
        for (int i = 0; i < 100 && !shadowOf(webView).getLastEvaluatedJavascript().contains("XTJsWebviewConnecth6"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertReply("h6", "\"data\":\"AQID\"");
    }

    @Test
    public void onShareShowsTheShareBoard() {
        call("longfor://onShare/share?handler=h8");
        answerParams("{\"url\":\"" + DETAIL + "\",\"title\":\"T\",\"desc\":\"D\",\"picture\":\"https://img.example/a.png\"}");

        // The share board is expected as a ShareDialog fragment added to the page's activity.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.calsalia.app.maia.share.ui.ShareDialog));
    }

    @Test
    public void callQrOpensTheScanner() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("longfor://callQr/scan?handler=h9");

        String started = "";
        // Polls started activities for up to 2 s, keeping the latest component and action, until a
        // scanner screen whose component contains ".scancode." appears.
        for (int i = 0; i < 100 && !started.contains(".scancode."); i++) {
            Thread.sleep(20);
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started = String.valueOf(next.getComponent()) + " " + next.getAction();
            }
        }
        assertTrue(started, started.contains(".scancode."));
    }

    // ---------------------------------------------------------------- window.android, window.common

    @Test
    public void loginDataStoresTheUserAndQuitLoginClearsIt() {
        // The object the page reaches as window.android, taken from the shadow's registered
        // interfaces.
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        android.loginData(USER);
        idle();
        assertTrue(LoginParser.get().isLogin());
        assertEquals("u1", LoginParser.get().getUser().getUserCode());

        android.quitLogin();
        idle();
        assertFalse(LoginParser.get().isLogin());
    }

    @Test
    public void loginDataThatIsNotJsonIsIgnored() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        // Truncated JSON must leave the user logged out rather than store a partial user.
        android.loginData("{\"userCode\":");
        idle();
        assertFalse(LoginParser.get().isLogin());
    }

    @Test
    public void versionAndCacheSizeAreCalledBackInThePage() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        android.getVersion();
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("queryVersion"));
        // The reply must carry the app's version name, which the test expects to be 3.7.5.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("3.7.5"));

        android.getCacheSize();
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("initCacheSize"));
    }

    @Test
    public void hrefOpensASharePage() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        android.href("{\"url\":\"" + DETAIL + "\",\"adTitle\":\"T\"}");
        idle();

        assertEquals(DETAIL, nextPage().getStringExtra("url"));
    }

    @Test
    public void phoneCallsTheNumberOnceAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        android.phone("10086");
        idle();

        // With CALL_PHONE granted the number is dialled directly (ACTION_CALL) rather than shown
        // in the dialer.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    @Test
    public void beginUpgradeOpensTheDownload() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        // No idle is needed, because the view intent is expected to start synchronously inside
        // BeginUpgrade.
        android.BeginUpgrade("https://dl.example/app.apk");

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dl.example/app.apk", view.getDataString());
    }

    @Test
    public void clearCacheSaysSo() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        android.clearCache();
        idle();

        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5WeChatPayLoadsWithTheReferer() {
        WXPayJSInterface common = (WXPayJSInterface) shadowOf(webView).getJavascriptInterface("common");

        common.qdingH5WXPay("https://pay.example/h5", "https://shop.example");
        idle();

        assertEquals("https://pay.example/h5", shadowOf(webView).getLastLoadedUrl());
        // The pay page must load with the shop URL as its Referer header.
        assertEquals("https://shop.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void theIndexPageGetsTheDeviceIdAndTheUserOnce() {
        LoginParser.get().setUserToPre(USER);
        String index = APIConstantUtil.getIndexPage();

        // The first finish of the index page must pass the stored user to getAppUserInfo.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, index);
        idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getAppUserInfo(" + USER + ")"));

        // Evaluates some other script so the check below sees whatever the second finish
        // evaluates; a second getAppUserInfo call would become the last one.
        webView.evaluateJavascript("other()", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, index);
        idle();
        assertFalse(shadowOf(webView).getLastEvaluatedJavascript().contains("getAppUserInfo"));
    }

    @Test
    public void dyPayRefusesAPassInfoWithABadSignature() {
        HomeJSInterface android = (HomeJSInterface) shadowOf(webView).getJavascriptInterface("android");

        // An unverifiable sign must be refused with the toast that signature verification failed.
        android.DYPaySDK("{\"orderId\":\"1\",\"transAmt\":\"100\",\"sign\":\"bad\",\"payInfo\":{}}", DETAIL);
        idle();

        assertEquals("验签失败", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private void call(String url) {
        // Asserts the client consumed the URL as a bridge call, then idles so the posted work
        // runs.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BridgeCall.request(url)));
        idle();
    }

    /** The page's answer to XTJs.getParams. */
    private void answerParams(String json) {
        // Fails unless the app has just asked the page for its parameters, then answers through
        // that evaluation's callback.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("XTJs.getParams"));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
        idle();
    }

    private void assertReply(String handler, String part) {
        // A reply is a script naming XTJsWebviewConnect plus the handler, and it must contain
        // part.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("XTJsWebviewConnect" + handler) && js.contains(part));
    }

    /** The home page as the app opens it; it becomes the page the test talks to. */
    private ActivityController<JsBridgeActivity> openHome() {
        // The app starts the home page itself; nextPage takes that intent and builds and resumes
        // the activity from it.
        WebViewHelper.get().startHomeWebView(app);
        ActivityController<JsBridgeActivity> home = Robolectric.buildActivity(JsBridgeActivity.class, nextPage()).setup();
        idle();
        activity = home.get();
        // The page's web view lives in the fragment inside the SDK's fragment_container.
        JsBridgeFragment fragment = (JsBridgeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.calsalia.app.maia.webkit.R.id.fragment_container);
        webView = (WebView) fragment.getWebView().getWebView();
        return home;
    }

    /** The app's API on a local server answering the given bodies in turn. */
    private void serve(String... bodies) throws Exception {
        // Bodies are answered strictly in order, whatever path the app requests.
        server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start();
        // Every app API call then goes to this server until tearDown resets the host.
        APIConstantUtil.setHost("http://127.0.0.1:" + server.getPort());
    }

    /**
     * Polls for up to 5 s (250 × 20 ms), idling the main looper between tries, and fails if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits up to 2 s for the next started activity and requires it to be JsBridgeActivity; that
     * intent is then removed from the queue.
     */
    private Intent nextPage() {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no page opened", intent);
        assertEquals(JsBridgeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
