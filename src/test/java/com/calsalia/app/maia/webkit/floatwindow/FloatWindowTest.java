/*
 * Robolectric tests of the float-window flow. openPageFloatWindow starts a page in a float task
 * activity, bridge calls on the "floatWindow" host collect it into JsBridgeStackManager's map and
 * preferences, and the float ball's popup list opens it again. The manager's route pool and map
 * are static, so setUp empties them by reflection before each test and tearDown removes the ball.
 * openFloatPage, nextStartedActivity and fragmentOf turn a started intent into a built activity
 * and reach its JsBridgeFragment. call pushes a bridge URL through the page's client and then
 * idles the main looper.
 */
package com.calsalia.app.maia.webkit.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.SharePreferenceUtils;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.webkit.BridgeCall;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity01;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity02;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A page opened in a float-window task, collected through the page's "floatWindow" bridge host,
 * kept in preferences, and opened again from the float ball's page list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatWindowTest {

    private Application app;
    private JsBridgeService service;
    /**
     * The page most tests open and collect, with id fw-1 and title Orders.
     */
    private final WebFloatBean bean = new WebFloatBean();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the page pool and the collection are static: start from a fresh process's state
        resetStatics();
        WebKitConfig config = WebKitConfig.create();
        config.enableX5 = false;
        Maia.getInstance().init(app, false).enableWebKit(config);
        service = RouteProvider.getInstance().getService(JsBridgeService.class);
        service.whiteList(false);
        bean.setFloatWindowId("fw-1");
        bean.setTitle("Orders");
        bean.setUrl("https://page.example/orders.html");
    }

    @After
    public void tearDown() {
        // Drops the collection and the ball, as clearFloatWindowBallDropsTheCollectionAndTheBall
        // checks, so the next test starts with no ball on screen.
        service.clearFloatWindowBall();
    }

    @Test
    public void addFloatWindowCollectsTheCurrentPageAndKeepsIt() throws Exception {
        JsBridgeFragment page = openFloatPage();

        call(page, "longfor://floatWindow/addFloatWindow?callback=cb");
        assertTrue(lastJs(page), lastJs(page).contains("\"status\":\"0\""));
        assertTrue(JsBridgeStackManager.get().getCurrentStackMap().containsKey("fw-1"));
        assertNotNull("the ball is shown", ball());
        // Collecting the same page a second time must be refused with status 1001.
        call(page, "longfor://floatWindow/addFloatWindow?callback=cb");
        assertTrue(lastJs(page), lastJs(page).contains("\"status\":\"1001\""));

        // a new process reads the collection back from preferences
        resetStatics();
        // After the reset the map is empty, so this reload can only have found fw-1 in
        // preferences.
        JsBridgeStackManager.get().iniPageStack(app, 3);
        WebFloatBean kept = JsBridgeStackManager.get().getCurrentStackMap().get("fw-1");
        assertEquals("Orders", kept.getTitle());
        // The kept route is the one for JsBridgeActivity01, the task openFloatPage used.
        assertEquals("/maia_jsbridge/page/jsbridge01", kept.getStackName());
    }

    @Test
    public void thePageOpensFromTheBallsList() {
        JsBridgeFragment page = openFloatPage();
        call(page, "longfor://floatWindow/addFloatWindow?callback=cb");
        // the host opens a page picked in the list in its float task again
        final List<WebFloatBean> opened = new ArrayList<>();
        // The callback gets the picked bean and its id; the test records the bean and reopens it
        // the way a host would.
        service.setFloatWindowCallback((picked, id) -> {
            opened.add(picked);
            service.openPageFloatWindow(app, picked);
        });

        // Clicking the ball's content opens the popup list read on the next line.
        ball().findViewById(R.id.maia_webkit_floatwindow_rLContent).performClick();
        View list = FloatWindowManager.getInstance().popupWindow.getContentView();
        // The list's first child holds the rows, and row 0 is the only collected page.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.lLcontent)).getChildAt(0);
        View row = rows.getChildAt(0);
        assertEquals("Orders", ((android.widget.TextView) row.findViewById(R.id.maia_webkit_floatwindow_item_tv)).getText().toString());
        row.performClick();

        assertEquals("fw-1", opened.get(0).getFloatWindowId());
        Intent intent = nextStartedActivity();
        assertEquals(JsBridgeActivity01.class.getName(), intent.getComponent().getClassName());
        // a collected page's task is brought forward as it was, not cleared
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Picking a row also closes the popup.
        assertFalse(FloatWindowManager.getInstance().popupWindow.isShowing());
    }

    @Test
    public void clearFloatWindowBallDropsTheCollectionAndTheBall() {
        JsBridgeFragment page = openFloatPage();
        call(page, "longfor://floatWindow/addFloatWindow?callback=cb");

        service.clearFloatWindowBall();

        assertTrue(JsBridgeStackManager.get().getCurrentStackMap().isEmpty());
        // Clearing also empties the preferences entry, not just the in-memory map.
        assertEquals("", SharePreferenceUtils.getString(app, JsBridgeStackManager.KEY_FLOAT_BEAN_JSON, ""));
        assertEquals(null, ball());
    }

    @Test
    public void theBottomSheetShowsTheButtonsAndItsFloatButtonCollectsThePage() {
        // The overlay permission is reported granted for this test, which shows a sheet and
        // toggles the ball.
        ShadowSettings.setCanDrawOverlays(true);
        JsBridgeFragment page = openFloatPage();
        // custom is a JSON array with one business button: title, image and the js to run when it
        // is clicked.
        call(page, "longfor://floatWindow/config?callback=c1&custom="
                + Uri.encode("[{\"title\":\"Share\",\"image\":\"\",\"js\":\"share\"}]"));
        assertTrue(lastJs(page), lastJs(page).contains("\"status\":\"0\""));

        call(page, "longfor://floatWindow/showAction?callback=c2");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView business = sheet.findViewById(R.id.rv_business);
        RecyclerView system = sheet.findViewById(R.id.rv_system);
        // A RecyclerView adds its child rows only after measure and layout, so fixed bounds are
        // given before getChildAt(0) is read.
        business.measure(0, 0);
        business.layout(0, 0, 1000, 200);
        system.measure(0, 0);
        system.layout(0, 0, 1000, 200);
        business.getChildAt(0).findViewById(R.id.ll_item).performClick();
        // Clicking the business button must evaluate its js, "share".
        assertTrue(lastJs(page), lastJs(page).contains("share"));

        // the first system item adds the page to the float window
        call(page, "longfor://floatWindow/showAction?callback=c3");
        // Each showAction call shows a new sheet, so the sheet and its list are fetched again.
        sheet = ShadowDialog.getLatestDialog();
        system = sheet.findViewById(R.id.rv_system);
        system.measure(0, 0);
        system.layout(0, 0, 1000, 200);
        system.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertTrue(JsBridgeStackManager.get().getCurrentStackMap().containsKey("fw-1"));

        service.hideFloatWindowBall();
        assertEquals(View.GONE, ball().getVisibility());
        service.showFloatWindowBall();
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void aPageCollectedAfterARemovalKeepsItsOwnTask() {
        // The first page is collected in task 01, then a second page is opened in task 02.
        call(openFloatPage(), "longfor://floatWindow/addFloatWindow?callback=cb");
        WebFloatBean bills = new WebFloatBean();
        bills.setFloatWindowId("fw-2");
        bills.setUrl("https://page.example/bills.html");
        JsBridgeFragment second = openFloatPage(bills, JsBridgeActivity02.class);
        // the first page is closed from the ball's list: its route goes back to the pool's head
        assertEquals(JsBridgeStackManager.SUCCESS, JsBridgeStackManager.get().removePageCollection(bean));

        call(second, "longfor://floatWindow/addFloatWindow?callback=cb");

        // Even after the removal, the second page is kept under its own jsbridge02 route.
        assertEquals("/maia_jsbridge/page/jsbridge02",
                JsBridgeStackManager.get().getCurrentStackMap().get("fw-2").getStackName());
    }

    @Test
    public void floatWindowHostAnswersOnlyOnFloatPages() {
        // A plain openPage uses the ordinary JsBridgeActivity, not a float task.
        service.openPage(app, "https://page.example/plain.html");
        Intent intent = nextStartedActivity();
        JsBridgeFragment page = fragmentOf(Robolectric.buildActivity(
                com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity.class, intent).setup().get());

        call(page, "longfor://floatWindow/addFloatWindow?callback=cb");

        // On that non-float page the floatWindow host answers 1000 and collects nothing.
        assertTrue(lastJs(page), lastJs(page).contains("\"status\":\"1000\""));
        assertTrue(JsBridgeStackManager.get().getCurrentStackMap().isEmpty());
    }

    /** Opens the bean's page the way the host does, in the first float task. */
    private JsBridgeFragment openFloatPage() {
        return openFloatPage(bean, JsBridgeActivity01.class);
    }

    private JsBridgeFragment openFloatPage(WebFloatBean page, Class<? extends androidx.fragment.app.FragmentActivity> taskActivity) {
        service.openPageFloatWindow(app, page);
        Intent intent = nextStartedActivity();
        assertEquals(taskActivity.getName(), intent.getComponent().getClassName());
        // The intent must target the expected task activity and carry is_float_window set to true.
        assertTrue(intent.getBooleanExtra("is_float_window", false));
        // the system reports the float task on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, taskActivity);
        task.numRunning = 1;
        // The shadow ActivityManager reports one running task whose base activity is the float
        // task, for any code that reads running tasks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return fragmentOf(Robolectric.buildActivity(taskActivity, intent).setup().get());
    }

    private Intent nextStartedActivity() {
        Intent intent = null;
        // Polls up to 100 times at 20 ms, since the start is posted and not immediate.
        for (int i = 0; i < 100 && intent == null; i++) {
            idle(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no activity was started", intent);
        return intent;
    }

    private static JsBridgeFragment fragmentOf(androidx.fragment.app.FragmentActivity activity) {
        // Runs pending main-thread work, such as the fragment transaction, before the fragment is
        // looked up.
        idle(0);
        return (JsBridgeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View ball() {
        // The float view is looked up by a tag built from the app key, "env" and the app
        // environment; the tests treat a null result as meaning there is no ball.
        return com.lzf.easyfloat.EasyFloat.getAppFloatView(
                com.calsalia.app.maia.base.config.GlobalConfig.getAppKey() + "env" + com.calsalia.app.maia.base.config.GlobalConfig.getAppEnv());
    }

    private static String lastJs(JsBridgeFragment page) {
        return shadowOf((WebView) page.getWebView().getWebView()).getLastEvaluatedJavascript();
    }

    private static void call(JsBridgeFragment page, final String url) {
        WebView web = (WebView) page.getWebView().getWebView();
        WebResourceRequest request = BridgeCall.request(url);
        // True means the client handled the URL as a bridge call.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        idle(0);
    }

    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatics() throws Exception {
        // Reflection reaches the private static fields: the pool list is emptied in place, and the
        // map is swapped for a new empty HashMap.
        Field pool = JsBridgeStackManager.class.getDeclaredField("stackList");
        pool.setAccessible(true);
        ((List<?>) pool.get(null)).clear();
        Field map = JsBridgeStackManager.class.getDeclaredField("currentStackMap");
        map.setAccessible(true);
        map.set(null, new HashMap<String, WebFloatBean>());
    }
}
