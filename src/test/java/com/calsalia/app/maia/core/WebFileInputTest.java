/*
 * Drives the file chooser of CommonWebviewActivity the way a page's file input would. openPage
 * builds the activity with a URL and a title flag, then takes the WebChromeClient it installed.
 * chooseFile opens the chooser, picks one of its two dialog items and runs the main looper. Each
 * answer the activity sends back to the page is appended to answers, so a test can check that
 * exactly one arrived and what it held.
 */
package com.calsalia.app.maia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.ui.activity.CommonWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's file input in the SDK's web screen: the camera or gallery choice, the permission check,
 * the capture into the app's FileProvider, and the answer to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebFileInputTest {

    private CommonWebviewActivity page;
    private WebChromeClient chromeClient;
    /**
     * Each entry is one array passed to the chooser callback; a null entry means the page was
     * answered with no file.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void openPage() {
        Application app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false);
        Intent intent = new Intent(app, CommonWebviewActivity.class)
                .putExtra("page_param_url", "https://h5.example/form")
                .putExtra("page_param_show_title", true);
        // setup() runs the activity through create, start and resume, so the WebView has loaded
        // the URL and has its chrome client.
        page = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        WebView webView = page.getWebView();
        assertEquals("https://h5.example/form", shadowOf(webView).getLastLoadedUrl());
        chromeClient = shadowOf(webView).getWebChromeClient();
    }

    private void chooseFile(int option) {
        // The callback appends to answers; the chooser parameters are null, so the choice comes
        // only from the dialog.
        chromeClient.onShowFileChooser(page.getWebView(), answers::add, null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, dialog.getItems().length);
        dialog.clickOnItem(option);
        // Runs what the click posted to the main thread, such as the permission check or starting
        // the capture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraCaptureAnswersThePageWithTheProviderUri() {
        // Granting both permissions first lets the camera choice go straight to the capture intent
        // without a request.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFile(0);

        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("longfor.xiaotian.jpushactivity.provider", output.getAuthority());

        // The result carries no data; the page must still get the output URI the capture was told
        // to write to.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertEquals(output, answers.get(0)[0]);
    }

    @Test
    public void deniedPermissionAnswersNull() {
        // Item 1 is chosen with no permission granted, so the activity asks for permissions first.
        chooseFile(1);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertNotNull(request);
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is denied.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // no gallery opens
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result and checks that none of them is a gallery
        // pick.
        while ((started = shadowOf(page).getNextStartedActivityForResult()) != null) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction());
        }
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
