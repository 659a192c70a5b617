/*
 * Checks that the APM agent stays silent without keys and, once keys are given, reports the user
 * visit twice to a local mock server. setUp points the shared SharpEnvSettings host at the server,
 * so the SDK's requests in the test reach it. tearDown clears that host again. takeVisit pulls one
 * recorded request, checks its path and parses its JSON body for the test to inspect.
 */
package com.calsalia.app.maia.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.base.config.APMConfig;
import com.calsalia.app.maia.sharp.env.SharpEnvSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * APM: without its keys the agent is not started (and nothing fails); with them it starts and the
 * user visit is reported, once for the device and once for the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APMTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        SharpEnvSettings.getInstance().setHost("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before shutdown so a later test does not inherit a host whose port is closed.
        SharpEnvSettings.getInstance().setHost(null);
        server.shutdown();
    }

    private JsonObject takeVisit() throws InterruptedException {
        // Waits at most five seconds; a null here means no visit was sent, and the next assertion
        // fails.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/v2/api/uv", request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void apmStartsWithKeysAndReportsVisits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false).enableAPM();
        // Without keys nothing may be sent: no request may arrive within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // One empty 200 reply for each of the two visits.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        APMConfig config = APMConfig.create();
        config.appMaiaKey = "maia-key";
        config.appAPMKey = "apm-key";
        config.userAccount = "zhangsan";
        Maia.getInstance().enableAPM(config);
        // the two visits are sent concurrently: the device one (no account) and the account one
        String accounts = "";
        for (int i = 0; i < 2; i++) {
            JsonObject visit = takeVisit();
            assertEquals("apm-key", visit.get("eid").getAsString());
            assertNotNull(visit.get("maiaDeviceId"));
            // Brackets make an empty account visible. The device visit adds "[]" and the account
            // visit adds the configured account in brackets, in whichever order they arrive.
            accounts += "[" + visit.get("oa").getAsString() + "]";
        }
        assertTrue(accounts.contains("[]") && accounts.contains("[zhangsan]"));
    }
}
