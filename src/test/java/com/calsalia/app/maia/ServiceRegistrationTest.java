/*
 * Checks Maia's routing through ARouter's generated route tables. Each service interface must
 * resolve to its expected implementation class, and an unknown path must reach the degrade
 * service, which only logs it. A page path must start FeedbackActivity with its parameter injected
 * into the page. Every test starts from Maia initialised on the test application. The page test
 * polls, because navigation finishes on another thread before the start reaches the main thread.
 */
package com.calsalia.app.maia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.apm.service.APMServiceImpl;
import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.biz.service.DaoService;
import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.biz.service.FaceLivingService;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.base.biz.service.PayAuthService;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.biz.service.SignaturePadService;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.biz.service.DegradeServiceImpl;
import com.calsalia.app.maia.database.common.DaoServiceImpl;
import com.calsalia.app.maia.device.DeviceServiceImpl;
import com.calsalia.app.maia.download.DownloadServiceImpl;
import com.calsalia.app.maia.feedback.biz.service.FeedbackServiceImpl;
import com.calsalia.app.maia.feedback.ui.activity.FeedbackActivity;
import com.calsalia.app.maia.image.service.ImageServiceImpl;
import com.calsalia.app.maia.network.biz.service.HttpServiceImpl;
import com.calsalia.app.maia.nfc.service.NFCServiceImpl;
import com.calsalia.app.maia.scancode.service.ScanCodeServiceImpl;
import com.calsalia.app.maia.share.ShareServiceImpl;
import com.calsalia.app.maia.standin.AudioServiceImpl;
import com.calsalia.app.maia.standin.AuthServiceImpl;
import com.calsalia.app.maia.standin.FaceLivingServiceImpl;
import com.calsalia.app.maia.standin.IFlyServiceImpl;
import com.calsalia.app.maia.standin.PayAuthServiceImpl;
import com.calsalia.app.maia.standin.SignaturePadServiceImpl;
import com.calsalia.app.maia.standin.VideoServiceImpl;
import com.calsalia.app.maia.standin.WechatkitServiceImpl;
import com.calsalia.app.maia.stats.biz.service.StatisticsServiceImpl;
import com.calsalia.app.maia.uicomponent.service.UIComponentServiceImpl;
import com.calsalia.app.maia.watermark.service.WaterMarkServiceImpl;
import com.calsalia.app.maia.webkit.service.JsBridgeServiceImpl;
import com.calsalia.app.maia.webkit.service.PathServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Services are found through ARouter's generated route tables, as the SDK looks them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceRegistrationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from Maia initialised on the test application; the lookups and
        // navigations below go through it.
        Maia.getInstance().init(app, false);
    }

    @Test
    public void eachServiceIsFoundByItsInterface() {
        // Rows pair an interface with the class expected to serve it; several expected classes
        // come from the standin package.
        Class<?>[][] table = {
                {AudioService.class, AudioServiceImpl.class},
                {AuthService.class, AuthServiceImpl.class},
                {DaoService.class, DaoServiceImpl.class},
                {DeviceService.class, DeviceServiceImpl.class},
                {FeedbackService.class, FeedbackServiceImpl.class},
                {DownloadService.class, DownloadServiceImpl.class},
                {FaceLivingService.class, FaceLivingServiceImpl.class},
                {HttpService.class, HttpServiceImpl.class},
                {ImageService.class, ImageServiceImpl.class},
                {JsBridgeService.class, JsBridgeServiceImpl.class},
                {APMService.class, APMServiceImpl.class},
                {StatisticsService.class, StatisticsServiceImpl.class},
                {ScanCodeService.class, ScanCodeServiceImpl.class},
                {ShareService.class, ShareServiceImpl.class},
                {NFCService.class, NFCServiceImpl.class},
                {IFlyService.class, IFlyServiceImpl.class},
                {PathService.class, PathServiceImpl.class},
                {PayAuthService.class, PayAuthServiceImpl.class},
                {SignaturePadService.class, SignaturePadServiceImpl.class},
                {VideoService.class, VideoServiceImpl.class},
                {WaterMarkService.class, WaterMarkServiceImpl.class},
                {WechatkitService.class, WechatkitServiceImpl.class},
                {UIComponentService.class, UIComponentServiceImpl.class},
                {DegradeService.class, DegradeServiceImpl.class},
        };
        for (Class<?>[] row : table) {
            // Looked up by interface, not by route path.
            Object service = RouteProvider.getInstance().getService(row[0]);
            // assertSame on classes turns a missing service into a null-versus-class failure, with
            // the interface's simple name as the message.
            assertSame(row[0].getSimpleName(), row[1], service == null ? null : service.getClass());
        }
    }

    @Test
    public void aMissingRouteGoesToTheDegradeService() {
        LogUtils.initialize(true); // the degrade service only logs the lost route
        // The group is the path's first segment, maia_none, which no route table holds.
        Object result = ARouter.getInstance().build("/maia_none/page/none").navigation(app);

        // null because no route matched and the degrade service handled the loss.
        assertEquals(null, result);
        // The logged line begins with onLost, then the path, then the group, separated by bars.
        assertTrue(ShadowLog.getLogsForTag("Maia").stream()
                .anyMatch(log -> log.msg.startsWith("onLost|/maia_none/page/none|maia_none")));
    }

    @Test
    public void aPagePathOpensFeedbackActivityWithItsParameters() {
        Bundle bundle = new Bundle();
        // page_param_url is the extra the page reads; it ends up as the URL its WebView loads.
        bundle.putString("page_param_url", "https://feedback.example/page");
        ARouter.getInstance().build(BaseConstant.PagePath.PAGE_FEEDBACK).with(bundle).navigation(app);

        // the interceptor chain runs on ARouter's pool, then the start is posted to the main thread
        Intent intent = null;
        // Up to 100 rounds of a 20 ms sleep plus a looper drain, about 2 s, until the start
        // appears.
        for (int i = 0; i < 100 && intent == null; i++) {
            idleMainLooperAfter(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Autowired fields are filled through ARouter's own autowired service
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        WebView webView = page.findViewById(com.calsalia.app.maia.core.R.id.webview);
        // The shadow records the last URL passed to loadUrl, showing the parameter passed through
        // both routing and injection.
        assertEquals("https://feedback.example/page", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Sleeps so work on other threads can post back, then drains the main looper. An interrupt
     * becomes an AssertionError, so callers need not declare it.
     */
    private static void idleMainLooperAfter(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
