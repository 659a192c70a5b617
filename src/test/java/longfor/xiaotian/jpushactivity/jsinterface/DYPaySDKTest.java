/*
 * Drives a pay call from the page bridge through the whole cash-register flow under Robolectric,
 * with a local MockWebServer standing in for the payment backend. It builds a signed passInfo and
 * calls the "android" JS interface's DYPaySDK from a worker thread. It then walks each started
 * activity in turn: the order page, the pay click, the result page, back, and finally the notify
 * page. The shared HttpLauncher host is redirected for the test and put back to null afterwards.
 */
package longfor.xiaotian.jpushactivity.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calreno.cashregistersdk.R;
import com.calreno.cashregistersdk.activity.OrderPayActivity;
import com.calreno.cashregistersdk.activity.PaysultActivity;
import com.calreno.cashregistersdk.app.SdkApplication;
import com.calreno.cashregistersdk.http.HttpLauncher;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import longfor.xiaotian.jpushactivity.common.App;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The page's window.android.DYPaySDK(passInfo, notify): cash register with the app's WeChat app id, paid order,
 * then the notify page.
 */
@RunWith(RobolectricTestRunner.class)
public class DYPaySDKTest {

    @Test
    public void pagePaysAndNotifyPageOpens() throws Exception {
        // The signed string joins the fields in a fixed order and ends with the key. Its MD5
        // digest, as lowercase hex, becomes the sign in passInfo.
        String fields = "jsAppId=gh_1&merchanId=M001&orderId=O7&transAmt=500&key=YOUR_SIGN_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
        // %032x keeps the 32 hex digits even when the digest starts with zero bytes, which
        // BigInteger would otherwise drop. The JSON repeats the same merchanId, orderId, transAmt
        // and jsAppId that were signed.
        String passInfo = "{\"merchanId\":\"M001\",\"orderId\":\"O7\",\"transAmt\":\"500\",\"sign\":\""
                + String.format("%032x", new BigInteger(1, md5)) + "\",\"payInfo\":{\"wx_jsapp\":{\"jsAppId\":\"gh_1\"}}}";
        MockWebServer server = new MockWebServer();
        // One queued success reply with rspCode 000000 and transState S, so the pay request gets a
        // paid answer.
        server.enqueue(new MockResponse().setBody("{\"rspCode\":\"000000\",\"rspMessage\":\"ok\",\"transState\":\"S\"}"));
        server.start();
        // Sends every HttpLauncher request to the mock server; the finally block undoes this so
        // later tests do not hit a closed server.
        HttpLauncher.getInstance().setHost(server.url("/").toString());
        try {
            ((App) RuntimeEnvironment.getApplication()).delayedInit();
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            HomeJSInterface android = (HomeJSInterface) BundleHandlerContainer.getInstance().getGlobalJsInterfaces().get("android");
            // The bridge method runs on its own thread, off the main looper, as a page call would;
            // join waits until it returns.
            Thread bridge = new Thread(() -> android.DYPaySDK(passInfo, "https://h5.example/notify"));
            bridge.start();
            bridge.join();

            assertEquals("YOUR_WEIXIN_APP_ID", SdkApplication.APP_ID); // the manifest's MAIA_WEIXIN_ID
            Intent toOrder = shadowOf(home).getNextStartedActivity();
            OrderPayActivity order = Robolectric.buildActivity(OrderPayActivity.class, toOrder).setup().get();
            // A transAmt of 500 is shown as 5.00, so the amount is read in hundredths.
            assertEquals("5.00", ((TextView) order.findViewById(R.id.tv_amount)).getText().toString());
            // The 1.3 s wait makes the click below count instead of being dropped as a repeat tap.
            Thread.sleep(1300); // CommonUtil.isFastClick
            order.findViewById(R.id.btn_pay).performClick();
            PaysultActivity result = Robolectric.buildActivity(PaysultActivity.class,
                    shadowOf(order).getNextStartedActivity()).setup().get();
            // Leaving the result page is the step after which the notify page is expected.
            result.onBackPressed();
            // Blocks until the pay request has reached the mock server.
            server.takeRequest();

            Intent notify = null;
            // Polls up to 500 times at 10 ms, about 5 s. Each round runs pending main-looper work
            // and skips any started intent without a url extra.
            for (int i = 0; i < 500 && notify == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(result).getNextStartedActivity();
                if (next != null && next.hasExtra("url")) {
                    notify = next;
                }
                Thread.sleep(10);
            }
            assertNotNull(notify);
            assertEquals("https://h5.example/notify", notify.getStringExtra("url"));
        } finally {
            HttpLauncher.getInstance().setHost(null);
            server.shutdown();
        }
    }
}
