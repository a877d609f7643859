/*
 * Picks a directory for disk caching, preferring external storage.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Manage the cache directory.
 * 管理cache目录
 */

public final class CacheDirs {

    /**
     * Uses the app's external cache dir, else builds /Android/data/<package>/cache/ under the
     * external storage root; the directory is not created, and null comes back only if both steps
     * throw.
     */
    public static File getDiskCacheDir(Context context) {
        File cacheDir = null;
        try {
            cacheDir = context.getExternalCacheDir();
        } catch (Exception ignored) {
        }

        if (cacheDir == null) {
            final String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            try {
                cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
            } catch (Exception ignored) {
            }
        }
        //noinspection ConstantConditions
        return cacheDir;
    }

}
