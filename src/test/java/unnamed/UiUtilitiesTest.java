/*
 * Robolectric tests of small UI helpers. They check that an icon text drawable paints nothing
 * until it has bounds and then paints with a non-default font. They check that the press animator
 * dips a pressed target to 0.9 and springs past 1 before resting at 1, and that the clip layout
 * shows its start image at level 0 and its end image at full level. The last two check that dialog
 * dismissal works from the main thread or a worker and drops the dismiss listener, and that the
 * layout listener wrapper fires once. Work posted to the main looper is run through the shadow
 * looper before each assert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UiUtilitiesTest {

    /**
     * Keeps every attention value set, in order, so a test can check the whole path of an
     * animation. getPressAttention reports the last value, or 1 before any was set.
     */
    public static final class Target implements PressAttentionTarget {
        boolean pressed;
        final List<Float> values = new ArrayList<>();

        @Override
        public boolean isPressed() {
            return pressed;
        }

        @Override
        public float getPressAttention() {
            return values.isEmpty() ? 1f : values.get(values.size() - 1);
        }

        @Override
        public void setPressAttention(float value) {
            values.add(value);
        }
    }

    /**
     * Counts pixels with any nonzero alpha. A fresh ARGB_8888 bitmap is fully transparent, so the
     * count is 0 until something is drawn.
     */
    private static int inkPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) count++;
            }
        }
        return count;
    }

    /**
     * Native graphics mode makes Robolectric really rasterize Canvas calls, so the pixel counts
     * below show actual drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconTextDrawableDrawsWithAssetFontOnceItHasBounds() {
        // The application context is set before the drawable or any paint is created.
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        IconTextDrawable drawable = new IconTextDrawable("W", Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // The drawable still has empty 0x0 bounds, so nothing may reach the bitmap.
        assertEquals(0, inkPixels(bitmap));

        drawable.setBounds(0, 0, 48, 40);
        drawable.draw(new Canvas(bitmap));
        // More than 20 inked pixels in the 48x40 bitmap shows the "W" was drawn once bounds were
        // set.
        assertTrue(inkPixels(bitmap) > 20);
        Typeface typeface = IconPaintFactory.getInstance().createPaint(32).getTypeface();
        assertNotNull(typeface);
        // A typeface other than Typeface.DEFAULT shows that a custom font was loaded rather than
        // the fallback.
        assertFalse(Typeface.DEFAULT.equals(typeface));
        // A size of 0 yields no paint at all.
        assertNull(IconPaintFactory.getInstance().createPaint(0));
    }

    @Test
    public void pressAnimatorShrinksThenBouncesBack() {
        PressAttentionAnimator animator = new PressAttentionAnimator();
        Target target = new Target();
        target.pressed = true;
        animator.onPressStateChanged(target);
        // The press takes effect at once, without running the looper, so the value must be exactly
        // 0.9.
        assertEquals(0.9f, target.getPressAttention(), 0f);

        target.pressed = false;
        animator.onPressStateChanged(target);
        // Advances the paused main looper by 300 ms of fake time, which runs the release
        // animation's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float max = 0;
        for (float v : target.values) max = Math.max(max, v);
        // Some frame above 1.05 proves the bounce overshot. The last value within 0.001 of 1
        // proves it settled.
        assertTrue(max > 1.05f);
        assertEquals(1.0f, target.getPressAttention(), 0.001f);
    }

    @Test
    public void clipImageLayoutShowsItsImagesAtLevelsZeroAndFull() {
        ClipImageLayout layout = new ClipImageLayout(RuntimeEnvironment.getApplication(), 20, 10);
        layout.setStartDrawable(new ColorDrawable(Color.RED));
        layout.setEndDrawable(new ColorDrawable(Color.BLUE));
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.startImage.getDrawable() instanceof ClipDrawable);
        // ClipDrawable levels run from 0 to 10000. Level 0 shows none of the start image and 10000
        // shows all of the end image.
        assertEquals(0, layout.startImage.getDrawable().getLevel());
        assertEquals(10000, layout.endImage.getDrawable().getLevel());
        // The end image is the second child, so it is drawn over the start image.
        assertEquals(layout.endImage, layout.getChildAt(1));
    }

    @Test
    public void dismissSafelyClosesDialogAndClearsListeners() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").create();
        AtomicInteger dismissed = new AtomicInteger();
        dialog.setOnDismissListener(d -> dismissed.incrementAndGet());
        dialog.show();
        DialogUtils.dismissSafely(dialog);
        // Runs anything dismissSafely posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.get());

        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The second show and dismiss leave the count at 1, which proves dismissSafely removed the
        // dismiss listener.
        assertEquals(1, dismissed.get());
        // Passing null must return without throwing.
        DialogUtils.dismissSafely(null);

        AtomicInteger dismissCalls = new AtomicInteger();
        Dialog offMain = new Dialog(activity) {
            @Override
            public void dismiss() {
                dismissCalls.incrementAndGet();
                super.dismiss();
            }
        };
        offMain.show();
        // Called from a thread that is not the main looper's thread.
        Thread worker = new Thread(() -> DialogUtils.dismissSafely(offMain));
        worker.start();
        worker.join();
        // After the worker ends and the main looper drains, exactly one dismiss call must have
        // reached the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissCalls.get());
        assertFalse(offMain.isShowing());
    }

    @Test
    public void layoutListenerWrapperRunsOnceAndDetaches() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        activity.setContentView(view);
        AtomicInteger calls = new AtomicInteger();
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListenerWrapper(view, calls::incrementAndGet));
        // Dispatched twice but counted once, because the wrapper detaches itself after the first
        // layout pass.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, calls.get());
    }
}
