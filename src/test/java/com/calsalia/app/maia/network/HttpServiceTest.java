/*
 * Exercises the HTTP service end to end against a MockWebServer bound to loopback. Each test
 * enqueues a canned reply and issues one call through the service that RouteProvider returns. It
 * then waits until the Recorder marks the call finished, and checks both the request the server
 * recorded and the data or error the Recorder captured. setUp starts the server before enableHttp
 * because the base URL is built from the server's bound port, and each Recorder field is volatile
 * because callbacks and the test thread share it. await drives the Robolectric main looper while
 * polling, since callback and dialog work queued there runs only when the test idles it.
 */
package com.calsalia.app.maia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.network.ui.CommonLoadingView;
import com.google.gson.JsonParser;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** HttpService as the program reaches it (RouteProvider), set up by HttpConfig, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServiceTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server and
     * no enqueued reply or recorded request carries over.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Reassigned on every enableHttp call, so a test that re-enables with a different config talks
     * to the service looked up after that init.
     */
    private HttpService http;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The server must be started before enableHttp,
        // because server.url needs the bound port to build the base URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Passing false keeps device-info headers on for every host, which is the setting the
        // first test relies on when it checks that maiaBrand is present.
        enableHttp(false);
    }

    /** The host app's start with its HttpConfig, then the service lookup the callers make. */
    private void enableHttp(boolean closeDeviceInfo) {
        // Each config map holds one entry, so the tests can check each source separately: appKey
        // shows up as a header, channel as a query parameter and lang in form bodies.
        HttpConfig config = HttpConfig.create();
        config.baseUrl = server.url("/").toString();
        config.headerParams = new HashMap<>(Collections.singletonMap("appKey", "k1"));
        config.urlParams = Collections.singletonMap("channel", "test");
        config.bodyParams = Collections.singletonMap("lang", "zh");
        // With true, requests to the loopback server carry maiaPlatform but no other maia device
        // header, as deviceHeadersLeftOutForHostsOutsideCommonUrlsWhenClosed asserts.
        config.isCloseDeviceInfoForHeader = closeDeviceInfo;
        // The device-header test depends on this second init and enableHttp, made after setUp's,
        // taking effect with the new config.
        Maia.getInstance().init(RuntimeEnvironment.getApplication(), true).enableHttp(config);
        // The service is looked up through RouteProvider the same way callers find it, not
        // constructed directly.
        http = RouteProvider.getInstance().getService(HttpService.class);
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down after each test frees the port and drops any replies still queued, such as
        // the delayed ones in the cancel tests.
        server.shutdown();
    }

    @Test
    public void getSendsQueryParamsAndConfigParamsAndParsesJsonWithHeaders() throws Exception {
        // The X-Trace response header is expected back inside the parsed result under a "headers"
        // key, next to the JSON fields.
        server.enqueue(new MockResponse().setBody("{\"name\":\"maia\",\"count\":3}").setHeader("X-Trace", "7"));
        Map<String, Object> params = new HashMap<>();
        params.put("page", 2);
        // The space in "a b" checks that the value is encoded on the way out; queryParameter
        // decodes it back to "a b".
        params.put("q", "a b");
        // With Map<String, Object> as the type argument the body is parsed from JSON into a map.
        // With String, later tests get the raw body text.
        Recorder<Map<String, Object>> r = new Recorder<Map<String, Object>>() {};
        http.get(url("/list"), params, r);
        await(r);

        // takeRequest blocks until a request has been recorded. Here it returns at once, because
        // await has already seen the reply.
        RecordedRequest req = server.takeRequest();
        HttpUrl sent = req.getRequestUrl();
        assertEquals("GET", req.getMethod());
        assertEquals("2", sent.queryParameter("page"));
        assertEquals("a b", sent.queryParameter("q"));
        // channel comes from config.urlParams and appKey from config.headerParams, while the maia*
        // headers are added by the service itself.
        assertEquals("test", sent.queryParameter("channel"));
        assertEquals("k1", req.getHeader("appKey"));
        assertEquals("Android", req.getHeader("maiaPlatform"));
        // Only presence is checked, because the brand value comes from the Robolectric device.
        assertTrue(req.getHeader("maiaBrand") != null);
        assertEquals("maia", r.data.get("name"));
        assertEquals("7", ((Map<?, ?>) r.data.get("headers")).get("X-Trace"));
    }

    @Test
    public void deviceHeadersLeftOutForHostsOutsideCommonUrlsWhenClosed() throws Exception {
        enableHttp(true);
        server.enqueue(new MockResponse().setBody("ok"));
        Recorder<String> r = new Recorder<String>() {};
        // A null parameter map is accepted for a GET.
        http.get(url("/plain"), null, r);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertEquals("Android", req.getHeader("maiaPlatform"));
        assertNull(req.getHeader("maiaOSVersion"));
        assertNull(req.getHeader("maiaBrand"));
        assertNull(req.getHeader("maiaModel"));
    }

    @Test
    public void postSendsParamsAsJson() throws Exception {
        server.enqueue(new MockResponse().setBody("saved"));
        Recorder<String> r = new Recorder<String>() {};
        http.post(url("/save"), map("name", "maia"), r);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
        // Compared as parsed JSON trees so key order and spacing don't matter. Because equality is
        // exact, this also shows that config bodyParams (lang) is not added to a JSON body.
        assertEquals(JsonParser.parseString("{\"name\":\"maia\"}"), JsonParser.parseString(req.getBody().readUtf8()));
        assertEquals("saved", r.data);
    }

    @Test
    public void postFormCarriesConfigBodyParams() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        HttpOpt opt = HttpOpt.createUnbind();
        // isJsonParams set to false switches the body from JSON to form encoding.
        opt.isJsonParams = false;
        Recorder<String> r = new Recorder<String>() {};
        http.post(url("/form"), map("name", "maia"), r, opt);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // An exact string: the caller's param comes first, then config bodyParams is appended. A
        // caller map with several keys would follow HashMap iteration order.
        assertEquals("name=maia&lang=zh", req.getBody().readUtf8());
        assertEquals("ok", r.data);
    }

    @Test
    public void putWithoutOwnerSendsJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("put"));
        Recorder<String> r = new Recorder<String>() {};
        http.put(url("/item/1"), map("state", "on"), r);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertEquals("PUT", req.getMethod());
        // A PUT with no page argument sends a JSON body. Exact string comparison works because the
        // map has only one key.
        assertEquals("{\"state\":\"on\"}", req.getBody().readUtf8());
        assertEquals("put", r.data);
    }

    @Test
    public void deleteWithoutOwnerSendsJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("gone"));
        Recorder<String> r = new Recorder<String>() {};
        http.delete(url("/item/1"), map("id", "1"), r);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertEquals("DELETE", req.getMethod());
        assertEquals("{\"id\":\"1\"}", req.getBody().readUtf8());
        assertEquals("gone", r.data);
    }

    @Test
    public void deleteFormSendsParamsInTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("gone"));
        HttpOpt opt = HttpOpt.createUnbind();
        opt.isJsonParams = false;
        Recorder<String> r = new Recorder<String>() {};
        // In this overload the second argument is null and the body map comes third. With form
        // encoding the body is exactly id=1, so unlike the POST form case, config bodyParams is
        // not appended here.
        http.delete(url("/item/1"), null, map("id", "1"), r, opt);
        await(r);

        RecordedRequest req = server.takeRequest();
        assertEquals("DELETE", req.getMethod());
        assertEquals("id=1", req.getBody().readUtf8());
        assertEquals("gone", r.data);
    }

    @Test
    public void uploadSendsParamsAndFilePartsAsMultipart() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":9}"));
        List<MultipartBody.Part> parts = Collections.singletonList(MultipartBody.Part.createFormData(
                "file", "a.txt", RequestBody.create(MediaType.parse("text/plain"), "hello")));
        // With ResponseBody as the type argument the raw body is handed back, and string() reads
        // it at the end of the test.
        Recorder<ResponseBody> r = new Recorder<ResponseBody>() {};
        // The desc param is expected as its own form-data part next to the file part.
        http.upload(url("/upload"), map("desc", "photo"), parts, r);
        await(r);

        RecordedRequest req = server.takeRequest();
        String body = req.getBody().readUtf8();
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"desc\"") && body.contains("photo"));
        assertTrue(body.contains("filename=\"a.txt\"") && body.contains("hello"));
        // string() consumes the body, so it can be read only once.
        assertEquals("{\"id\":9}", r.data.string());
    }

    @Test
    public void downloadReportsProgressAndResumesWithRange() throws Exception {
        // The file lives in the Robolectric app cache dir. The second download below writes over
        // the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pkg.bin");
        server.enqueue(new MockResponse().setBody("0123456789"));
        Recorder<File> r = new Recorder<File>() {};
        http.download(url("/pkg.bin"), file, r);
        await(r);
        assertEquals("0123456789", read(file));
        // The last progress event must be the completion event. total equals the body length of
        // 10, and progress is a percentage, so 10 of 10 bytes gives 100.
        ProgressEvent last = r.progress.get(r.progress.size() - 1);
        assertTrue(last.done);
        assertEquals(10, last.total);
        assertEquals(100, last.progress);
        // Drains the first recorded request so that the next takeRequest returns the resumed one.
        server.takeRequest();

        // Cuts the file back to its first 4 bytes to stand for an interrupted download. With
        // isBreakpointDown the request asks for bytes=4-, and the 206 reply of the remaining 6
        // bytes is appended, giving 0123456789 again.
        Files.write(file.toPath(), "0123".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setResponseCode(206).setBody("456789"));
        HttpOpt opt = HttpOpt.createUnbind();
        opt.isBreakpointDown = true;
        Recorder<File> resumed = new Recorder<File>() {};
        http.download(url("/pkg.bin"), file, resumed, opt);
        await(resumed);
        // OkHttp header lookup ignores case, so "range" matches the Range header.
        assertEquals("bytes=4-", server.takeRequest().getHeader("range"));
        assertEquals("0123456789", read(file));
    }

    @Test
    public void cancelByTagDisposesTheRequest() throws Exception {
        // The 1-second header delay keeps the request in flight long enough to cancel it.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        Recorder<String> r = new Recorder<String>() {};
        // request_tag goes in the header map, the second argument. The server receives it as a
        // real header, and it is the key that cancel matches.
        http.get(url("/slow"), map("request_tag", "t1"), new HashMap<String, Object>(), r);
        // Waiting until the server has the request ensures that cancel hits a call already in
        // flight.
        assertEquals("t1", server.takeRequest().getHeader("request_tag"));
        http.cancel("t1");

        // Disposal may not have happened yet when cancel returns, so the test polls for up to 5
        // seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!r.disposable.isDisposed() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(r.disposable.isDisposed());
        // Sleeping past the 1-second delay and idling the main looper gives a late reply the
        // chance to arrive. finished staying false shows that neither onComplete nor onFailed ran
        // after cancel.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(r.finished);
        assertNull(r.data);
    }

    @Test
    public void cancellingABoundRequestClosesItsLoadingDialog() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        Recorder<String> r = new Recorder<String>() {};
        // Passing the activity binds the request to that page, which makes the service show a
        // loading dialog while the request runs.
        http.get(activity, url("/slow"), map("request_tag", "t2"), new HashMap<String, Object>(), r);
        // The dialog is already showing when get returns, before the server has replied.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        server.takeRequest();

        http.cancel("t2");
        // The looper is idled before the check so that any dismissal queued on the main thread
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void non2xxReachesOnFailedWithStatusCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("nope"));
        Recorder<String> r = new Recorder<String>() {};
        http.get(url("/missing"), null, r);
        await(r);

        assertTrue(r.error instanceof ResponseException);
        // The HTTP status arrives as a String in getCode.
        assertEquals("404", ((ResponseException) r.error).getCode());
        assertNull(r.data);
    }

    @Test
    public void timeoutHeaderShortensReadAndTimeoutIsRetried() throws Exception {
        // NO_RESPONSE takes the request but never answers, so the first attempt times out and the
        // second queued reply serves the retry.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setBody("second"));
        Recorder<String> r = new Recorder<String>() {};
        // maiaReadTimeout set to 300 shortens the read wait, so the first attempt fails well
        // within await's 20-second limit.
        http.get(url("/retry"), map("maiaReadTimeout", "300"), new HashMap<String, Object>(), r);
        await(r);

        // takeRequest returns the first, timed-out request, which still carries the header on the
        // wire.
        assertEquals("300", server.takeRequest().getHeader("maiaReadTimeout"));
        // Exactly two requests means one timed-out attempt plus one retry.
        assertEquals(2, server.getRequestCount());
        assertEquals("second", r.data);
    }

    @Test
    public void boundRequestShowsLoadingDialogUntilDone() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The 300 ms delay keeps the reply back long enough to see the dialog showing.
        server.enqueue(new MockResponse().setBody("ok").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        Recorder<String> r = new Recorder<String>() {};
        http.get(activity, url("/bound"), new HashMap<String, Object>(), r);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonLoadingView);
        assertTrue(dialog.isShowing());
        await(r);
        // Because await idles the main looper, the dismissal runs before this check.
        assertFalse(dialog.isShowing());
        assertEquals("ok", r.data);
    }

    private String url(String path) {
        // Builds an absolute URL on the mock server, so calls pass full URLs rather than paths
        // relative to baseUrl.
        return server.url(path).toString();
    }

    private static Map<String, Object> map(String key, Object value) {
        // Returns a mutable one-entry map, since the service may receive it where a mutable map is
        // needed.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void await(Recorder<?> r) throws InterruptedException {
        // Gives up after 20 seconds. Each pass idles the main looper so that callbacks queued
        // there can run.
        long end = System.currentTimeMillis() + 20000;
        while (!r.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test with "no reply" if neither onComplete nor onFailed arrived in time.
        assertTrue("no reply", r.finished);
    }

    /** Records one request's callbacks; subclassed anonymously so the response type can be read. */
    static class Recorder<T> extends HttpResponse<T> {
        /**
         * A CopyOnWriteArrayList lets progress events be added while the test thread reads the
         * list.
         */
        final List<ProgressEvent> progress = new CopyOnWriteArrayList<>();
        /**
         * Holds the handle passed to onStart. The cancel test polls isDisposed on it.
         */
        volatile Disposable disposable;
        volatile T data;
        volatile Exception error;
        /**
         * Set only by onComplete or onFailed, so a call that ends with neither makes await time
         * out.
         */
        volatile boolean finished;

        @Override
        public void onStart(Disposable ds) {
            disposable = ds;
        }

        @Override
        public void onSucceed(T d) {
            // Does not mark the call finished: tests that expect success wait for onComplete to
            // follow.
            data = d;
        }

        @Override
        public void onFailed(Exception e) {
            error = e;
            // A failure marks the call finished by itself, so await returns whether or not
            // onComplete also runs.
            finished = true;
        }

        @Override
        public void onComplete() {
            finished = true;
        }

        @Override
        public void onProgress(ProgressEvent event) {
            progress.add(event);
        }
    }
}
