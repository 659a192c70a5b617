/*
 * Covers the two preview pages that ImageService opens: the plain preview of a path list and the
 * edit preview of a picker selection. Setup initialises the container with the image module and
 * registers one callback that writes every open, failure and close into events, so each test can
 * assert the exact sequence. Pages start through routing, so open and openEdit poll the
 * application or the host for the started intent before building the activity from it. The static
 * helpers idleAfter and picture are shared with the other image tests, and Pictures answers
 * MediaStore queries with files the test wrote to the cache directory.
 */
package com.calsalia.app.maia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.MediaStoreProvider;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.core.ui.activity.CommonWebviewActivity;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.image.preview.IMGPreviewActivity;
import com.calsalia.app.maia.image.preview.activity.SelectedPreviewEditActivity;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemView;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The image preview pages, opened through ImageService: the bridge's photo/preview and a picked selection's preview/edit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {
    private Application app;
    private ImageService service;
    /**
     * Callback log in call order, with entries such as "open", "fail 1000" and "close 1".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false);
        Maia.getInstance().enableImage(ImageConfig.create());
        service = RouteProvider.getInstance().getService(ImageService.class);
        // Registered before each test, so events starts empty and collects only that test's calls.
        service.registerImagePreviewCallback(callback);
    }

    private final ImageService.ImagePreviewCallback callback = new ImageService.ImagePreviewCallback() {
        @Override
        public void onOpenPageSuccess() {
            events.add("open");
        }

        @Override
        public void onOpenPageFail(int errorCode, String msg) {
            events.add("fail " + errorCode);
        }

        @Override
        public void onSelectImage(int index) {
            events.add("close " + index);
        }
    };

    @Test
    public void previewTwoImagesAndCloseOnTheSecond() throws Exception {
        Bundle data = new Bundle();
        // Red a.png then blue b.png; no start index is given, so the indicator reads 1/2.
        data.putStringArrayList("image_preview_path_list", list(picture("a.png", Color.RED), picture("b.png", Color.BLUE)));
        data.putString("image_water_mark", "mark");
        IMGPreviewActivity page = open(data);
        ViewPager pager = page.findViewById(R.id.view_pager);
        TextView indicator = page.findViewById(R.id.pager_indicator);
        assertEquals("1/2", indicator.getText().toString());
        IMGPreviewItemView first = (IMGPreviewItemView) pager.getChildAt(0);
        // The picture loads asynchronously; this polls up to 1000 times at 20 ms until the first
        // page's drawable is set.
        for (int i = 0; i < 1000 && first.getPhotoView().getDrawable() == null; i++) {
            idleAfter(20);
        }
        assertNotNull(first.getPhotoView().getDrawable());
        pager.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());

        // a tap on the shown picture closes the page
        IMGPreviewItemView second = (IMGPreviewItemView) pager.getChildAt(1);
        // The pager has already laid out the neighbouring page, and it must report position 1.
        assertEquals(1, second.getPosition());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            second.getPhotoView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
        }
        // A second of looper time lets the tap be recognised and the page finish, reporting a
        // close at the shown index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        assertEquals("[open, close 1]", events.toString());
    }

    @Test
    public void theDownloadButtonSavesTheShownImage() throws Exception {
        Bundle data = new Bundle();
        data.putStringArrayList("image_preview_path_list", list(picture("c.png", Color.GREEN)));
        IMGPreviewActivity page = open(data);
        // The folder of the path the utility would save to now; the download must leave exactly
        // one file there.
        File dir = IMGPreviewUtils.getImageFileSavePath().getParentFile();
        page.findViewById(R.id.fl_download).performClick();
        // Saving completes asynchronously, and its toast marks the end.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            idleAfter(20);
        }
        // Expected toast text once the save has finished.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The centre pixel of the saved file must still be clearly green.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void anEmptyListOrAnIndexOutsideItFailsWithoutAPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bundle with no path list must fail with code 1000 and start nothing.
        service.openImagePreviewPage(host, new Bundle());
        Bundle data = new Bundle();
        data.putStringArrayList("image_preview_path_list", list("/sdcard/a.png"));
        // One path with start index 1 is past the end of the list and must also fail with code
        // 1000.
        data.putInt("image_preview_start_page_index", 1);
        service.registerImagePreviewCallback(callback);
        service.openImagePreviewPage(host, data);
        assertEquals("[fail 1000, fail 1000]", events.toString());
        // Neither call may have started an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPickedSelectionPagesWithItsStripAndTheCheckTakesAPictureOut() throws Exception {
        Intent intent = new Intent(app, CommonWebviewActivity.class).putExtra("page_param_url", "https://h5.example/form");
        Activity host = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        // before the picker has set up its selection spec the page closes at once
        SelectionSpec.getInstance().hasInited = false;
        SelectedPreviewEditActivity page = openEdit(host, new Bundle()).get();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // Starting a Matisse choice sets up the selection spec, so the edit page opened next stays
        // open.
        Matisse.from(host).choose(MimeType.ofImage(), false).countable(true).imageEngine(new Glide4Engine());
        // MediaStore queries go to Pictures from here on, which maps ids 1 and 2 to 1.png and
        // 2.png.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        picture("1.png", Color.RED);
        picture("2.png", Color.BLUE);
        // Two image rows with ids 1 and 2; Item.valueOf turns each row into a selection item.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE});
        rows.addRow(new Object[]{1, "image/png", 1024});
        rows.addRow(new Object[]{2, "image/png", 1024});
        ArrayList<Item> items = new ArrayList<>();
        while (rows.moveToNext()) {
            items.add(Item.valueOf(rows));
        }
        Bundle data = new Bundle();
        data.putParcelableArrayList(SelectedItemCollection.STATE_SELECTION, items);
        ActivityController<SelectedPreviewEditActivity> controller = openEdit(host, data);
        page = controller.get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        TextView index = page.findViewById(R.id.tv_index);
        RecyclerView strip = page.findViewById(R.id.rv_image);
        idleAfter(100);
        assertEquals("1/2", index.getText().toString());
        assertEquals(2, strip.getChildCount());
        // Only the thumbnail of the shown page is inset.
        assertTrue(inset(strip, 0) && !inset(strip, 1));
        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());
        assertTrue(!inset(strip, 0) && inset(strip, 1));
        // A tap on the first thumbnail moves the pager back to page 0.
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue("1/2".equals(index.getText().toString()) && inset(strip, 0) && !inset(strip, 1));

        // the check takes the shown picture out of the selection (dimmed in the strip) and puts it back
        View check = page.findViewById(R.id.check_view);
        check.performClick();
        idleAfter(100);
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.float_view).getVisibility());
        check.performClick();
        idleAfter(100);
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.float_view).getVisibility());
        // This third click leaves the first picture taken out before the recreate.
        check.performClick();
        // a turn of the screen keeps both pages and the picture taken out
        page = controller.recreate().get();
        strip = page.findViewById(R.id.rv_image);
        idleAfter(100);
        assertEquals("1/2", ((TextView) page.findViewById(R.id.tv_index)).getText().toString());
        assertTrue(!page.findViewById(R.id.check_view).isSelected());
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.float_view).getVisibility());
        // Back returns RESULT_OK with what is still selected: only the second item,
        // items.subList(1, 2).
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ArrayList<Item> kept = shadowOf(page).getResultIntent().getParcelableArrayListExtra(SelectedItemCollection.STATE_SELECTION);
        assertEquals(items.subList(1, 2), kept);
    }

    /** The selected thumbnail of the strip is inset in its cell. */
    private static boolean inset(RecyclerView strip, int i) throws InterruptedException {
        // Gives the strip time to rebind after a page change before the margins are read.
        idleAfter(100);
        View image = strip.getChildAt(i).findViewById(R.id.iv_image);
        // The selected cell is the one whose image has a positive left margin.
        return ((FrameLayout.LayoutParams) image.getLayoutParams()).leftMargin > 0;
    }

    private ActivityController<SelectedPreviewEditActivity> openEdit(Activity host, Bundle data) throws Exception {
        // The request code is 7, and it must come back on the recorded for-result start.
        service.openImagePreviewEditPage(true, host, data, 7);
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            idleAfter(20);
            // A start for result is recorded on the host activity, not on the application.
            started = shadowOf(host).getNextStartedActivityForResult();
        }
        assertEquals(7, started.requestCode);
        // Returns the controller rather than the activity, so the caller can recreate the page.
        return Robolectric.buildActivity(SelectedPreviewEditActivity.class, started.intent).setup();
    }

    /** The MediaStore here: a row's file path is the picture in the cache directory named by its id. */
    public static class Pictures extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection and selection and returns one DATA row whose path comes from
            // the uri's last segment; for example, id 1 gives cacheDir/1.png.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png").getPath()});
            return cursor;
        }
    }

    private IMGPreviewActivity open(Bundle data) throws Exception {
        service.openImagePreviewPage(Robolectric.buildActivity(Activity.class).setup().get(), data);
        // ARouter runs its interceptors on its pool, then starts the page on the main thread
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            idleAfter(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        // The start must be for the preview activity, not some other routed page.
        assertEquals(IMGPreviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(IMGPreviewActivity.class, started).setup().get();
    }

    static void idleAfter(long millis) throws InterruptedException {
        // Sleeps first so work on other threads can post to the main looper, then runs everything
        // queued there.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 40 x 30 picture of one colour in the cache directory; its plain path. */
    static String picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Absolute path without a scheme; ImagePageCallTest adds its own prefix in front of it.
        return file.getAbsolutePath();
    }

    private static ArrayList<String> list(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(path);
        }
        return list;
    }
}
