/*
 * Checks where push messages and links lead by sending the broadcasts or intents the app receives
 * and reading back which page it asked to start. Each test starts from the same state. setUp runs
 * the app's delayed init, logs out, clears the stored home URL and query, and empties the
 * started-activity queue, so openedPageUrl sees only what the test itself started. openedPageUrl
 * polls that queue because the start can arrive late, and it checks that the page is
 * JsBridgeActivity before returning its url extra.
 */
package longfor.xiaotian.jpushactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import longfor.xiaotian.jpushactivity.activities.SplashActivity;
import longfor.xiaotian.jpushactivity.activities.TempActivity;
import longfor.xiaotian.jpushactivity.activities.ThirdLaunchActivity;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.services.BadgeIntentService;
import longfor.xiaotian.jpushactivity.common.Finals;

/**
 * Push and deep links as they reach the app: JPush's broadcasts to JPushReceiver, a VIEW link and a
 * vendor-channel push to ThirdLaunchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {
    /**
     * Stored user JSON; setting it makes the app count as logged in, which changes where a push or
     * link opens.
     */
    private static final String USER = "{\"userCode\":\"u1\",\"projectCode\":\"p-1\",\"userName\":\"Li\"}";
    /**
     * The detail URL carries its own query, so the tests also check that id=7 survives being
     * nested inside another query.
     */
    private static final String DETAIL = "https://h5.example/detail.html?id=7";

    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        MaiaHelper.isDelayedInit = false; // another test class may have set up the SDK its own way
        app.delayedInit();
        LoginParser.get().cleanUserToPre();
        // Both are static fields written by links and vendor pushes, and clearing them keeps one
        // test's link from leaking into the next.
        Finals.HOME_OPEN_WEBVIEW_URL = "";
        Finals.HOME_OPEN_WEBVIEW_QUERY = "";
        drainStartedActivities();
    }

    @After
    public void tearDown() {
        // Preferences would otherwise keep the user for whatever runs next in this JVM.
        LoginParser.get().cleanUserToPre();
    }

    @Test
    public void pushOpenLoggedInOpensItsUrl() {
        LoginParser.get().setUserToPre(USER);

        // While logged in, a push with open set to true goes to its own URL.
        pushOpened("{\"url\":\"" + DETAIL + "\",\"open\":\"true\",\"showTop\":\"true\"}");

        assertEquals(DETAIL, openedPageUrl());
    }

    @Test
    public void pushOpenLoggedOutOpensTheIndexPage() {
        // While logged out, the push falls back to the index page and needs a running activity to
        // open it from; that activity's own starts are drained so only the push's page is read.
        Robolectric.buildActivity(ThirdLaunchActivity.class).setup(); // a top activity to open from
        drainStartedActivities();

        pushOpened("{\"url\":\"" + DETAIL + "\",\"open\":\"true\"}");

        assertEquals(APIConstantUtil.getIndexPage(), openedPageUrl());
    }

    @Test
    public void paymentPushSpeaksTheAmount() {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"amount\":\"12.50\"}");
        // With the package set, the broadcast reaches the manifest receiver, and idle lets it run
        // on the main looper.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not complete engine init by itself, so SUCCESS is reported by hand to
        // let the app's listener run.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);

        // The amount from the extras appears exactly as sent, 12.50, with no rounding or
        // reformatting.
        assertEquals("收款12.50元", tts.getLastSpokenText());
    }

    @Test
    public void deepLinkOnAColdStartGoesHomeAndKeepsTheLink() {
        // Uri.encode escapes the nested URL's ?, = and &, so showTop stays a separate parameter of
        // the outer link rather than part of the detail URL.
        Uri link = Uri.parse("xtmend://open?url=" + Uri.encode(DETAIL) + "&showTop=true");

        ThirdLaunchActivity activity = Robolectric.buildActivity(ThirdLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // With no running task the link does not open directly; the activity starts SplashActivity
        // and leaves the URL and showTop in Finals.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DETAIL, Finals.HOME_OPEN_WEBVIEW_URL);
        assertEquals("true", Finals.HOME_OPEN_WEBVIEW_SHOW_NAV);
    }

    @Test
    public void deepLinkWhileTheAppRunsOpensItsUrl() {
        LoginParser.get().setUserToPre(USER);
        // Fakes a task whose base is SplashActivity so the activity sees the app as already
        // running.
        appIsRunning();
        Uri link = Uri.parse("xtmend://open?url=" + Uri.encode(DETAIL) + "&showTop=true");

        Robolectric.buildActivity(ThirdLaunchActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        assertEquals(DETAIL, openedPageUrl());
    }

    @Test
    public void vendorPushOfAUrlWithAQueryKeepsShowTopApart() {
        // Vendor-channel payload; the URL and showTop sit in n_extras.
        Intent intent = new Intent().putExtra("JMessageExtra", "{\"msg_id\":\"9\",\"rom_type\":1,"
                + "\"n_extras\":{\"url\":\"" + DETAIL + "\",\"showTop\":\"false\"}}");

        Robolectric.buildActivity(ThirdLaunchActivity.class, intent).setup();

        // The stored query is encoded, and once decoded showTop must stand as its own parameter
        // next to url instead of merging into the detail URL's query.
        assertEquals("url=" + DETAIL + "&showTop=false", Uri.decode(Finals.HOME_OPEN_WEBVIEW_QUERY));
    }

    @Test
    public void badgeNotificationOpensTheIndexPageThroughTempActivity() {
        // handleIntent calls onHandleIntent directly on the test thread, so the notification is
        // posted when it returns.
        Robolectric.buildIntentService(BadgeIntentService.class, new Intent().putExtra("badgeCount", 3)).handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(BadgeIntentService.notificationId);
        assertNotNull("badge notification not posted", notification);
        // Reads the Intent wrapped in the PendingIntent, so the tap can be replayed by building
        // that activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TempActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(TempActivity.class, tap).setup();

        assertEquals(APIConstantUtil.getIndexPage(), openedPageUrl());
    }

    private void pushOpened(String extras) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void appIsRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The URL of the web page the app asked for last (JsBridgeActivity's "url"). */
    private String openedPageUrl() {
        Intent intent = null;
        // Up to 100 polls 20 ms apart, about two seconds, before failing with "no page opened".
        for (int i = 0; i < 100 && intent == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interruption into a test failure so the helper needs no checked
                // exception.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no page opened", intent);
        assertEquals(JsBridgeActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private void drainStartedActivities() {
        // Idling first lets starts still posted to the main looper join the queue before it is
        // emptied.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }
}
