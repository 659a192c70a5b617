package com.calsalia.app.maia;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.biz.service.PayAuthService;
import com.calsalia.app.maia.base.biz.service.SignaturePadService;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.standin.AudioServiceImpl;
import com.calsalia.app.maia.standin.AuthServiceImpl;
import com.calsalia.app.maia.standin.IFlyServiceImpl;
import com.calsalia.app.maia.standin.PayAuthServiceImpl;
import com.calsalia.app.maia.standin.SignaturePadServiceImpl;
import com.calsalia.app.maia.standin.VideoServiceImpl;
import com.calsalia.app.maia.standin.WechatkitServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Services are found through ARouter's generated route tables, as the SDK looks them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceRegistrationTest {

    @Before
    public void setUp() {
        RouteProvider.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void eachServiceIsFoundByItsInterface() {
        Class<?>[][] table = {
                {AudioService.class, AudioServiceImpl.class},
                {AuthService.class, AuthServiceImpl.class},
                {IFlyService.class, IFlyServiceImpl.class},
                {PayAuthService.class, PayAuthServiceImpl.class},
                {SignaturePadService.class, SignaturePadServiceImpl.class},
                {VideoService.class, VideoServiceImpl.class},
                {WechatkitService.class, WechatkitServiceImpl.class},
        };
        for (Class<?>[] row : table) {
            Object service = RouteProvider.getInstance().getService(row[0]);
            assertSame(row[0].getSimpleName(), row[1], service == null ? null : service.getClass());
        }
    }
}
