package com.calsalia.app.maia.uicomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A network image shown through UIComponentService, the way the float window would load its icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIComponentServiceTest {

    @Test
    public void loadNetShowsTheServedImage() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        // Port 0 lets the system pick a free port, and server.url builds the request URL with it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // RouteProvider is initialised before the service is looked up.
            RouteProvider.getInstance().init(RuntimeEnvironment.getApplication(), false);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView imageView = new ImageView(activity);
            // Setting the view as content attaches it to the activity's window before the load
            // starts.
            activity.setContentView(imageView);

            RouteProvider.getInstance().getService(UIComponentService.class)
                    .maiaImageLoaderLoadNet(server.url("/icon.png").toString(), imageView, true, false, false, 0, 0);

            // Waits at most 20 s, checking every 20 ms. Each idle runs whatever the loader posted
            // to the main thread, which is where the drawable gets set.
            long end = System.currentTimeMillis() + 20000;
            while (!(imageView.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(imageView.getDrawable() instanceof BitmapDrawable);
            // takeRequest blocks until the one request is available; the loader must have asked
            // for exactly this path.
            assertEquals("/icon.png", server.takeRequest().getPath());
        } finally {
            // The server is shut down even when an assertion above fails.
            server.shutdown();
        }
    }
}
