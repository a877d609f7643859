/*
 * One shared timestamp throttles every caller, so any click blocks all others for 500 ms.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Lets one click through in any 500 ms, so a double tap opens a screen once.
 */
public final class ClickGuard {
    static final long INTERVAL_MILLIS = 500;
    /**
     * Starting at -500 lets the very first click through even when elapsedRealtime is still 0.
     */
    private static long lastClick = -INTERVAL_MILLIS;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClick && now - lastClick < INTERVAL_MILLIS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
