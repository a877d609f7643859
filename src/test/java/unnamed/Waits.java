/*
 * Alternates draining the main looper with 10 ms sleeps, so background threads can finish and post
 * their results between drains until the condition holds or ten seconds pass.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For tests whose work ends on the main thread after background threads. */
public final class Waits {

    /** Runs the main looper until done holds, for ten seconds at most; fails if it never does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turned true at the deadline passes
        // and a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }
}
