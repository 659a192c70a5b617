/*
 * Exercises ShareService as RouteProvider hands it out: the share sheet's channel list, its copy
 * item, and direct shares to WeChat. installFakeWeChat builds a dynamic proxy for IWXAPI and
 * writes it by reflection into the instance IWXAPIManager.get() returns. Every sendReq then lands
 * in a list whose request fields the tests assert on. A single listener turns each callback into a
 * string in events, so a test can check the order and the arguments of click, start, success, fail
 * and notInstalled.
 */
package com.calsalia.app.maia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.share.ui.ShareDialog;
import com.calsalia.app.maia.share.wx.manager.IWXAPIManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share sheet and the direct shares, through ShareService as the SDK's callers reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTest {
    /**
     * Fetched again in setUp after RouteProvider is initialised; every test shares through it.
     */
    private ShareService share;
    /**
     * Holds one entry per listener callback, in call order. JUnit 4 builds a new instance for each
     * test method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback is written as its name followed by its int arguments, so start(4, 5) becomes
     * "start 4 5". fail keeps only its code.
     */
    private final OnShareListener listener = new OnShareListener() {
        public void click(int category, int platType) { events.add("click " + category + " " + platType); }
        public void start(int category, int platType) { events.add("start " + category + " " + platType); }
        public void fail(String code, String message) { events.add("fail " + code); }
        public void success() { events.add("success"); }
        public void cancel() { events.add("cancel"); }
        public void notInstalled() { events.add("notInstalled"); }
    };

    @Before
    public void setUp() {
        // The routing is initialised before the service is requested from it.
        RouteProvider.getInstance().init(RuntimeEnvironment.getApplication(), false);
        share = RouteProvider.getInstance().getService(ShareService.class);
    }

    @Test
    public void sheetShowsFourChannelsAndCopyPutsTheUrlOnTheClipboard() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ShareModel model = new ShareModel();
        model.url = "https://example.com/page";
        model.channels = Arrays.asList(1, 2, 3, 4);
        RecyclerView list = showSheet(activity, model);
        // All four requested channels are expected to appear as items.
        assertEquals(4, list.getAdapter().getItemCount());

        // Position 3 is the fourth channel, value 4. Clicking its icon is expected to copy the
        // model's url.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.share_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // For the copy item, the listener is expected to get start(4, 5) before click(4, 4).
        assertEquals(Arrays.asList("start 4 5", "click 4 4"), events);
    }

    /** Shows the share sheet for the model and lays out its list of channels. */
    private RecyclerView showSheet(FragmentActivity activity, ShareModel model) {
        share.showShare(activity, model, listener);
        // Idling commits the dialog's fragment transaction, so the lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is taken as the activity's first fragment, the only one the sheet adds here.
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview);
        // RecyclerView creates no view holders until it is measured and laid out. Without this
        // 1080 by 400 pass, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 400);
        return list;
    }

    /** The WeChat app is not on this host: the SDK handle answers as an installed client would. */
    private List<Object> installFakeWeChat() throws Exception {
        List<Object> sent = new ArrayList<>();
        // isWXAppInstalled answers true, getWXAppSupportAPI a fixed value, and sendReq stores its
        // request in sent and reports success. Any other method answers false if it returns
        // boolean, otherwise null.
        IWXAPI client = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled": return true;
                        case "getWXAppSupportAPI": return 0x28000000;
                        case "sendReq": sent.add(args[0]); return true;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // The write goes to the instance IWXAPIManager.get() returns, so shares made afterwards go
        // through the proxy. setAccessible lets the write succeed whatever access the field
        // declares.
        Field field = IWXAPIManager.class.getDeclaredField("mIWXAPI");
        field.setAccessible(true);
        field.set(IWXAPIManager.get(), client);
        return sent;
    }

    @Test
    public void weChatLinkShareSendsTitleDescriptionUrlAndScene() throws Exception {
        List<Object> sent = installFakeWeChat();

        ShareModel model = new ShareModel();
        model.category = 2;
        // With category 2, platType 1 and platScene 2, the test expects a webpage message sent to
        // the timeline scene.
        model.platType = 1;
        model.platScene = 2;
        model.title = "Title";
        model.desc = "Description";
        model.url = "https://example.com/a";
        model.thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        share.share(model, listener);

        // sent is read right after share returns, so the test expects the request to be sent
        // synchronously.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals("Title", req.message.title);
        assertEquals("Description", req.message.description);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // start is expected with arguments 1 and 2, then success once sendReq has returned true.
        assertEquals(Arrays.asList("start 1 2", "success"), events);
    }

    @Test
    public void aMiniAppFromTheSheetGoesToItsAppAndPage() throws Exception {
        List<Object> sent = installFakeWeChat();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ShareModel model = new ShareModel();
        // Category 5 is the case expected to send a mini program object built from miniId and
        // pagePath.
        model.category = 5;
        model.title = "Mini";
        model.url = "https://example.com/m";
        // The path keeps its query string; it must come back verbatim as mini.path.
        model.pagePath = "pages/index?id=7";
        model.miniId = "gh_123";
        model.thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A single channel, so its item sits at adapter position 0.
        model.channels = Arrays.asList(1);
        RecyclerView list = showSheet(activity, model);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_icon).performClick();

        WXMiniProgramObject mini = (WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject;
        assertEquals("gh_123", mini.userName);
        assertEquals("pages/index?id=7", mini.path);
    }

    @Test
    public void typedCallsReadTheirArgumentsInTheDeclaredOrderAndAudioGoesAsMusic() throws Exception {
        List<Object> sent = installFakeWeChat();
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

        // The fifth argument picks the scene: 1 here is expected to give WXSceneSession, and 2 in
        // the audio call WXSceneTimeline.
        share.shareWeb("wx-app", "https://example.com/w", thumb, "Web title", 1, 0, listener);
        share.shareAudio("wx-app", "https://example.com/a.mp3", thumb, "Song", 2, 0, listener);

        SendMessageToWX.Req web = (SendMessageToWX.Req) sent.get(0);
        assertEquals("Web title", web.message.title);
        assertEquals("https://example.com/w", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, web.scene);
        // Index 1 holds the audio request, because the proxy appends requests in call order.
        SendMessageToWX.Req audio = (SendMessageToWX.Req) sent.get(1);
        assertEquals("Song", audio.message.title);
        assertEquals("https://example.com/a.mp3", ((WXMusicObject) audio.message.mediaObject).musicUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, audio.scene);
    }

    @Test
    public void weComIsNotInstalledAndAPlatformWithoutApiStillAnswers() {
        // isInstallApp(2, ...) is expected to return false and to fire notInstalled first.
        assertFalse(share.isInstallApp(2, listener));
        ShareModel model = new ShareModel();
        // platType 4 with no category set: start is expected with 4 and 0, then fail with code
        // 2000 rather than an exception.
        model.platType = 4;
        model.title = "t";
        share.share(model, listener);
        assertEquals(Arrays.asList("notInstalled", "start 4 0", "fail 2000"), events);
    }
}
