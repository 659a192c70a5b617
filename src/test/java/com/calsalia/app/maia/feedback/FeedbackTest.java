/*
 * Drives the feedback service under Robolectric and checks each showPage call by waiting for the
 * activity it starts and reading what that page's web view loaded. The container is initialised
 * first, then the service is looked up through the route provider and given the application. An
 * empty user code must start nothing and show the error toast. A user code alone, or with a guide
 * address, loads the feedback address. The page opened with a guide shows the title's right
 * button, and clicking it opens a second page on the guide address with that button hidden.
 */
package com.calsalia.app.maia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.feedback.ui.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: the service opens the feedback page on the user's feedback address (an empty user code
 * toasts), and its guide button opens the guide in the same page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {

    /** ARouter's interceptors run on its own threads before the page starts. */
    private FeedbackActivity open(Application app) throws InterruptedException {
        // Polls up to 100 times at 20 ms each, about two seconds, draining the main looper each
        // round so that a start posted from the routing threads is recorded; if nothing starts,
        // intent stays null and the class-name check below cannot pass.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is passed to a real activity through setup, so the page's
        // create-to-resume steps run with that intent's extras.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackPageWithGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The container is initialised before the service lookup and before service.init, the
        // order the rest of the test relies on.
        Maia.getInstance().init(app, false);
        FeedbackService service = RouteProvider.getInstance().getService(FeedbackService.class);
        service.init(app);

        // Empty code case: after a short wait and a drained looper, no activity may have been
        // started, and the latest toast must carry the feedback error string.
        service.showPage("");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.maia_feedback_error), ShadowToast.getTextOfLatestToast());

        // the sysId is the manifest's meta-data
        String url = "https://feedback.example/readydesk-restServer/appInterfaceServlet?sysId=YOUR_MAIA_FEEDBACK_SYSID&usercode=u001";
        // User code only: the page must open on the feedback address built from the system id and
        // usercode=u001.
        service.showPage("u001");
        WebView plain = open(app).findViewById(com.calsalia.app.maia.core.R.id.webview);
        assertEquals(url, shadowOf(plain).getLastLoadedUrl());

        // With a guide address the first page still loads the feedback address; the guide is
        // reached only through the title button.
        service.showPage("u001", "https://guide.example/help");
        FeedbackActivity page = open(app);
        WebView webView = page.findViewById(com.calsalia.app.maia.core.R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        TextView guide = page.findViewById(R.id.tv_title_right_btn);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The click starts another feedback page, which open picks up by polling in the same way.
        guide.performClick();
        FeedbackActivity guidePage = open(app);
        WebView guideView = guidePage.findViewById(com.calsalia.app.maia.core.R.id.webview);
        assertEquals("https://guide.example/help", shadowOf(guideView).getLastLoadedUrl());
        // On the page opened at the guide the button is hidden again, so the guide cannot be
        // opened from itself.
        assertEquals(View.GONE, guidePage.<TextView>findViewById(R.id.tv_title_right_btn).getVisibility());
    }
}
