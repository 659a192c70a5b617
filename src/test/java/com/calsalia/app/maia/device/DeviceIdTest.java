package com.calsalia.app.maia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.device.helper.SharePreferenceHelper;
import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device id: without a device identifier service the id is generated, handed to the listener on the
 * main thread and kept, so a later lookup from storage gives the same id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {

    private String fetch(DeviceService service, Application app) throws InterruptedException {
        final String[] result = new String[1];
        service.getDeviceId(app, new IMaiaDeviceIdListener() {
            @Override
            public void onGetDeviceId(String deviceId) {
                result[0] = deviceId;
            }

            @Override
            public void onError(int errorCode, String message) {
                result[0] = "error " + errorCode;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void generatedIdIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false);
        DeviceService service = RouteProvider.getInstance().getService(DeviceService.class);
        // the id an earlier test left in memory is not this app's stored one
        DeviceKits.curDeviceId = null;
        DeviceKits.uuid = "";
        String id = fetch(service, app);
        assertNotNull(id);
        assertEquals(36, id.length());

        // the generated id is written on the device-id thread; a lookup after it comes from storage
        for (int i = 0; i < 250 && !id.equals(SharePreferenceHelper.getString(app, DeviceKits.KEY_DEVICE_INFO)); i++) {
            Thread.sleep(20);
        }
        DeviceKits.curDeviceId = null;
        DeviceKits.uuid = "";
        assertEquals(id, fetch(service, app));
    }
}
