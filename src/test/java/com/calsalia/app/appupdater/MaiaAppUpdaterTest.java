/*
 * Runs the app updater against a MockWebServer under Robolectric. Each test queues the
 * version-check answer and the apk body, calls MaiaHelper.doAppUpdate and waits for the prompt on
 * a focused activity. It then drives the dialog buttons, runs the download service by hand and
 * inspects the install intent, the saved file and the notifications. setUp points the Maia HTTP
 * base URL and the updater's base URI at the server, and clears the updater singleton's callbacks
 * and folder. The helpers poll the main looper between sleeps, because answers come back on other
 * threads.
 */
package com.calsalia.app.appupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsalia.app.appupdater.callback.MaiaAppDownloadCallback;
import com.calsalia.app.appupdater.callback.MaiaAppGrayCallback;
import com.calsalia.app.appupdater.callback.MaiaAppVersionCheckCallback;
import com.calsalia.app.appupdater.service.AppUpdaterDownloadService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The update check after the splash (MaiaHelper.doAppUpdate), the download and install, and the gray release, on a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaiaAppUpdaterTest {
    /**
     * The apk body the server serves; its MD5 is the checksum the version answers announce.
     */
    private static final String APK = "a new version of the app";

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // a normal permission: granted at install
        HttpConfig config = HttpConfig.create();
        config.baseUrl = server.url("/").toString();
        Maia.getInstance().init(app, true).enableHttp(config);
        MaiaHelper.isDelayedInit = true; // App.delayedInit has run
        // Every updater path sits under /maiaplat, which is why the check arrives at
        // /maiaplat/grayRelease/checkVersion.
        MaiaAppUpdaterEnvSettings.getInstance().setBaseUri(server.url("/maiaplat").toString());
        // the updater is a singleton: drop what an earlier test set (its download folder was that test's)
        MaiaAppUpdater.get().setDownloadDirectory(null).setDownloadCallback(null).setAppVersionCheckCallback(null);
    }

    @After
    public void tearDown() throws Exception {
        // Reset so the singleton's settings no longer point at a server that is shutting down.
        MaiaAppUpdaterEnvSettings.getInstance().setBaseUri(null);
        server.shutdown();
    }

    @Test
    public void newVersionShowsDialogAndUpdateDownloadsAndInstalls() throws Exception {
        // an upper-case checksum is as good as a lower-case one
        String checksum = DigestUtils.md5(APK).toUpperCase(Locale.ROOT);
        // force false: the prompt offers postponing, which the button1 text check below relies on.
        Dialog dialog = checkAndShowDialog(checksum, false);

        RecordedRequest check = server.takeRequest();
        assertEquals("/maiaplat/grayRelease/checkVersion", check.getPath());
        assertEquals("YOUR_PRODUCT_API_KEY", check.getHeader("X-Gaia-Api-Key"));
        JsonObject body = JsonParser.parseString(check.getBody().readUtf8()).getAsJsonObject();
        assertEquals("YOUR_MAIA_APP_KEY", body.get("appKey").getAsString());
        assertEquals("Android", body.get("platform").getAsString());
        // versionCode is sent as a JSON number; the answer offers 300.
        assertEquals(212, body.get("versionCode").getAsInt());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("推迟2小时升级", ((TextView) dialog.findViewById(R.id.button1)).getText().toString());

        Intent install = update(dialog);
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed to the installer as a content URI under the app's .fileProvider
        // authority, not as a file path.
        assertEquals(app.getPackageName() + ".fileProvider", install.getData().getAuthority());
        // The download is the second request, after the version check.
        assertEquals("/app.apk", server.takeRequest().getPath());
        File apk = new File(app.getFilesDir(), "AppUpdater/YOUR_MAIA_APP_KEY/AppUpdater.apk");
        // The saved file is kept and its MD5 equals the announced checksum in lower case, so the
        // upper-case form was accepted.
        assertEquals(checksum.toLowerCase(Locale.ROOT), DigestUtils.md5(apk));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("下载完成", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        // the next start finds the file downloaded: the prompt offers to install it at once
        TextView install2 = checkAndShowDialog(checksum, false).findViewById(R.id.button2);
        // A second check with the same checksum finds the saved file, so button2 now offers
        // install instead of download.
        assertEquals("立即安装", install2.getText().toString());
        install2.performClick();
        // No download service is started this time; the install goes straight to the same content
        // URI as before.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void wrongChecksumIsRefused() throws Exception {
        final Exception[] failed = new Exception[1];
        MaiaAppUpdater.get().setDownloadCallback(new MaiaAppDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onSuccess(File apk) {
            }

            @Override
            public void onFail(Exception e) {
                failed[0] = e;
            }
        });
        Dialog dialog = checkAndShowDialog(DigestUtils.md5("another file"), false);

        // A checksum of other content makes the download fail: there is no install intent, onFail
        // is called and no file is left at the apk path.
        assertNull(update(dialog));
        assertNotNull(failed[0]);
        assertFalse(new File(app.getFilesDir(), "AppUpdater/YOUR_MAIA_APP_KEY/AppUpdater.apk").exists());
    }

    @Test
    public void forcedUpdateOffersNoPostponing() throws Exception {
        Dialog dialog = checkAndShowDialog(DigestUtils.md5(APK), true);

        // With forceUpdate true the postpone button is hidden and only the update button is left.
        assertEquals(View.GONE, dialog.findViewById(R.id.button1).getVisibility());
        assertEquals("立即升级", ((TextView) dialog.findViewById(R.id.button2)).getText().toString());
    }

    @Test
    public void noNewVersionShowsNothing() throws Exception {
        final Boolean[] result = new Boolean[1];
        MaiaAppUpdater.get().setAppVersionCheckCallback(new MaiaAppVersionCheckCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean haveNewVersion) {
                result[0] = haveNewVersion;
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        // A focused page, as in checkAndShowDialog, so the only difference from that path is the
        // answer.
        Robolectric.buildActivity(AppCompatActivity.class).setup().windowFocusChanged(true);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"haveNewVersion\":0}}"));
        MaiaHelper.doAppUpdate();
        // A boxed Boolean, so null means the callback has not answered yet.
        await(() -> result[0] != null);

        assertFalse(result[0]);
        // 600 ms and a looper drain give any delayed prompt time to appear before the check that
        // none did.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grayReleaseRegisterPostsAliasAndGroups() throws Exception {
        final boolean[] ok = new boolean[1];
        // code 0 is the success answer the callback waits for.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        new MaiaAppGrayRelease().registeAliasAndGroups("tester", Arrays.asList("g1", "g2"), new MaiaAppGrayCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        // The callback may come from another thread; await keeps draining the main looper until
        // ok[0] is set or 20 s pass.
        await(() -> ok[0]);

        RecordedRequest request = server.takeRequest();
        assertEquals("/maiaplat/grayRelease/registerDevice", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("YOUR_MAIA_APP_KEY", body.get("appKey").getAsString());
        assertEquals("tester", body.get("aliasName").getAsString());
        // groupNameList is sent as a JSON array in the order given.
        assertEquals("[\"g1\",\"g2\"]", body.get("groupNameList").toString());
        // Only the presence of deviceId is checked, not its value.
        assertTrue(body.has("deviceId"));
    }

    /** The server has a newer version (download on this server); the app's start checks and the prompt shows on the focused page. */
    private Dialog checkAndShowDialog(String checksum, boolean force) throws InterruptedException {
        // windowFocusChanged(true) gives a focused page for the prompt that this helper waits for.
        Robolectric.buildActivity(AppCompatActivity.class).setup().windowFocusChanged(true);
        // Answers are served first in first out: the version check gets this JSON and a download
        // that follows gets the apk body. downloadUrl points back at this same server.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"haveNewVersion\":1,"
                + "\"forceUpdate\":" + force + ",\"versionCode\":300,\"content\":\"修复问题\",\"downloadUrl\":\""
                + server.url("/app.apk") + "\",\"checksum\":\"" + checksum + "\"}}"));
        server.enqueue(new MockResponse().setBody(APK));
        // Remembered so that a dialog left by an earlier call in the same test does not count as
        // the new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        MaiaHelper.doAppUpdate();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps "update", runs the download service it starts, and returns the install intent (null if none came). */
    private Intent update(Dialog dialog) throws Exception {
        TextView update = dialog.findViewById(R.id.button2);
        assertEquals("立即升级", update.getText().toString());
        update.performClick();
        // Robolectric only records service starts, so the download service is built from this
        // intent and its command is run by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdaterDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppUpdaterDownloadService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for either the finished or the failed notification title, so both success and
        // failure end the wait.
        await(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> {
            String title = n.extras.getString("android.title");
            return "下载完成".equals(title) || "下载失败".equals(title);
        }));
        // Null when the download failed and nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 20 s deadline with 10 ms rounds that drain the main looper. The final assert fails
        // with "timed out" if the condition still does not hold.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
