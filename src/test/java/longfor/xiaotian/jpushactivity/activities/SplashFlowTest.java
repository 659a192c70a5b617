/*
 * Tests SplashActivity's launch flow by driving it under Robolectric and checking preferences,
 * dialogs, the guide pager and the page it starts. Preferences start fresh in each test, but
 * static fields such as MaiaHelper.isDelayedInit live on in the JVM, so a test that depends on one
 * resets it first. Starts are observed through nextStartedActivity, which polls because the home
 * page can start late. assertHome then checks that the started page's url is the index page.
 */
package longfor.xiaotian.jpushactivity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.PreferenceTool;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The launch flow, started the way the launcher starts it: the manifest's App, then SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Test
    public void firstLaunchAgreesAndGuidesThenSecondLaunchGoesStraightHome() {
        // a fresh process: other tests in this JVM may have run the delayed init
        MaiaHelper.isDelayedInit = false;
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // Granted up front so the flow needs no permission-result step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // On a first launch, the latest dialog after setup is the privacy dialog, and it must be
        // showing.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        String text = ((TextView) privacy.findViewById(R.id.content)).getText().toString();
        assertTrue(text.contains("《用户协议》") && text.contains("《隐私政策》"));

        // button2 agrees; button1, in disagreeEndsTheActivity, declines.
        privacy.findViewById(R.id.button2).performClick();
        idle();
        assertFalse(privacy.isShowing());
        // Agreeing stores 212 under this key, and 2 is the default read when nothing is stored, as
        // the decline test shows.
        assertEquals(212, (int) PreferenceTool.get("xt_user_privacy_agreement_code", 2));
        assertTrue(MaiaHelper.isDelayedInit);
        WebKitConfig webKitConfig = BridgeManager.getInstance().getWebKitConfig();
        assertNotNull(webKitConfig);
        ViewPager pager = first.get().findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // There are four guide pages, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        idle();
        // lastPage returns the first child that has a click listener.
        lastPage(pager).performClick();
        // Two seconds of looper time let the countdown run out before checking for home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tapping through the guide marks it as seen.
        assertTrue(PreferenceTool.get("xt_first_open", false));
        assertHome(app);
        assertTrue(first.get().isFinishing());

        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // No new dialog appears, since the latest is still the first launch's, so the agreement is
        // remembered.
        assertSame(privacy, ShadowDialog.getLatestDialog());
        // The guide stays hidden once xt_first_open is set.
        assertEquals(View.GONE, second.get().<View>findViewById(R.id.pager).getVisibility());
        // delayedInit runs on every launch but sets the SDK up once
        assertSame(webKitConfig, BridgeManager.getInstance().getWebKitConfig());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertHome(app);
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void disagreeEndsTheActivity() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.button1).performClick();
        idle();
        assertTrue(splash.get().isFinishing());
        assertFalse(privacy.isShowing());
        assertEquals(2, (int) PreferenceTool.get("xt_user_privacy_agreement_code", 2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedInStartFetchesTheAdsAndTheNextStartShowsOne() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String host = "http://127.0.0.1:" + server.getPort();
        // The first queued response answers the ads request with one ad whose image URL points
        // back at this server and whose duration is 3.
        server.enqueue(new MockResponse().setBody("{\"resultCode\":\"200\",\"bootAdvertisement\":[{\"adGid\":\"ad1\","
                + "\"pageUrl\":\"" + host + "/ad1.png\",\"imageType\":\"png\",\"duration\":3}]}"));
        // The second response is the image body; only its saving is checked, not its bytes.
        server.enqueue(new MockResponse().setBody("png"));
        // Points the app's API host at the mock server, and finally sets it back to null.
        APIConstantUtil.setHost(host);
        Application app = RuntimeEnvironment.getApplication();
        try {
            // ACCESS_NETWORK_STATE is a normal permission: granted at install
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Stored as if the user had already agreed and seen the guide, so this launch skips
            // the dialog and the guide.
            PreferenceTool.put("xt_user_privacy_agreement_code", 212);
            PreferenceTool.put("xt_first_open", true);
            // A logged-in user, whose codes the ads request must carry as query parameters.
            LoginParser.get().setUserToPre("{\"userCode\":\"u1\",\"projectCode\":\"p1\"}");

            Robolectric.buildActivity(SplashActivity.class).setup();
            idle();
            // takeRequest waits up to 5 s and returns null on timeout, which then fails the next
            // line.
            RecordedRequest ads = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(ads.getPath(), ads.getRequestUrl().encodedPath().endsWith("/advertisement/boot"));
            assertEquals("u1", ads.getRequestUrl().queryParameter("userCode"));
            assertEquals("p1", ads.getRequestUrl().queryParameter("projectCode"));
            RecordedRequest download = null; // asked for once the main thread has the ads
            // Idling between polls lets the main thread handle the ads response and ask for the
            // image; 250 polls of 20 ms is up to 5 s.
            for (int i = 0; i < 250 && download == null; i++) {
                idle();
                download = server.takeRequest(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("/ad1.png", download.getPath());
            File ad = new File(FileUtils.getOpenDownPath(app), "ad1.png");
            // The file can appear after the request is served, so this waits up to 2 s for it.
            for (int i = 0; i < 100 && !ad.exists(); i++) {
                Thread.sleep(20);
            }
            assertTrue(ad.exists() && PreferenceTool.get("advertisementInfo", "").contains("ad1"));

            // The next launch uses the saved ad, so the skip bar shows and the countdown starts at
            // the ad's duration, 3.
            SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle();
            assertEquals(View.VISIBLE, next.<View>findViewById(R.id.id_ll_adv_skip).getVisibility());
            assertEquals("3", next.<TextView>findViewById(R.id.id_tv_adv_duration).getText().toString());
        } finally {
            // Undone even on failure, because the host and the login outlive this test.
            APIConstantUtil.setHost(null);
            LoginParser.get().cleanUserToPre();
            server.shutdown();
        }
    }

    @Test
    public void theCountdownWaitsWhileTheSplashIsStopped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceTool.put("xt_user_privacy_agreement_code", 212);
        PreferenceTool.put("xt_first_open", true);
        PreferenceTool.commit();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // Stopped for the full two seconds, the splash starts nothing, so the countdown must not
        // run while stopped.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStartedActivity(app));

        // Once resumed, another two seconds let the countdown finish and open home.
        splash.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertHome(app);
    }

    private static void assertHome(Application app) {
        Intent home = nextStartedActivity(app);
        assertNotNull(home);
        assertEquals(APIConstantUtil.getIndexPage(), home.getStringExtra("url"));
    }

    /** ARouter runs its interceptors on a worker thread, then starts the page from the main looper. */
    private static Intent nextStartedActivity(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Up to 100 polls of 20 ms; returns null if nothing starts, which assertHome turns into a
        // failure.
        for (int i = 0; intent == null && i < 100; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interruption it stops waiting and returns what it has, which is null.
                break;
            }
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private static View lastPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                return page;
            }
        }
        // Reached only when no child has a click listener.
        throw new AssertionError("no tappable guide page");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
