package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler whose pending work a screen drops with clear() when it goes.
 */
public final class SafeHandler extends Handler {
    public SafeHandler() {
        super(Looper.getMainLooper());
    }

    public void clear() {
        removeCallbacksAndMessages(null);
    }
}
