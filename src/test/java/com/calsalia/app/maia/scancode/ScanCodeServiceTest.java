/*
 * Tests the scan-code service as callers reach it through RouteProvider after Maia starts.
 * openPage asks the service to open a capture page, waits for routing to start it from a host
 * activity, and then builds the page from that started intent. Each test then clicks the page's
 * album or manual-input controls and feeds results back. A single Recorder registered in setUp
 * collects every success, failure code and bitmap in arrival order, and await takes them out one
 * at a time. Album pictures are real QR images drawn with ZXing into a temporary folder, so
 * decoding runs on actual pixels.
 */
package com.calsalia.app.maia.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.scancode.activity.HWCaptureActivity;
import com.calsalia.app.maia.scancode.activity.HWCustomCaptureActivity;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The scan jobs through ScanCodeService as the SDK's callers find it after Maia's start
 * (RouteProvider over ARouter):
 * pages opened by openPage, a QR picture picked from the album, manual input, code generation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanCodeServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScanCodeService service;
    /**
     * Shared by all callbacks of a test. Results are queued in arrival order and removed by await.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The custom page's scan line repeats without end: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false);
        // Granted up front so the pages' camera and storage permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = RouteProvider.getInstance().getService(ScanCodeService.class);
        // Registered once, so scan results and failure codes from any page reach the same
        // recorder.
        service.registerCallback(recorder);
    }

    @Test
    public void albumQrPictureDecodesOnEachPageType() throws Exception {
        // Each row holds a page type, the page class expected for it and the id of that page's
        // album button, which differs per layout.
        Object[][] pages = {
                {LibraryType.HUAWEI, HWCaptureActivity.class, R.id.album_img_btn},
                {LibraryType.HUAWEI_CUSTOM, HWCustomCaptureActivity.class, R.id.tv_album},
                {LibraryType.ZXING, ZXCaptureActivity.class, R.id.iv_album},
        };
        for (Object[] page : pages) {
            LibraryType type = (LibraryType) page[0];
            // Clears any leftover answer from the previous row.
            recorder.results.clear();
            // Passing "0" as the last argument; the manual-input tests pass "1".
            Activity activity = openPage(type, "0");
            assertSame(page[1], activity.getClass());

            activity.findViewById((Integer) page[2]).performClick();
            // The album button starts a GET_CONTENT pick, read here without launching anything.
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File picture = qrPicture("scan-" + type);
            // Returns the picture's file URI as if the user had picked it.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

            MaiaResult result = awaitResult();
            // The type name in the message shows which page failed.
            assertEquals(type.name(), "scan-" + type, result.getText());
            assertEquals(type.name(), MaiaBarcodeFormat.QR_CODE, result.getFormat());
        }
    }

    @Test
    public void albumPictureWithoutCodeFailsWith1001() throws Exception {
        Activity activity = openPage(LibraryType.ZXING, "0");
        activity.findViewById(R.id.iv_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File blank = tmp.newFile("blank.png");
        // A new BufferedImage is all black, so there is no code to find, and the page reports code
        // 1001.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));

        assertEquals(1001, await(recorder.results));
        // A failed album decode leaves the page open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void manualInputReachesCallbackAsManuallyEnter() {
        // "1" as the last argument shows the manual-input button.
        Activity activity = openPage(LibraryType.HUAWEI, "1");
        activity.findViewById(R.id.input_code_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scan_code_dialog_edit)).setText("A-1001");
        dialog.findViewById(R.id.scan_code_dialog_confirm).performClick();

        MaiaResult result = awaitResult();
        assertEquals("A-1001", result.getText());
        assertEquals(MaiaBarcodeFormat.MANUALLY_ENTER, result.getFormat());
    }

    @Test
    public void emptyManualInputIsRefused() {
        Activity activity = openPage(LibraryType.ZXING, "1");
        activity.findViewById(R.id.iv_input_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.scan_code_dialog_confirm).performClick();
        // Advances the looper 500 ms so delayed work runs. Empty text brings no callback at all,
        // yet the page closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(recorder.results.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buildBitmapMakesACodeThatDecodesBack() throws Exception {
        service.buildBitmap("https://example.invalid/pay?id=42", MaiaBarcodeFormat.QR_CODE, recorder);
        Bitmap bitmap = awaitBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The generated bitmap is decoded back with ZXing, proving that it is a readable code of
        // the same text.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("https://example.invalid/pay?id=42", text);

        service.buildBitmap("", MaiaBarcodeFormat.QR_CODE, recorder);
        // Empty content fails with 1001.
        assertEquals(Integer.valueOf(1001), awaitFailCode());
        service.buildBitmap("123", MaiaBarcodeFormat.MAXICODE, recorder);
        // A format the generator refuses fails with 1002.
        assertEquals(Integer.valueOf(1002), awaitFailCode());
    }

    @Test
    public void pauseAndResumeStopAndRestartTheCustomPageScan() {
        Activity activity = openPage(LibraryType.HUAWEI_CUSTOM, "0");
        // Pausing removes the scan line's animation, and resuming sets it again. Each call is
        // followed by idling the looper before the check.
        service.onPauseScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.iv_scan).getAnimation());
        service.onResumeScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.iv_scan).getAnimation());

        // closePage with the page's type finishes that page.
        service.closePage(LibraryType.HUAWEI_CUSTOM);
        assertTrue(activity.isFinishing());
    }

    /** Opens the scan page from a host page the way the SDK's callers do, and starts it. */
    private Activity openPage(LibraryType type, String isShowInput) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only the last argument varies across the tests; the other arguments stay fixed.
        service.openPage(type, SupportType.All, 120, "无法识别，请重试", 0, "1", "1", isShowInput);
        // ARouter runs its interceptors on its own threads, then starts the page on the main thread.
        Intent started = null;
        // Up to 100 passes, each advancing the looper 16 ms and sleeping 20 ms, which gives the
        // background interceptors over two seconds of wall time.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            started = shadowOf(host).getNextStartedActivity();
            sleep(20);
        }
        assertNotNull(type + " page not started", started);
        try {
            // Robolectric records the started intent but does not launch it, so the page class is
            // loaded from the intent's component and built with that intent.
            Class<? extends Activity> page = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(page, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private File qrPicture(String text) throws Exception {
        // A 300 by 300 module matrix, copied pixel by pixel into an RGB image.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules become black and the rest white, the usual dark-on-light QR.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file name is the encoded text, which is unique per page type in the album test.
        File file = tmp.newFile(text + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private MaiaResult awaitResult() {
        return (MaiaResult) await(recorder.results);
    }

    private Bitmap awaitBitmap() {
        return (Bitmap) await(recorder.results);
    }

    private Integer awaitFailCode() {
        return (Integer) await(recorder.results);
    }

    /** Runs the main looper, a frame at a time, until a background job has posted its answer. */
    private Object await(List<Object> answers) {
        // Gives up after 10 seconds and fails with "no answer".
        long end = System.currentTimeMillis() + 10_000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            sleep(10);
        }
        assertTrue("no answer", !answers.isEmpty());
        // remove(0) takes the oldest answer, so consecutive awaits consume results in the order
        // they arrived.
        return answers.remove(0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Implements both the scan callback and the bitmap callback. The overloads with and without a
     * Context record the same way.
     */
    private static class Recorder implements ScanCodeService.Callback, ScanCodeService.BuildBitmapCallback {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess(Context context, MaiaResult result) {
            results.add(result);
        }

        @Override
        public void onSuccess(MaiaResult result) {
            results.add(result);
        }

        @Override
        public void onFail(Context context, int errorCode, String errorMsg) {
            results.add(errorCode);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            results.add(errorCode);
        }

        /**
         * A cancel records nothing, so a test waiting on a cancelled scan would time out.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            results.add(bitmap);
        }
    }
}
