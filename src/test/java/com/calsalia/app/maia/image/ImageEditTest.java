/*
 * Exercises the image edit page as the bridge opens it. Each test writes a picture into the cache
 * directory, passes its uri and a save path to ImageService.openImageEditPage, waits for the
 * started edit activity and drives it with clicks and synthetic touch events. The drag helper maps
 * picture coordinates onto the view from the fitted scale, so strokes, clip frames and mosaic land
 * at known picture points, and saved decodes the written file so its pixels can be checked. The
 * registered callback records each onPageClosed file in closed, which shows whether a save
 * happened. page holds the activity built by the latest open, so open must run before click, drag
 * or the sticker lookups.
 */
package com.calsalia.app.maia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.image.edit.IMGEditWaterMarkActivity;
import com.calsalia.app.maia.image.edit.view.IMGView;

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
import org.robolectric.shadows.ShadowDialog;

/** The image editor, opened through ImageService as the bridge's photo calls open it with advanced=1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    /**
     * Files reported by onPageClosed, in order; a null entry means the page closed without saving.
     */
    private final List<File> closed = new ArrayList<>();
    /**
     * Activity built by the latest open; click, drag and the sticker lookups find their views in
     * it.
     */
    private Activity page;

    private Application app;
    private ImageService service;
    private File target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Maia.getInstance().init(app, false);
        Maia.getInstance().enableImage(ImageConfig.create());
        service = RouteProvider.getInstance().getService(ImageService.class);
        // Save path handed to the editor in every bundle; saved() decodes this file afterwards.
        target = new File(app.getCacheDir(), "edited/photo.jpg");
    }

    @Test
    public void doodleTextClipAndRotateAreSavedWithTheStamp() throws Exception {
        // drag assumes an 800 x 400 picture: its scale and centring use exactly those dimensions.
        Bitmap blue = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Bundle data = picture(blue);
        // Turns the stamp on with an address and a name; its white text is what the bottom-left
        // count checks.
        data.putString("image_show_mark", "1");
        data.putString("image_mark_address", "Road 1");
        data.putString("image_mark_name", "Site");
        open(data);

        // a red stroke along y = 100 of the picture, shown fitted to the view
        click(R.id.rb_doodle);
        // Picture x 80 to 720 along row 100, at fit scale 1.
        drag(80, 100, 720, 100, 1f);
        // a text sticker in the middle
        click(R.id.btn_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("Hi");
        // Confirming the dialog adds the sticker; settle lets the page lay it out before clip mode
        // starts.
        dialog.findViewById(R.id.tv_done).performClick();
        settle();
        // clip: the frame's left edge from x 0 to 200 (the whole picture is shown at 0.8 of the fit)
        click(R.id.btn_clip);
        // In clip mode the picture is drawn at 0.8 of the fit, so drag is given 0.8 to grab the
        // frame's left edge at picture x 0 and move it to 200, which leaves 600 x 400.
        drag(0, 200, 200, 200, 0.8f);
        click(R.id.tv_clip_done);
        // rotate a quarter anticlockwise
        click(R.id.btn_clip);
        // One press of the rotate button, confirmed with the clip's done button.
        click(R.id.tv_clip_rotate);
        click(R.id.tv_clip_done);
        // Done on the main page writes target and closes the page, so onPageClosed fires exactly
        // once.
        click(R.id.tv_done);

        assertEquals(1, closed.size());
        assertEquals(target, closed.get(0));
        Bitmap saved = saved();
        // 600 x 400 kept, turned: picture point (x, y) is now at (y, 800 - x)
        assertEquals(400, saved.getWidth(), 2);
        assertEquals(600, saved.getHeight(), 2);
        // Traced through the mapping: saved pixel (100, 300) is picture (500, 100), on the red
        // stroke inside the kept range x 200 to 800. Saved pixel (350, 100) is picture (700, 350),
        // which no edit touched and so is still blue.
        assertTrue(isRed(saved.getPixel(100, 300)));
        assertTrue(isBlue(saved.getPixel(350, 100)));
        // Saved x 160 to 240 and y 360 to 440 is picture x 360 to 440 and y 160 to 240, around the
        // centre (400, 200) where the sticker sits; more than 1000 white pixels show that its text
        // was drawn in.
        assertTrue(count(saved, 160, 360, 240, 440) > 1000);
        // the time and address stamp in the bottom-left corner, white text
        assertTrue(count(saved, 18, 520, 300, 582) > 20);
        assertTrue(page.isFinishing());
    }

    @Test
    public void mosaicHidesTheDetailAndUndoTakesBackTheDoodle() throws Exception {
        // Vertical stripes 4 pixels black and 4 white every 8 pixels, so from x 100 to 700 a row
        // changes about 600 / 4 = 150 times.
        Bitmap stripes = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.WHITE);
        Paint black = new Paint();
        for (int x = 0; x < 800; x += 8) {
            // A Paint's default colour is opaque black, which draws the dark half of each stripe.
            new Canvas(stripes).drawRect(x, 0, x + 4, 400, black);
        }
        open(picture(stripes));
        click(R.id.rb_doodle);
        drag(80, 100, 720, 100, 1f);
        // Undo takes back the doodle stroke, so row 100 must end up with no red at all.
        click(R.id.btn_undo);
        click(R.id.rb_mosaic);
        drag(80, 200, 720, 200, 1f);
        click(R.id.tv_done);

        Bitmap saved = saved();
        assertEquals(800, saved.getWidth());
        // Row 100 is untouched and keeps nearly all of its roughly 150 changes; the mosaic on row
        // 200 must bring that row below 70.
        assertTrue(changes(saved, 100) > 140);
        assertTrue(changes(saved, 200) < 70);
        for (int x = 100; x < 700; x++) {
            assertTrue(!isRed(saved.getPixel(x, 100)));
        }
    }

    @Test
    public void aDoubleTapOnAStickerEditsItsText() throws Exception {
        // A small blank picture is enough, because only the sticker is tested.
        open(picture(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
        click(R.id.btn_text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("Hi");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        settle();
        // The edit view is the root's first child and the new sticker is that view's first child,
        // so the touch point is the sticker's centre in the edit view's coordinates.
        ViewGroup view = (ViewGroup) ((ViewGroup) page.findViewById(R.id.image_edit_root)).getChildAt(0);
        View sticker = view.getChildAt(0);
        float x = sticker.getLeft() + sticker.getWidth() / 2f;
        float y = sticker.getTop() + sticker.getHeight() / 2f;
        // Two down-up pairs at the same point and time form the double tap that reopens the text
        // dialog.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.et_text);
        assertEquals("Hi", text.getText().toString());
        text.setText("Hello");
        dialog.findViewById(R.id.tv_done).performClick();
        // Done in the reopened dialog must update the existing sticker's text view, not add a new
        // sticker.
        assertEquals("Hello", ((TextView) sticker.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void aTwoFingerTwistTurnsAStickerByTheFingersTurn() throws Exception {
        open(picture(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
        click(R.id.btn_text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("Hi");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        settle();
        View sticker = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.image_edit_root)).getChildAt(0)).getChildAt(0);
        // the second finger 100 to the left, then held 30 degrees round over three moves
        float turnedX = 10 - 100 * (float) Math.cos(Math.PI / 6);
        float turnedY = 10 - 100 * (float) Math.sin(Math.PI / 6);
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Pointer index 1, shifted into the action's index bits, marks the second finger as the
        // one going down.
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -90, 10));
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, -90, 10));
        // Three identical moves must still leave 30 degrees, so repeated events at the same place
        // add no further turn.
        for (int i = 0; i < 3; i++) {
            sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, turnedX, turnedY));
        }
        // The expected rotation is 30 degrees, with half a degree of tolerance.
        assertEquals(30f, sticker.getRotation(), 0.5f);
    }

    /** An event of two fingers, the first at (10, 10). */
    private static MotionEvent twoFingers(int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = 10;
        coords[0].y = 10;
        coords[1].x = x;
        coords[1].y = y;
        // Pointer ids 0 and 1, no meta or button state, precision 1 on both axes, and zero device,
        // edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cancelClosesWithoutAFileAndAnUnreadablePictureClosesThePage() throws Exception {
        Bitmap blue = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        open(picture(blue));
        // Cancel must finish the page and report a single null, with no file written.
        click(R.id.tv_cancel);
        assertTrue(page.isFinishing());
        assertEquals(1, closed.size());
        assertEquals(null, closed.get(0));

        Bundle data = new Bundle();
        // A file uri to a file that does not exist: the page must finish without calling back, so
        // closed still holds its single entry.
        data.putParcelable("image_uri", Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
        data.putString("image_save_path", target.getPath());
        open(data);
        assertTrue(page.isFinishing());
        assertEquals(1, closed.size());
        // a plain path, without a scheme, is not read either
        data.putParcelable("image_uri", Uri.parse(new File(app.getCacheDir(), "source.png").getPath()));
        open(data);
        assertTrue(page.isFinishing());
        assertEquals(1, closed.size());
    }

    /**
     * Writes the bitmap as a PNG to source.png and bundles its file uri with the save path, the
     * two keys the edit page reads.
     */
    private Bundle picture(Bitmap bitmap) throws Exception {
        File source = new File(app.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle data = new Bundle();
        data.putParcelable("image_uri", Uri.fromFile(source));
        data.putString("image_save_path", target.getPath());
        return data;
    }

    /** Opens the edit page the way the bridge does, through the service and ARouter. */
    private void open(Bundle data) throws Exception {
        // Each open registers a new callback, and every callback adds to the same closed list.
        service.registerImageEditCallback(new EditCallback());
        // A throwaway host activity starts the route.
        service.openImageEditPage(Robolectric.buildActivity(Activity.class).setup().get(), data);
        Intent started = null;
        // Up to 1000 tries of 20 ms, about twenty seconds, for the routed start to be recorded on
        // the application.
        for (int i = 0; i < 1000 && started == null; i++) {
            ImagePreviewTest.idleAfter(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        page = Robolectric.buildActivity(IMGEditWaterMarkActivity.class, started).setup().get();
        // Gives the new page 500 ms of looper time before the test touches it.
        settle();
    }

    private Bitmap saved() throws Exception {
        try (FileInputStream in = new FileInputStream(target)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** How often row y turns between dark and light from x 100 to 700. */
    private static int changes(Bitmap bitmap, int y) {
        // Dark or light is judged only by the red channel above 128. The loop compares 599
        // neighbouring pairs, and on 4-pixel stripes about 149 of them differ.
        int n = 0;
        for (int x = 101; x < 700; x++) {
            if (Color.red(bitmap.getPixel(x, y)) > 128 != Color.red(bitmap.getPixel(x - 1, y)) > 128) {
                n++;
            }
        }
        return n;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        settle();
    }

    /** A finger drag between two points of the picture, shown at fit times the scale that fits it. */
    private void drag(float x1, float y1, float x2, float y2, float fit) {
        IMGView view = (IMGView) ((ViewGroup) page.findViewById(R.id.image_edit_root)).getChildAt(0);
        // The fit scale is the smaller of width/800 and height/400, times fit, and (cx, cy) is the
        // centred picture's top-left corner. For example, a 400 x 400 view at fit 1 gives scale
        // 0.5, cx 0 and cy 100.
        float scale = fit * Math.min(view.getWidth() / 800f, view.getHeight() / 400f);
        float cx = view.getWidth() / 2f - 400 * scale;
        float cy = view.getHeight() / 2f - 200 * scale;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The events are down at t 0, a move at the midpoint t 0.5 and up at t 1, each with event
        // time i.
        for (int i = 0; i < 3; i++) {
            float t = i / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i],
                    cx + (x1 + (x2 - x1) * t) * scale, cy + (y1 + (y2 - y1) * t) * scale, 0));
        }
        settle();
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms, so delayed posts within that window also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean isRed(int pixel) {
        // Thresholds allow some blending at stroke edges while still excluding white, black and
        // blue.
        return Color.red(pixel) > 180 && Color.green(pixel) < 120 && Color.blue(pixel) < 120;
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }

    /** White pixels in the rectangle. */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The mode-click callbacks do nothing; only the close is recorded.
     */
    private class EditCallback implements ImageService.ImageEditCallback {
        @Override
        public void onClipModeClick(View view) {
        }

        @Override
        public void onTextModeClick(View view) {
        }

        @Override
        public void onMosaicModeClick(View view) {
        }

        @Override
        public void onDoodleModeClick(View view) {
        }

        @Override
        public void onPageClosed(File file) {
            closed.add(file);
        }
    }
}
