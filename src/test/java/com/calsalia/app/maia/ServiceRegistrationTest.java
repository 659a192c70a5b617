package com.calsalia.app.maia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.biz.service.DaoService;
import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.biz.service.PayAuthService;
import com.calsalia.app.maia.base.biz.service.SignaturePadService;
import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.biz.service.DegradeServiceImpl;
import com.calsalia.app.maia.database.common.DaoServiceImpl;
import com.calsalia.app.maia.device.DeviceServiceImpl;
import com.calsalia.app.maia.standin.AudioServiceImpl;
import com.calsalia.app.maia.standin.AuthServiceImpl;
import com.calsalia.app.maia.standin.IFlyServiceImpl;
import com.calsalia.app.maia.standin.PayAuthServiceImpl;
import com.calsalia.app.maia.standin.SignaturePadServiceImpl;
import com.calsalia.app.maia.standin.VideoServiceImpl;
import com.calsalia.app.maia.standin.WechatkitServiceImpl;
import com.calsalia.app.maia.uicomponent.service.UIComponentServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // what Maia.init(app, isDebug) runs
        GlobalConfig.init(app);
        RouteProvider.getInstance().init(app, false);
        LogUtils.initialize(true);
    }

    @Test
    public void eachServiceIsFoundByItsInterface() {
        Class<?>[][] table = {
                {AudioService.class, AudioServiceImpl.class},
                {AuthService.class, AuthServiceImpl.class},
                {DaoService.class, DaoServiceImpl.class},
                {DeviceService.class, DeviceServiceImpl.class},
                {IFlyService.class, IFlyServiceImpl.class},
                {PayAuthService.class, PayAuthServiceImpl.class},
                {SignaturePadService.class, SignaturePadServiceImpl.class},
                {VideoService.class, VideoServiceImpl.class},
                {WechatkitService.class, WechatkitServiceImpl.class},
                {UIComponentService.class, UIComponentServiceImpl.class},
                {DegradeService.class, DegradeServiceImpl.class},
        };
        for (Class<?>[] row : table) {
            Object service = RouteProvider.getInstance().getService(row[0]);
            assertSame(row[0].getSimpleName(), row[1], service == null ? null : service.getClass());
        }
    }

    @Test
    public void aMissingRouteGoesToTheDegradeService() {
        Object result = ARouter.getInstance().build("/maia_none/page/none").navigation(app);

        assertEquals(null, result);
        assertTrue(ShadowLog.getLogsForTag("Maia").stream()
                .anyMatch(log -> log.msg.startsWith("onLost|/maia_none/page/none|maia_none")));
    }

    @Test
    public void deviceIdFallsBackToAStoredIdWhenTheIdServiceIsUnsupported() throws Exception {
        String first = deviceId();
        assertNotNull(first);
        assertEquals(first, deviceId());
    }

    private String deviceId() throws InterruptedException {
        String[] id = new String[1];
        RouteProvider.getInstance().getService(DeviceService.class).getDeviceId(app, new IMaiaDeviceIdListener() {
            @Override
            public void onGetDeviceId(String deviceId) {
                id[0] = deviceId;
            }

            @Override
            public void onError(int code, String msg) {
                id[0] = "error " + code;
            }
        });
        for (int i = 0; i < 100 && id[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return id[0];
    }
}
