/*
 * Runs DownloadService, as found through RouteProvider, against a local MockWebServer whose root
 * is the HTTP base URL. Each test starts a download and waits on its Listener with await. It then
 * drives suspend, resume, delete and query by the request id that onStart reported. Results reach
 * the listener as callbacks: success with the file, failure with an exception and the save path,
 * and status codes through onOtherMessage, which the tests compare with fixed numbers.
 */
package com.calsalia.app.maia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;
import com.calsalia.app.maia.network.biz.core.ApiServiceFactory;
import com.calsalia.app.maia.network.biz.core.HttpManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bridge's batch download host: DownloadService over HttpService, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    /**
     * 36 characters, so a finished download reports 36 as both total and done.
     */
    private static final String BODY = "0123456789abcdefghijklmnopqrstuvwxyz";

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private DownloadService downloads;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        HttpConfig config = HttpConfig.create();
        config.baseUrl = server.url("/").toString();
        // Binds the shared HttpManager to this server's base URL for the test.
        HttpManager.getInstance().init(app, ApiServiceFactory.getDefaultApiService(app, config));
        RouteProvider.getInstance().init(app, false);
        downloads = RouteProvider.getInstance().getService(DownloadService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startDownloadsQueryReportsAndDeleteRemovesTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody(BODY));
        Listener started = new Listener();
        downloads.download(app, server.url("/files/a.txt").toString(), "batch/a.txt", null, started);
        await(() -> started.file != null);

        assertNotNull(started.requestId);
        assertTrue(started.file.getPath().endsWith("batch/a.txt"));
        assertEquals(BODY, new String(Files.readAllBytes(started.file.toPath()), StandardCharsets.UTF_8));
        // The unknown id in the comma-separated list is skipped, so only one record comes back.
        List<DownloadInfo> infos = downloads.query(app, started.requestId + ",unknown");
        assertEquals(1, infos.size());
        assertEquals(1, (int) infos.get(0).getHas());
        assertEquals(BODY.length(), (int) infos.get(0).getTotal());
        assertEquals(BODY.length(), (int) infos.get(0).getDone());
        // The reported path is the absolute file path behind an iceassets:/ prefix.
        assertEquals("iceassets:/" + started.file.getAbsolutePath(), infos.get(0).getDownloadPath());

        Listener resumed = new Listener();
        downloads.resume(app, started.requestId, resumed);
        assertEquals(1402, (int) resumed.code); // already finished
        Listener deleted = new Listener();
        // A finished download can be deleted: code 0, the file is gone and a query finds nothing.
        downloads.delete(started.requestId, "2", deleted);
        assertEquals(0, (int) deleted.code);
        assertFalse(started.file.exists());
        assertTrue(downloads.query(app, started.requestId).isEmpty());
        Listener again = new Listener();
        downloads.suspend(app, started.requestId, again);
        assertEquals(1304, (int) again.code); // deleted
    }

    @Test
    public void suspendStopsTheRequestAndResumeAsksForTheRest() throws Exception {
        // Bytes follow i mod 256, so a byte written at the wrong offset breaks the final
        // comparison.
        byte[] body = new byte[64 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // At 1024 bytes every 50 ms, the 65536-byte body takes about 3.2 s, leaving time to act
        // mid-transfer.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).throttleBody(1024, 50, TimeUnit.MILLISECONDS));
        Listener started = new Listener();
        downloads.download(app, server.url("/big.bin").toString(), null, "1", started);
        // The file is located from the query's path by stripping the iceassets:/ prefix.
        File file = new File(downloads.query(app, started.requestId).get(0).getDownloadPath().substring("iceassets:/".length()));
        await(() -> file.length() > 0);

        Listener busy = new Listener();
        downloads.delete(started.requestId, "2", busy);
        assertEquals(1503, (int) busy.code); // still downloading
        Listener suspended = new Listener();
        downloads.suspend(app, started.requestId, suspended);
        assertEquals(0, (int) suspended.code);
        // Takes the first request off the server's queue so the takeRequest after resume returns
        // the ranged one.
        server.takeRequest();
        // Gives the stopped transfer time to finish its last write before the size is read.
        Thread.sleep(200);
        long kept = file.length();
        assertTrue(kept > 0 && kept < body.length);
        assertEquals(null, started.file);
        assertEquals(null, started.error); // a suspend is not a failure

        byte[] rest = Arrays.copyOfRange(body, (int) kept, body.length);
        // Status 206 with only the missing bytes. For example, with 10240 bytes kept, the request
        // asks for bytes=10240- and the reply holds bytes 10240 to 65535.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(rest)));
        Listener resumed = new Listener();
        downloads.resume(app, started.requestId, resumed);
        await(() -> resumed.file != null);
        assertEquals("bytes=" + kept + "-", server.takeRequest().getHeader("range"));
        assertTrue(Arrays.equals(body, Files.readAllBytes(file.toPath())));
        assertEquals(body.length, (int) downloads.query(app, started.requestId).get(0).getTotal());
    }

    @Test
    public void aFailedRequestAndBadIdsReachTheListener() throws Exception {
        for (int i = 0; i < 3; i++) { // the first try and its retries
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        Listener started = new Listener();
        downloads.download(app, server.url("/missing.bin").toString(), null, null, started);
        await(() -> started.error != null);
        // The failure message is the save path, named after the URL's last segment when none is
        // given.
        assertTrue(started.savePath.endsWith("missing.bin"));

        Listener escaped = new Listener();
        downloads.download(app, server.url("/x").toString(), "../../x", null, escaped);
        // A save path that climbs out with .. fails during the call itself, so it is checked
        // without waiting.
        assertNotNull(escaped.error);
        Listener unknown = new Listener();
        downloads.suspend(app, "nope", unknown);
        assertEquals(1000, (int) unknown.code);
    }

    /**
     * Polls every 10 ms for up to 20 s, idling the main looper each round so callbacks posted
     * there run. It fails with "no reply" if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply", done.getAsBoolean());
    }

    /**
     * Keeps the last value from each callback; the fields are volatile because the callbacks may
     * run on threads other than the test's.
     */
    private static class Listener implements DownloadResponseListener<File> {
        volatile String requestId;
        volatile File file;
        volatile Exception error;
        volatile String savePath;
        volatile Integer code;

        @Override
        public void onStart(String msg) {
            requestId = msg;
        }

        @Override
        public void onSuccess(File data) {
            file = data;
        }

        @Override
        public void onFailed(Exception e, String message) {
            error = e;
            savePath = message;
        }

        @Override
        public void onOtherMessage(int what, String message) {
            code = what;
        }
    }
}
