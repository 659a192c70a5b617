package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.image.preview.IMGPreviewActivity;
import com.calsalia.app.maia.nfc.NFCTempActivity;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The device and page hosts of the JS bridge, each called from a page opened through JsBridgeService:
 * the call is the URL the page navigates to, handed to the page's client; the reply is the
 * JavaScript the web view evaluates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeHostsTest {

    private Application app;
    /**
     * Set by openPage before each test. The fragment holds the bridge view, and webView is the
     * platform WebView inside it, whose shadow records loaded URLs and evaluated scripts.
     */
    private JsBridgeActivity page;
    private JsBridgeFragment fragment;
    private WebView webView;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        // Set before Maia is initialised, so every NFC check made after this point sees a device
        // that reports NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        WebKitConfig config = WebKitConfig.create();
        // The tests cast getWebView() to android.webkit.WebView and read its Robolectric shadow,
        // so the platform engine is selected here.
        config.enableX5 = false;
        Maia.getInstance().init(app, false).enableWebKit(config).enableNFC().enableImage(ImageConfig.create());
        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);
        // With the whitelist off, the example host may call every bridge method; JsBridgeTest
        // shows that an unlisted host with the whitelist on gets only status 1000.
        service.whiteList(false);
        service.openPage(app, "https://page.example/index.html");
        // The service may start the activity after a delay, so the started intent is polled up to
        // 100 times, with 20 ms of sleep and a main-looper idle each time, about two seconds in
        // all.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idle(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        // setup() runs the activity through create, start and resume; idle(0) then runs the posted
        // work, so the fragment is in its container before the lookup.
        page = Robolectric.buildActivity(JsBridgeActivity.class, intent).setup().get();
        idle(0);
        fragment = (JsBridgeFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        webView = (WebView) fragment.getWebView().getWebView();
    }

    @Test
    public void photoAlbumRepliesWithThePickedFiles() throws IOException {
        // Granted through the application's shadow, so the host's permission check passes without
        // a request dialog.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the one reply to a bad parameter is its own (no "no such method" after it)
        assertEquals("1101", call("longfor://photo/album?max=10&callback=cb").getString("status"));

        // max=2 is accepted where max=10 was answered with 1101, and the call starts a GET_CONTENT
        // picker for a result.
        call("longfor://photo/album?max=2&callback=cb");
        IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File a = file("a.jpg");
        File b = file("b.jpg");
        Intent picked = new Intent();
        // Two ClipData items model a multi-select result; the clip's label is left empty because
        // only the URIs are read.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        picked.setClipData(clip);
        // Delivered to the activity, which passes it on to the host that asked, so the reply is
        // evaluated on the main thread before lastReply reads it.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        JSONObject reply = lastReply();
        assertEquals("0", reply.getString("status"));
        assertEquals("iceassets:/" + a.getPath(), reply.getJSONArray("photos").getString(0));
        assertEquals("iceassets:/" + b.getPath(), reply.getJSONArray("photos").getString(1));
        // file() writes four bytes, so the size reported for b.jpg is 4.
        assertEquals(4L, reply.getJSONArray("fileSizes").getLongValue(1));
    }

    @Test
    public void photoCameraRepliesWithTheTakenPhoto() throws IOException {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // edit=2 is rejected with 1105 before any camera is started.
        assertEquals("1105", call("longfor://photo/camera?edit=2&callback=cb").getString("status"));

        call("longfor://photo/camera?callback=cb");
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where the page asked
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is found by name, using the output URI's last segment, under
        // FileUtils.getRootPath rather than by turning the URI into a path; find returns null if
        // nothing there matches.
        File taken = find(FileUtils.getRootPath(app), output.getLastPathSegment());
        // Five bytes rather than file()'s four, so a fileSize of 5 proves that the host measured
        // the photo the camera wrote.
        try (OutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        // The result carries no data, which is how a capture with EXTRA_OUTPUT returns, so the
        // host has to read the file it named itself.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject reply = lastReply();
        assertEquals("0", reply.getString("status"));
        assertEquals(5L, reply.getLongValue("fileSize"));
        assertEquals("iceassets:/" + taken.getPath(), reply.getString("photo"));

        // the continuous camera (its module absent here) takes no photos: the select-photo failure
        assertEquals("1001", call("longfor://photo/cameraContinuously?callback=cc").getString("status"));
    }

    @Test
    public void photoAudioRepliesAndOnlyItsOwnRequestsAreCancelled() throws IOException {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        call("longfor://photo/audio?callback=au");
        IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("audio/*", picker.intent.getType());

        // a child page's cancelled result is not this call's
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        // A cancel with a request code this call did not issue goes straight to the fragment; the
        // last evaluated script must stay as it was.
        fragment.onActivityResult(1500, Activity.RESULT_CANCELED, null);
        assertEquals(before, shadowOf(webView).getLastEvaluatedJavascript());

        File audio = file("voice.mp3");
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        // Unlike the photo replies, the audio path sits inside a nested data object.
        assertEquals("iceassets:/" + audio.getPath(), lastReply().getJSONObject("data").getString("audioPath"));

        call("longfor://photo/audio?callback=au");
        picker = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker is answered with 1002 on the same callback.
        assertEquals("1002", lastReply().getString("status"));
    }

    @Test
    public void photoPreviewOpensTheImagePreview() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A single bare path that is not a JSON array is rejected with 1001.
        assertEquals("1001", call("longfor://photo/preview?paths=a.jpg&callback=cb").getString("status"));

        // paths is a URL-encoded JSON array that mixes a local iceassets path and a remote URL;
        // startPageIndex selects the second entry.
        call("longfor://photo/preview?callback=cb&startPageIndex=1&paths="
                + Uri.encode("[\"iceassets:///data/a.jpg\",\"https://img.example/b.jpg\"]"));
        // The preview activity is started through the application, possibly after posted work, so
        // it is polled rather than read once.
        Intent preview = awaitStarted();
        assertEquals(IMGPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bundle extras = preview.getExtras();
        assertEquals("/data/a.jpg", extras.getStringArrayList("image_preview_path_list").get(0));
        assertEquals(1, extras.getInt("image_preview_start_page_index"));
    }

    @Test
    public void mediaRepliesWithThePickedPhotosAndItsOwnCancel() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Media rejects max=10 with 1000, a different code from the album's 1101 for the same
        // value.
        assertEquals("1000", call("longfor://media/choosePhotoOrVideo?max=10&callback=md").getString("status"));

        call("longfor://media/choosePhotoOrVideo?max=2&callback=md");
        IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("*/*", picker.intent.getType());
        // The same foreign-cancel check as for audio: a result with request code 1500 sent to the
        // fragment produces no reply.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        fragment.onActivityResult(1500, Activity.RESULT_CANCELED, null);
        assertEquals(before, shadowOf(webView).getLastEvaluatedJavascript());

        File photo = file("m.jpg");
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // This reply arrives from another thread, so the test waits up to 100 × 50 ms for the
        // evaluated script to differ from the one seen before the pick.
        for (int i = 0; i < 100 && before.equals(shadowOf(webView).getLastEvaluatedJavascript()); i++) {
            idle(50);
        }
        JSONObject reply = lastReply();
        // Type "0" marks a photo result; each photo is an object with its url, not a bare string.
        assertEquals("0", reply.getString("type"));
        assertEquals("iceassets:/" + photo.getPath(), reply.getJSONArray("photos").getJSONObject(0).getString("url"));

        call("longfor://media/choosePhotoOrVideo?callback=md");
        picker = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1002", lastReply().getString("status"));
    }

    @Test
    public void messageStartsTheDialerAndSms() {
        // No callback is given and no reply is read; the dialer intent is started through the
        // application, so its shadow records it.
        call("longfor://message/tel?phone=10086");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        call("longfor://message/sms?receivers=10086&message=hi");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        // The SMS body travels in the sms_body extra, and the receivers become an smsto: URI.
        assertEquals("hi", sms.getStringExtra("sms_body"));

        // no mail app here: a toast instead of a crash
        call("longfor://message/email?receivers=a@b.example&subject=s");
        // Nothing was started even though Robolectric records unresolvable intents at this point,
        // so the host checks for a mail app before starting one.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("找不到打开邮件的应用", ShadowToast.getTextOfLatestToast());

        // no dialer here: a toast instead of a crash
        shadowOf(app).checkActivities(true);
        call("longfor://message/tel?phone=10086");
        assertEquals("找不到拨号的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationOpensPagesAndLocksBack() {
        // jumpOut without a url is rejected with 1000.
        assertEquals("1000", call("longfor://navigation/jumpOut?callback=cb").getString("status"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://out.example/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // The browser is registered for this exact ACTION_VIEW intent, so the host finds an app to
        // open the link and replies 0.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertEquals("0", call("longfor://navigation/jumpOut?callback=cb&url=" + Uri.encode("https://out.example/a")).getString("status"));
        assertEquals("https://out.example/a", shadowOf(app).getNextStartedActivity().getDataString());

        // A numeric mode outside the accepted set and a mode that is not a number are both
        // rejected with 1000.
        assertEquals("1000", call("longfor://navigation/web?mode=7&callback=cb&url=" + Uri.encode("https://page.example/next.html")).getString("status"));
        assertEquals("1000", call("longfor://navigation/web?mode=full&callback=cb&url=" + Uri.encode("https://page.example/next.html")).getString("status"));
        // With a valid url and no callback, the next page opens in a new JsBridgeActivity that
        // carries the url in its extras.
        call("longfor://navigation/web?url=" + Uri.encode("https://page.example/next.html"));
        Intent next = awaitStarted();
        assertEquals(JsBridgeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://page.example/next.html", next.getExtras().getString("url"));

        // back=1 locks the back key for this page.
        assertEquals("0", call("longfor://navigation/lock?back=1&callback=cb").getString("status"));
        // While locked, back is handed to the page as BridgeUtil.JS_CALLBACK_LOCK_BACK and the
        // activity does not finish.
        page.onBackPressed();
        assertEquals(BridgeUtil.JS_CALLBACK_LOCK_BACK, shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
    }

    @Test
    public void navBarSetsTheTitleAndMode() {
        call("longfor://navBar/title?title=" + Uri.encode("Orders"));
        // The title is searched for in the decor view's tree and must also be visible on screen.
        assertTrue(shows(page.getWindow().getDecorView(), "Orders"));

        call("longfor://navBar/setMode?mode=1");
        // getMode reads back the mode that setMode stored, as the string "1".
        assertEquals("1", call("longfor://navBar/getMode?callback=cb").getString("mode"));
        // a mode that is not a number changes nothing
        call("longfor://navBar/setMode?mode=full");
        assertEquals("1", call("longfor://navBar/getMode?callback=cb").getString("mode"));
    }

    @Test
    public void browserCanIUseAsksTheRegisteredHandlers() {
        // canIUse is answered 0 only for a host and path that a handler serves: bundle/copy
        // passes, an unknown path under bundle or an unknown host gives 1001, and a missing url
        // gives 1000.
        assertEquals("0", call("longfor://browser/canIUse?callback=cb&url=" + Uri.encode("longfor://bundle/copy")).getString("status"));
        assertEquals("1001", call("longfor://browser/canIUse?callback=cb&url=" + Uri.encode("longfor://bundle/fly")).getString("status"));
        assertEquals("1001", call("longfor://browser/canIUse?callback=cb&url=" + Uri.encode("longfor://nothere/app")).getString("status"));
        assertEquals("1000", call("longfor://browser/canIUse?callback=cb").getString("status"));
    }

    @Test
    public void bundleClipboardAndBrightness() {
        // The bundle host reports the application's package name as identifier.
        assertEquals(app.getPackageName(), call("longfor://bundle/app?callback=cb").getString("identifier"));

        assertEquals("0", call("longfor://bundle/copy?content=hello&callback=cb").getString("status"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // isToast=2 is rejected with 1001 and nothing is copied, so the clipboard still holds
        // "hello" on the next line.
        assertEquals("1001", call("longfor://bundle/copy?content=x&isToast=2&callback=cb").getString("status"));
        assertEquals("hello", call("longfor://bundle/getClipboardData?callback=cb").getString("data"));

        assertEquals("0", call("longfor://bundle/setScreenBrightness?mode=40&callback=cb").getString("status"));
        // mode is a percentage: 40 becomes a window brightness of 40 / 100 = 0.4.
        assertEquals(0.4f, page.getWindow().getAttributes().screenBrightness, 0.001f);
        // 101 lies above the percentage range and "half" is not a number; both are rejected with
        // 1000.
        assertEquals("1000", call("longfor://bundle/setScreenBrightness?mode=101&callback=cb").getString("status"));
        assertEquals("1000", call("longfor://bundle/setScreenBrightness?mode=half&callback=cb").getString("status"));
    }

    @Test
    public void bundleScanCodeDeviceAndGps() {
        // Before the camera permission is granted, type 5 is answered with 1002.
        assertEquals("1002", call("longfor://bundle/scanCode?type=5&callback=cb").getString("status"));
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        call("longfor://bundle/scanCode?type=1&callback=cb");
        String scanPage = awaitStarted().getComponent().getClassName();
        // The scanner page belongs to the scancode package; the class name is also the failure
        // message.
        assertTrue(scanPage, scanPage.startsWith("com.calsalia.app.maia.scancode."));
        assertEquals("0", call("longfor://bundle/scanCodeClose?callback=cb").getString("status"));

        call("longfor://bundle/device?callback=cb");
        // The device reply comes from another thread, so awaitReply waits until a cb reply
        // containing model shows up.
        JSONObject device = awaitReply("cb", "model");
        assertEquals("android", device.getString("os"));

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the gps request is answered with 1000 after its 200 ms wait.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        call("longfor://bundle/gps?maxWaitTime=200&callback=gps");
        assertEquals("1000", awaitReply("gps", "status").getString("status"));

        // each request waits for a fix of its own
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Two different latitudes per request show that the second request is not answered with
        // the first fix.
        double[] latitudes = {31.23, 30.5};
        for (int i = 0; i < latitudes.length; i++) {
            call("longfor://bundle/gps?maxWaitTime=3000&callback=fix" + i);
            // The idle lets the request register its listener before the fix is simulated;
            // simulateLocation delivers only to listeners already registered.
            idle(100);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(latitudes[i]);
            fix.setLongitude(121.47);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            JSONObject data = awaitReply("fix" + i, "data").getJSONObject("data");
            // String.valueOf(31.23) gives "31.23", the same text the reply holds for latitude.
            assertEquals(String.valueOf(latitudes[i]), data.getString("latitude"));
        }
    }

    @Test
    public void mapGpsAnswersFromTheLocationService() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // no provider: the service's error, also when the manager's worker is still busy as the call comes
        ExecutorUtils.submitSync(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        });
        call("longfor://map/gps?maxWaitTime=5000&callback=none");
        // Even with a 5000 ms wait, no provider gives the location service's own status "1", not a
        // bridge code.
        assertEquals("1", awaitReply("none", "status").getString("status"));

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // no fix within the page's maxWaitTime
        call("longfor://map/gps?maxWaitTime=300&callback=off");
        // No fix is simulated, so the 300 ms wait runs out and the reply is 1002.
        assertEquals("1002", awaitReply("off", "status").getString("status"));

        call("longfor://map/gps?maxWaitTime=5000&callback=on");
        // As in the bundle test, the listener must be registered before simulateLocation.
        idle(100);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        JSONObject data = awaitReply("on", "data").getJSONObject("data");
        assertEquals("31.23", data.getString("latitude"));
        assertEquals("121.47", data.getString("longitude"));
    }

    @Test
    public void deviceAudioOutputSwitchesTheSpeaker() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("0", call("longfor://device/audioOutput?mode=1&callback=cb").getString("status"));
        // mode=1 turns the speakerphone on and puts audio into MODE_IN_COMMUNICATION.
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // any other mode is the earpiece
        call("longfor://device/audioOutput?mode=speaker&callback=cb");
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void logrSwitchesScreenshots() {
        // state=1 allows screenshots of the bridge view.
        assertEquals("0", call("longfor://logr/canScreenShot?state=1&callback=cb").getString("status"));
        assertTrue(fragment.getWebView().isScreenShot());
        // A state that is not a number is rejected with 1000 and leaves the flag as it was.
        assertEquals("1000", call("longfor://logr/canScreenShot?state=no&callback=cb").getString("status"));
        assertTrue(fragment.getWebView().isScreenShot());
        call("longfor://logr/canScreenShot?state=0&callback=cb");
        assertFalse(fragment.getWebView().isScreenShot());
    }

    @Test
    public void fileOpensTheLocalFileInAViewer() throws IOException {
        // Without fileUrl the call is rejected with 1601.
        assertEquals("1601", call("longfor://file/open?callback=cb").getString("status"));

        File pdf = file("doc.pdf");
        call("longfor://file/open?callback=cb&fileUrl=" + Uri.encode("iceassets:/" + pdf.getPath()));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The local file is shared through a content URI whose authority is the package name
        // followed by ".maia.openfile.provider".
        assertEquals(app.getPackageName() + ".maia.openfile.provider", open.getData().getAuthority());
        // The viewer is granted read access to that content URI through the intent's flags.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void nfcReadsATagAndChecksWhatItWrites() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // The adapter must report itself enabled for read, write and disable to reach the tag
        // logic.
        shadowOf(adapter).setEnabled(true);
        // write with no content to write is rejected with 1001.
        assertEquals("1001", call("longfor://nfc/write?callback=cb").getString("status"));

        call("longfor://nfc/read?callback=nfc");
        // read enables foreground dispatch with a PendingIntent; its saved intent is copied, so
        // the discovered tag goes to the component the host chose.
        Intent discovered = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        discovered.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // The tag id bytes 0x04 and 0xA2 are reported as the uppercase hex cardNo "04A2".
        discovered.putExtra(NfcAdapter.EXTRA_TAG, new Tag(new byte[]{0x04, (byte) 0xA2}, new int[0], new Bundle[0], 0, 0L, null));
        // A text record with id "ID 7" and payload "hello"; the reply returns the payload as is
        // and the id as "ID+7", with the space form-encoded.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                "ID 7".getBytes(StandardCharsets.UTF_8), "hello".getBytes(StandardCharsets.UTF_8));
        discovered.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(record)});
        // Building NFCTempActivity with the discovered intent makes it handle the tag and send the
        // reply to the nfc callback.
        Robolectric.buildActivity(NFCTempActivity.class, discovered).setup();
        JSONObject data = lastReply().getJSONObject("data");
        assertEquals("04A2", data.getString("cardNo"));
        assertEquals("hello", data.getString("content"));
        assertEquals("ID+7", data.getString("identifier"));

        assertEquals("0", call("longfor://nfc/disable?callback=cb").getString("status"));
    }

    // ------------------------------------------------------------------ helpers

    /** The page's call: its client takes the URL; the reply is the JSON the callback got. */
    private JSONObject call(String url) {
        // The client must claim the URL (return true), so the navigation is consumed as a bridge
        // call and not loaded as a page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BridgeCall.request(url)));
        // Runs the main-thread work the call posted, so a synchronous reply is already evaluated
        // when lastReply reads it.
        idle(0);
        return lastReply();
    }

    /**
     * Takes a script of the form javascript:cb('…') and parses the text between "('" and the
     * closing "')", undoing only the \' escape; \\ and \n remain valid JSON escapes. For example,
     * javascript:cb('{"s":"it\'s"}') gives {"s":"it's"}. Any other shape, or no script at all,
     * gives an empty object, so getString returns null and the assertion fails.
     */
    private JSONObject lastReply() {
        idle(0);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        int start = js == null ? -1 : js.indexOf("('");
        if (start < 0 || !js.endsWith("')")) {
            return new JSONObject();
        }
        return JSON.parseObject(js.substring(start + 2, js.length() - 2).replace("\\'", "'"));
    }

    /** Waits for a reply to the callback that holds the key (replies that run off the main thread). */
    private JSONObject awaitReply(String callback, String key) {
        // Up to 200 × 50 ms, about ten seconds. A script for the same callback without the key, or
        // a reply to another callback, is skipped. When time runs out, the error includes the last
        // script seen.
        for (int i = 0; i < 200; i++) {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("javascript:" + callback + "(") && lastReply().containsKey(key)) {
                return lastReply();
            }
            idle(50);
        }
        throw new AssertionError("no reply to " + callback + ": " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Polls 100 times with 20 ms of sleep and an idle each time; getNextStartedActivity also
     * removes the intent it returns, so each start is seen only once.
     */
    private Intent awaitStarted() {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle(20);
        }
        throw new AssertionError("no page started");
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Creates or overwrites the named file in the app's files directory with four bytes, the size
     * the album test expects.
     */
    private File file(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    /**
     * Depth-first search that returns the first file with the given name, or null; a directory
     * that cannot be listed is treated as empty.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file, name) : name.equals(file.getName()) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the text whatever CharSequence type the view holds; a matching
        // view counts only when isShown, meaning it and all its ancestors are visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The sleep gives work on other threads time to post its results; idle then runs everything
     * due on the main looper. An interrupt fails the test.
     */
    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
