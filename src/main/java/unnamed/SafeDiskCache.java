/*
 * Volley disk cache that initializes at most once and turns failures into empty results.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public final class SafeDiskCache extends DiskBasedCache {
    private boolean initialized = false;

    public SafeDiskCache(File directory, int maxCacheSizeInBytes) {
        super(directory, maxCacheSizeInBytes);
    }

    @Override
    public final synchronized void initialize() {
        if (initialized) return;
        // Set before the attempt, so a failed initialization is not retried; an OutOfMemoryError
        // while reading the index clears the cache instead.
        initialized = true;
        try {
            super.initialize();
        } catch (OutOfMemoryError e) {
            try {
                clear();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final synchronized Cache.Entry get(String key) {
        Cache.Entry result = null;
        try {
            // Any exception reads as a miss (null), which Volley answers by fetching from the
            // network.
            result = super.get(key);
        } catch (Exception ignored) {
        }
        return result;
    }
}
