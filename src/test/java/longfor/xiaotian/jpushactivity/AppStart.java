/*
 * Drives one launch of the app end to end under Robolectric and records what it shows instead of
 * asserting on it. start walks the screens in order, and each screen goes through show. show first
 * pumps the main looper so background image loads can land, then numbers the screen, writes the
 * visible texts found by print into screens.txt and, when the root view has a size, saves a PNG of
 * it. The fields dir, out and screen are shared by start and show, so out must be opened in start
 * before any show call.
 */
package longfor.xiaotian.jpushactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import longfor.xiaotian.jpushactivity.activities.SplashActivity;

/**
 * The start command (README "Start"), not a test of a job: runs the app under Robolectric from its
 * manifest, the way a launcher starts it: App, then SplashActivity through the privacy dialog
 * (agree), the permission request (granted), the guide pages, the countdown, to the home web page.
 * It prints what each screen shows to target/app-start/screens.txt and saves a screenshot of each
 * screen beside it. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The path is relative to the working directory of the test run, and it is created in start
     * before the report stream is opened.
     */
    private final File dir = new File("target/app-start");
    private PrintStream out;
    /**
     * Counts up from zero, so the first screen is numbered 1, its picture is screen1.png, and no
     * two screenshots share a file name.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Autoflush is on, so each println reaches the file at once and a run that fails midway
        // still leaves the earlier screens on disk.
        out = new PrintStream(new FileOutputStream(new File(dir, "screens.txt")), true, "UTF-8");
        Application app = RuntimeEnvironment.getApplication();
        out.println("Application: " + app.getClass().getName() + " (" + app.getString(R.string.app_name) + ")");

        // setup runs create, start and resume with the launcher's intent; once the looper is idle,
        // the latest dialog is taken to be the privacy dialog.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)).setup().get();
        idle();
        // If no dialog was shown this is null and the next call throws, ending the run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("Launcher: " + splash.getClass().getSimpleName() + " with the privacy dialog", dialog.getWindow().getDecorView());
        // Records the agree button's label before clicking it.
        out.println("  [agree] " + text(dialog, R.id.button2));
        dialog.findViewById(R.id.button2).performClick();
        idle();

        // This is null when the splash requested nothing, and then the whole permission step is
        // skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            out.println("Permission request: " + String.join(", ", request.requestedPermissions) + " -> granted");
            // The shadow's grant is applied first so later permission checks agree with the
            // result, and then the result is delivered by hand with every entry set to granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            idle();
        }

        ViewPager pager = splash.findViewById(R.id.pager);
        // When the pager is not visible, the guide step is skipped and the flow goes straight to
        // the countdown.
        if (pager.getVisibility() == View.VISIBLE) {
            int count = pager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                // With smooth scrolling off the pager jumps straight to page i, so the screenshot
                // shows that page rather than a scroll in progress.
                pager.setCurrentItem(i, false);
                idle();
                show("Guide page " + (i + 1) + "/" + count, splash.getWindow().getDecorView());
            }
            out.println("  [tap the last guide page]");
            // After the loop the current page is the last one, and currentPage finds it by its
            // position.
            currentPage(pager).performClick();
            idle();
        }

        TextView countdown = splash.findViewById(R.id.id_tv_adv_duration);
        show("Splash countdown " + countdown.getText(), splash.getWindow().getDecorView());
        // Advances the main looper's clock by two seconds and runs every delayed task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent home = shadowOf(app).getNextStartedActivity();
        // ARouter runs its interceptors on a worker thread, then starts the page from the main looper
        for (int i = 0; home == null && i < 100; i++) {
            // Up to 100 tries 20 ms apart, about two seconds; if nothing starts, home stays null
            // and the print below throws.
            Thread.sleep(20);
            idle();
            home = shadowOf(app).getNextStartedActivity();
        }
        out.println("Home page: " + home.getComponent().getClassName() + " url=" + home.getExtras().get("url"));
        // A started activity is only recorded, not run, so it is built from the intent's class
        // name to render the page.
        Activity page = Robolectric.buildActivity(
                Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        idle();
        // When the page has no WebView this is null, and the title then says so in place of a URL.
        WebView web = findWebView(page.getWindow().getDecorView());
        show("Home web page: " + page.getClass().getSimpleName() + " loads "
                + (web == null ? "(no WebView)" : shadowOf(web).getLastLoadedUrl()), page.getWindow().getDecorView());
        out.println("Splash finished: " + splash.isFinishing());
        out.close();
    }

    private static Intent launcherIntent(Application app) {
        // Takes the manifest's launcher entry for this package, so the splash gets the same intent
        // a launcher sends.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String title, View root) throws Exception {
        // images load on Glide's worker threads and are set from the main looper
        for (int i = 0; i < 10; i++) {
            // Ten passes of 20 ms give those threads about 200 ms to post their results.
            Thread.sleep(20);
            idle();
        }
        screen++;
        out.println("Screen " + screen + ": " + title);
        print(root, "  ");
        // A root that is not laid out has zero size, and createBitmap rejects a zero width or
        // height, so such a screen gets only its texts.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "screen" + screen + ".png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            out.println("  screenshot: " + png.getPath());
        }
    }

    /** The visible texts of a view tree. */
    private void print(View view, String indent) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every text gets the same indent, so the output is flat and in depth-first order.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child whose left edge equals the scroll offset is the page on screen; for example,
            // with pages 1080 wide, the third page has left 2160 and matches when scrollX is 2160.
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        // Falls back to the last child when none lines up, and this is null when the pager has no
        // children.
        return pager.getChildAt(pager.getChildCount() - 1);
    }

    private static WebView findWebView(View view) {
        // Searches depth first and returns the first WebView found, or null when the tree has
        // none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
