/*
 * Checks Sharp event reporting against a local MockWebServer. setUp points SharpEnvSettings at the
 * server's port, sets the app key and empties the shared event cache; tearDown resets the host
 * before stopping the server. Request bodies are gunzipped and parsed as a JSON array of events.
 * cachedCount waits briefly and then counts what is left in the pre-submit cache, which is how the
 * tests tell a batch that was accepted from one that was kept for a later send.
 */
package com.calsalia.app.maia.sharp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfEvent;
import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.env.SharpEnvSettings;
import com.calsalia.app.maia.sharp.util.SharpGZIPUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Sharp reports: events go to the report server as one gzip JSON batch; a batch the server refuses
 * stays cached and goes out with the next send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharpReportTest {
    /**
     * Each test instance gets a new server, and start in setUp binds it to a free port.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // This key must come back as the maiaAppKey header of each report.
        SharpGlobalConfig.setAppKey("app-key");
        SharpEnvSettings.getInstance().setHost("http://127.0.0.1:" + server.getPort());
        // events that other test classes left in the shared cache are not this test's
        SharpCacheTypeOfEvent.clearAll();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the host keeps the shared settings from pointing at the stopped server once
        // the test ends.
        SharpEnvSettings.getInstance().setHost(null);
        server.shutdown();
    }

    private JsonArray events(RecordedRequest request) {
        // The body bytes are gunzipped to a string and parsed. The top level must be an array, or
        // getAsJsonArray throws.
        return JsonParser.parseString(SharpGZIPUtils.uncompressToString(request.getBody().readByteArray())).getAsJsonArray();
    }

    private int cachedCount() throws InterruptedException {
        // The request is taken before the client has necessarily updated its cache, so the 300 ms
        // pause lets that update finish before counting.
        Thread.sleep(300);
        return SharpCacheTypeOfEvent.getPreSummitDataList().size();
    }

    @Test
    public void eventIsSentAsGzipBatch() throws Exception {
        // A body with code "200" is treated as accepted, so the event must not stay cached
        // afterwards.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"message\":\"ok\"}"));
        // The event name, tag, version and attributes are expected in the first event's eid, cpf,
        // pv and attrs fields.
        SharpUtils.writeEventVersionWithTag(app, "open", "webkit", "3.2.2.8", Collections.singletonMap("url", (Object) "https://a.example"));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/api/maia/report/cp", request.getPath());
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals("app-key", request.getHeader("maiaAppKey"));
        JsonObject event = events(request).get(0).getAsJsonObject();
        assertEquals("open", event.get("eid").getAsString());
        assertEquals("webkit", event.get("cpf").getAsString());
        assertEquals("3.2.2.8", event.get("pv").getAsString());
        assertEquals("https://a.example", event.getAsJsonObject("attrs").get("url").getAsString());
        assertEquals(0, cachedCount());
    }

    @Test
    public void refusedBatchIsKeptAndSentAgain() throws Exception {
        // A body with code "500" refuses the batch, so the one event must remain cached.
        server.enqueue(new MockResponse().setBody("{\"code\":\"500\",\"message\":\"busy\"}"));
        SharpUtils.writeEventVersionImmediately(app, "first");
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(1, cachedCount());

        // once the send interval (1 ms here) has passed, the next event takes the kept one along
        SharpGlobalConfig.setThresholdOfInterval(1);
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        // Sleeping 5 ms passes the 1 ms threshold just set, so the next write triggers a send.
        Thread.sleep(5);
        SharpUtils.writeEvent(app, "second");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        // Two events: the kept "first" plus the new "second".
        assertEquals(2, events(request).size());
        assertEquals(0, cachedCount());
        // No further request may arrive within 300 ms; the kept event must not be sent twice.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertTrue(SharpCacheTypeOfEvent.getPreSummitDataList().isEmpty());
    }
}
