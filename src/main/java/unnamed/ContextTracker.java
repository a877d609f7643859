/*
 * Holds the last attached context through a weak reference, so the tracker alone never keeps a
 * screen alive.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The screen context the app works in now: the last one attached and not yet detached.
 */
public final class ContextTracker {
    private static final ContextTracker INSTANCE = new ContextTracker();
    private WeakReference<Context> current = new WeakReference<>(null);

    public static ContextTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Context context) {
        current = new WeakReference<>(context);
    }

    public synchronized void detach(Context context) {
        // Clearing only on the same object means a late detach from an older screen doesn't drop a
        // newer one.
        if (current.get() == context) {
            current = new WeakReference<>(null);
        }
    }
}
