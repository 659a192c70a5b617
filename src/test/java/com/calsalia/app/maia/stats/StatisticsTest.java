/*
 * Enables statistics through Maia and then inspects the events ZhugeSDK recorded. It checks that
 * track calls arrive in call order, that a super property set beforehand appears in a tracked
 * event next to that event's own property, and that a track with a null property map still records
 * an event.
 */
package com.calsalia.app.maia.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Statistics: the service the SDK finds starts the analytics SDK, and events reach it, with or without properties. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    @Test
    public void enabledStatisticsTracksEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false).enableStatistics();
        StatisticsService service = RouteProvider.getInstance().getService(StatisticsService.class);
        // no MAIA_STATISTICS_ENV meta-data: the test upload address
        assertEquals("https://dataintest.maker.example/APIPOOL", ZhugeSDK.getInstance().backupUrl);

        // Events are cleared first so that indexes 0 and 1 are the two tracks below, whatever
        // initialisation recorded.
        ZhugeSDK.getInstance().events.clear();
        service.setSuperProperty(Collections.singletonMap("channel", (Object) "web"));
        service.track("open", Collections.singletonMap("page", (Object) "home"));
        service.track("close", null);
        JSONObject open = ZhugeSDK.getInstance().events.get(0);
        assertEquals("open", open.getString("$eid"));
        assertEquals("home", open.getString("page"));
        // The super property set before tracking is expected to be merged into the event.
        assertEquals("web", open.getString("channel"));
        // A null property map must still produce an event carrying its id.
        assertEquals("close", ZhugeSDK.getInstance().events.get(1).getString("$eid"));
    }
}
