/*
 * Names external cache folders and makes folders on demand.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class FileHelper {

    /**
     * The external cache folder's name for a cache path: the package name and the path's hash, so
     * the same input always gives the same name.
     */
    public static String buildDirName(Context context, String cachePath) {
        // E.g. package "p" and a path whose hashCode is 255 give "p_ff". Different paths can share
        // a hash and so a name.
        return context.getPackageName() + "_" + Integer.toHexString(cachePath.hashCode());
    }

    /**
     * Creates the folder when it is missing; true when it exists afterwards.
     */
    public static boolean ensureDir(String path) {
        return createDir(new File(path));
    }

    public static boolean createDir(File dir) {
        // An existing folder returns true without calling mkdirs; a plain file at the path gives
        // false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
