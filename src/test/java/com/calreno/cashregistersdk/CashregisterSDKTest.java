/*
 * Drives the cash-register payment SDK end to end under Robolectric. Each test signs an order JSON
 * over its fields, hands it to CashregisterSDK and builds the activities the SDK starts from their
 * recorded intents. A MockWebServer answers the SDK's HTTP calls. Before every test, setUp points
 * the HttpLauncher singleton at that server and initialises the SDK singleton; tearDown clears the
 * host. Listener callbacks pile up in one list, so checks read it in call order. The helpers
 * chain: pay opens the channel screen, picks a row and returns the result-screen intent, which
 * later steps build after queuing server answers.
 */
package com.calreno.cashregistersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calreno.cashregistersdk.activity.OrderPayActivity;
import com.calreno.cashregistersdk.activity.PaysultActivity;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.constant.ENVIR;
import com.calreno.cashregistersdk.http.HttpLauncher;
import com.calreno.cashregistersdk.listener.PayListener;
import com.unionpay.UPPayStandInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The payment SDK entered as a host app calls it: sign check, channel screen, order query, UnionPay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashregisterSDKTest {

    // the sign a merchant server sends: sorted non-empty fields and the key, MD5 in hex
    private static final String SIGNED_FIELDS = "charset=UTF-8&jsAppId=gh_1&jsAppUrl=pages/pay?o=1&merc_id=M001"
            + "&merc_ord_no=N1&merc_req_no=R1&merchanId=M001&open_id=OP1&orderId=O20240101&payType=01"
            + "&req_typ=01&signType=MD5&transAmt=1234&usr_ip=127.0.0.1&version=1.0&key=YOUR_SIGN_KEY";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server. Answers are
     * served first in first out, and the tests rely on that order when one screen makes two calls.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Every callback, success or failure, lands here in arrival order. Tests read results.get(i)
     * for the i-th answer, and awaitResults checks the exact count.
     */
    private final List<EventMessage> results = new ArrayList<>();
    /**
     * Both methods record the message, so tests judge the outcome only by getCode and the JSON
     * message, not by which method fired.
     */
    private final PayListener listener = new PayListener() {
        @Override
        public void onSuccess(EventMessage eventMessage) {
            results.add(eventMessage);
        }

        @Override
        public void onFailed(EventMessage eventMessage) {
            results.add(eventMessage);
        }
    };
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The launcher is a singleton that every SDK screen uses, so it must point at this test's
        // server before any request is made.
        HttpLauncher.getInstance().setHost(server.url("/").toString());
        // The host has to be a real, set-up activity: the SDK starts its screens from it, and
        // shadowOf(host) is where the tests find those starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CashregisterSDK sdk = CashregisterSDK.getInstance();
        sdk.init(host, "wx_app_id");
        sdk.setEnvironment(ENVIR.PRO);
        sdk.setBgColor(Color.parseColor("#00574B"));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared because the singleton outlives the test and the server it points at is about to
        // shut down.
        HttpLauncher.getInstance().setHost(null);
        server.shutdown();
    }

    private static String passInfo(String sign) {
        // Every field here must match SIGNED_FIELDS, since the sign is computed over that string.
        // payInfo carries only wx_jsapp and unpay entries, which matches the two channel rows the
        // first test expects to be visible.
        return "{\"version\":\"1.0\",\"signType\":\"MD5\",\"merchanId\":\"M001\",\"orderId\":\"O20240101\","
                + "\"transAmt\":\"1234\",\"charset\":\"UTF-8\",\"payType\":\"01\",\"sign\":\"" + sign + "\","
                + "\"payInfo\":{\"wx_jsapp\":{\"jsAppId\":\"gh_1\",\"jsAppUrl\":\"pages/pay?o=1\"},"
                + "\"unpay\":{\"merc_ord_no\":\"N1\",\"usr_ip\":\"127.0.0.1\",\"open_id\":\"OP1\",\"merc_id\":\"M001\","
                + "\"req_typ\":\"01\",\"merc_req_no\":\"R1\"}}}";
    }

    private static String signedPassInfo() throws Exception {
        // BigInteger with signum 1 reads the 16 digest bytes as unsigned. %032x pads leading zeros
        // back, so a digest starting with byte 0x0A prints as "0a…" rather than "a…" and the hex
        // is always 32 characters long. It is then upper-cased.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(SIGNED_FIELDS.getBytes(StandardCharsets.UTF_8));
        return passInfo(String.format("%032x", new BigInteger(1, md5)).toUpperCase());
    }

    private OrderPayActivity openChannelScreen() throws Exception {
        // The SDK only records a start on the host, so the test takes that intent and builds the
        // channel screen itself.
        CashregisterSDK.getInstance().checkOrderInfoAndPay(signedPassInfo(), listener);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
    }

    /** Picks a channel row and presses pay; returns the intent of the started result screen. */
    private Intent pay(int channelRow) throws Exception {
        OrderPayActivity order = openChannelScreen();
        // The row click selects the channel; the pay button is pressed separately after the pause.
        order.findViewById(channelRow).performClick();
        Thread.sleep(1300); // CommonUtil.isFastClick ignores a second press within 1.2 s
        order.findViewById(R.id.btn_pay).performClick();
        // The result screen is only recorded, not run. Callers build it from this intent, so they
        // can queue server answers before it starts.
        Intent intent = shadowOf(order).getNextStartedActivity();
        assertEquals(PaysultActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void awaitResults(int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. Each round drains the main looper so that
        // callbacks posted back from the network thread reach the listener.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count is checked exactly, so an extra callback fails here as well as a missing or
        // slow one.
        assertEquals(count, results.size());
    }

    @Test
    public void signedPassInfoOpensChannelScreenWithAmountAndChannels() throws Exception {
        OrderPayActivity order = openChannelScreen();
        // transAmt 1234 is shown as 12.34, so the amount is read in hundredths. The pay button
        // repeats the amount after the selected channel's label.
        assertEquals("12.34", ((TextView) order.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("订单号：O20240101", ((TextView) order.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_weixinpay).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.rl_ali_pay).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_yunshanfu).getVisibility());
        assertEquals("微信支付¥12.34", ((Button) order.findViewById(R.id.btn_pay)).getText().toString());
    }

    @Test
    public void backWithoutAListenerClosesTheChannelScreen() throws Exception {
        // Even with a null listener the SDK opens the channel screen, and back must simply finish
        // it.
        CashregisterSDK.getInstance().checkOrderInfoAndPay(signedPassInfo(), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        OrderPayActivity order = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        order.onBackPressed();
        assertTrue(order.isFinishing());
    }

    @Test
    public void badSignIsRefusedFromTheBridgeThread() throws Exception {
        // The call comes from a plain worker thread, and the refusal must still reach the UI. The
        // 32 hex digits are not the MD5 of the fields, so the sign check fails.
        Thread bridge = new Thread(() -> CashregisterSDK.getInstance()
                .checkOrderInfoAndPay(passInfo("0123456789abcdef0123456789abcdef"), listener));
        bridge.start();
        bridge.join();
        // The toast is posted to the main looper, so it only exists after idling. No channel
        // screen may have been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("验签失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderQueryReachesListener() throws Exception {
        Intent wechat = pay(R.id.rl_weixinpay);
        // The rl_weixinpay row marks its result intent with wx_check; a result screen built from
        // that intent queries the order when back is pressed.
        assertTrue(wechat.getBooleanExtra("wx_check", false));
        String[] answers = {
                "{\"rspCode\":\"000000\",\"rspMessage\":\"ok\",\"transState\":\"S\"}",
                "{\"rspCode\":\"000000\",\"rspMessage\":\"ok\",\"transState\":\"F\"}",
                "{\"rspCode\":\"000000\",\"rspMessage\":\"ok\",\"transState\":\"P\"}",
                "{\"rspCode\":\"100001\",\"rspMessage\":\"订单不存在\"}",
                null};
        // Expected mapping, traced from the answers: transState S gives code 1, F gives 2 and P
        // gives 3. A non-000000 rspCode gives 2 with rspMessage after "fail,", and an HTTP 500
        // gives 3 with a plain "fail".
        int[] codes = {1, 2, 3, 2, 3};
        String[] messages = {"success,交易成功", "fail,交易失败", "fail,交易执行中", "fail,订单不存在", "fail"};
        for (int i = 0; i < answers.length; i++) {
            server.enqueue(answers[i] == null ? new MockResponse().setResponseCode(500)
                    : new MockResponse().setBody(answers[i]));
            // A new result screen for each answer, all from the same intent, so each back press
            // makes exactly one query against the one queued answer.
            PaysultActivity result = Robolectric.buildActivity(PaysultActivity.class, wechat).setup().get();
            result.onBackPressed();
            // takeRequest blocks until the query arrives, which also shows that back is what sends
            // it.
            RecordedRequest query = server.takeRequest();
            assertEquals("/mrpos/wt/qryOrder.doqp", query.getPath());
            JSONObject body = new JSONObject(query.getBody().readUtf8());
            assertEquals("O20240101", body.getString("orderId"));
            assertEquals("M001", body.getString("merchantId"));
            // requestId must be a run of 15 to 19 digits; the message argument shows the actual
            // value on failure.
            assertTrue(body.getString("requestId"), body.getString("requestId").matches("\\d{15,19}"));
            // Results accumulate across rounds, so round i waits for i+1 entries and reads index
            // i.
            awaitResults(i + 1);
            assertEquals(codes[i], results.get(i).getCode());
            assertEquals(messages[i], new JSONObject(results.get(i).getJsonMsg()).getString("result"));
        }
    }

    @Test
    public void unionPayAnswersCancel() throws Exception {
        Intent unionPay = pay(R.id.rl_yunshanfu);
        // Queued before the screen is built, because the screen places the order as it is created.
        // The tn in this answer is what it passes on to the payment activity.
        server.enqueue(new MockResponse().setBody("{\"return_code\":\"000000\",\"tn\":\"TN42\"}"));
        PaysultActivity result = Robolectric.buildActivity(PaysultActivity.class, unionPay).setup().get();
        RecordedRequest order = server.takeRequest();
        assertEquals("/mrpos/offLineDirectPayC2B.doqp", order.getPath());
        // merc_ord_no is taken from the unpay block of payInfo.
        assertEquals("N1", new JSONObject(order.getBody().readUtf8()).getString("merc_ord_no"));

        Intent started = startedPayment(result);
        assertEquals("TN42", started.getStringExtra("tn"));
        UPPayStandInActivity pay = Robolectric.buildActivity(UPPayStandInActivity.class, started).setup().get();
        // Robolectric does not deliver activity results by itself, so the UPPayStandInActivity
        // result code and intent are fed back into the result screen by hand. The screen reports
        // that result as code 3 with a cancel message.
        shadowOf(result).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(1, results.size());
        assertEquals(3, results.get(0).getCode());
        assertEquals("{\"result\":\"cancel\"}", results.get(0).getJsonMsg());
    }

    @Test
    public void unionPayAfterAFailedOrderAsksForANewOne() throws Exception {
        Intent unionPay = pay(R.id.rl_yunshanfu);
        // A 500 answer makes the order fail. The screen shows a toast and gets no transaction
        // number.
        server.enqueue(new MockResponse().setResponseCode(500));
        PaysultActivity result = Robolectric.buildActivity(PaysultActivity.class, unionPay).setup().get();
        server.takeRequest();
        // Polls for up to about 5 s, draining the main looper, until the toast appears.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("统一下单失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // pay again: the order is still unpaid, and a new order brings the transaction number
        server.enqueue(new MockResponse().setBody("{\"rspCode\":\"000000\",\"rspMessage\":\"ok\",\"transState\":\"P\"}"));
        // The order of these two answers matters: the query is answered first (P, still unpaid),
        // then the new order, which brings TN43.
        server.enqueue(new MockResponse().setBody("{\"return_code\":\"000000\",\"tn\":\"TN43\"}"));
        Thread.sleep(1300); // past CommonUtil.isFastClick
        // Pressing the result screen's own pay button makes the query and then the order,
        // consuming both answers in that order.
        result.findViewById(R.id.btn_pay).performClick();
        Intent started = startedPayment(result);
        assertEquals("TN43", started.getStringExtra("tn"));
    }

    /** The payment stand-in's start; the list also holds the result screen's own start. */
    private static Intent startedPayment(PaysultActivity result) throws InterruptedException {
        Intent started = null;
        // Up to 500 rounds of 10 ms. Each round takes the next recorded start-for-result and keeps
        // only one aimed at UPPayStandInActivity; null is returned if none arrives in about 5 s.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(result).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(UPPayStandInActivity.class.getName())) {
                started = next.intent;
            }
            Thread.sleep(10);
        }
        return started;
    }
}
