/*
 * Checks watermark drawing and recording against a local MockWebServer. setUp queues one empty
 * response, points WaterMarkRequestType at the server, grants storage permissions and initialises
 * Maia, and each test then enables watermarking with its own config. openPage brings up a visible
 * activity whose content is a TextView with known text. takeRecord waits for one request, checks
 * its path and API key header, and parses its JSON body. decrypt turns the hex in encryptValue
 * back into text, so a test can look for the page's text inside it.
 */
package com.calsalia.app.maia.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.MediaStoreProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.watermark.drawables.TranslucentDrawable;
import com.calsalia.app.maia.watermark.type.WaterMarkRequestType;
import com.calsalia.app.maia.watermark.util.WaterMarkUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Watermark: a page gets its watermark drawn (on a full-screen floating view when added
 * automatically, on the given view when added by hand) and the record of it (device, user, the
 * page's texts encrypted, the extra values) is sent to the watermark insert endpoint, and again
 * when a screenshot is taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterMarkTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // One response is queued per expected request; the screenshot step queues a second one
        // before triggering its send.
        server.enqueue(new MockResponse());
        WaterMarkRequestType.setHost("http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Maia.getInstance().init(app, false);
    }

    @After
    public void tearDown() throws Exception {
        WaterMarkRequestType.setHost(null);
        server.shutdown();
    }

    private FragmentActivity openPage() {
        // The text is set as content before start and resume, so it is already in place when the
        // page becomes visible and its texts are gathered.
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).create();
        TextView text = new TextView(page.get());
        text.setText("quarterly figures");
        page.get().setContentView(text);
        // The activity is driven through start, resume and visible before it is returned.
        return page.start().resume().visible().get();
    }

    private JsonObject takeRecord() throws InterruptedException {
        // takeRequest returns null after 5 s without a request, which the assertion below turns
        // into a failure.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/maia-watermark-prod/watermark/insert", request.getPath());
        // The API key header must carry the configured product key.
        assertEquals("YOUR_PRODUCT_API_KEY", request.getHeader("X-Gaia-Api-Key"));
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static String decrypt(String hex) throws Exception {
        // Two hex digits make one byte, so a 64-character string gives 32 bytes.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] key = "YOUR_SECRET_KEY_".getBytes(StandardCharsets.UTF_8);
        // The same key bytes serve as both key and IV, so the record must have been encrypted with
        // that pairing for the text to come back.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    @Test
    public void autoWaterMarkCoversPageAndIsRecorded() throws Exception {
        WaterMarkConfig config = WaterMarkConfig.create();
        config.addType = WaterMarkConfig.AddType.AUTO;
        Maia.getInstance().enableWaterMark(config);
        WaterMarkUtils.registerUserAccount("zhangsan");

        openPage();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject record = takeRecord();
        // wmKey is expected to be 32 characters long, and the screenshot test reuses it to tie
        // records together.
        assertEquals(32, record.get("wmKey").getAsString().length());
        // markType "0" marks the record sent when the watermark is added; the screenshot record
        // carries "1".
        assertEquals("0", record.get("markType").getAsString());
        assertEquals("zhangsan", record.get("userAccount").getAsString());
        // The page's TextView text must be among the encrypted values.
        assertTrue(decrypt(record.get("encryptValue").getAsString()).contains("quarterly figures"));
    }

    @Test
    public void manualWaterMarkDrawsOnViewAndScreenshotIsRecorded() throws Exception {
        // The default config is used, with no automatic add, so the watermark appears only where
        // addWaterMark puts it.
        Maia.getInstance().enableWaterMark(WaterMarkConfig.create());
        FragmentActivity activity = openPage();

        // A fresh FrameLayout replaces the text as content, so the hand-added watermark can be
        // checked on its background.
        FrameLayout view = new FrameLayout(activity);
        activity.setContentView(view);
        // The extra map must reach the record as extendValue.
        WaterMarkUtils.addWaterMark(view, Collections.singletonMap("docId", (Object) "D-1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.getBackground() instanceof TranslucentDrawable);
        JsonObject record = takeRecord();
        assertEquals("D-1", record.getAsJsonObject("extendValue").get("docId").getAsString());

        // a screenshot while the watermark shows sends its record again, marked as a screenshot
        server.enqueue(new MockResponse());
        // Registering the provider under the media store authority means the screenshot check's
        // query is answered by ScreenshotsProvider.
        Robolectric.setupContentProvider(ScreenshotsProvider.class, MediaStore.AUTHORITY);
        // The change notification on external images is what prompts the watermark code to look
        // for a new screenshot.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject shot = takeRecord();
        assertEquals("1", shot.get("markType").getAsString());
        // The screenshot record must reuse the watermark's wmKey.
        assertEquals(record.get("wmKey").getAsString(), shot.get("wmKey").getAsString());
    }

    /** The media store with one picture just taken: a screenshot. As from Android 11, a limit in the sort order is refused. */
    public static class ScreenshotsProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A query that puts a limit into sortOrder fails here, so the screenshot check has to
            // read its newest row without one.
            if (sortOrder != null && sortOrder.contains("limit")) {
                throw new IllegalArgumentException("Invalid token limit");
            }
            // Returns a single row. DATA gets a path under Screenshots, DATE_TAKEN gets the
            // current time so the picture counts as just taken, and every other requested column
            // gets 100.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(column.equals(MediaStore.Images.ImageColumns.DATA) ? "/sdcard/Pictures/Screenshots/Screenshot_1.png"
                        : column.equals(MediaStore.Images.ImageColumns.DATE_TAKEN) ? System.currentTimeMillis() : 100);
            }
            return cursor;
        }
    }
}
