/*
 * Each helper turns reflective failures into a plain result: newAssetManager gives null,
 * addAssetPath gives 0, and createInstrumentation falls back to a new Instrumentation.
 * addAssetPath takes the manager that newAssetManager returns; if it is passed null, invoke throws
 * and the result is 0.
 */
package unnamed;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.AssetManager;

/**
 * What the framework needs of Android's hidden API, through reflection.
 */
public final class AssetHelper {

    /** A new, empty AssetManager; null when it can't be made. */
    public static AssetManager newAssetManager() {
        try {
            return AssetManager.class.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds a file to the AssetManager; its cookie, 0 when it could not be added. */
    public static int addAssetPath(AssetManager assets, String path) {
        try {
            Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            // Any return that is not an Integer, including null, counts as 0.
            return cookie instanceof Integer ? (Integer) cookie : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The process's own Instrumentation where it can be reached, else a new one. */
    public static Instrumentation createInstrumentation(Context hostContext) throws Exception {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object current = activityThread.getMethod("currentActivityThread").invoke(null);
            // Reads mInstrumentation from the current ActivityThread through Reflection.
            Object instrumentation = Reflection.on(activityThread).getFieldValue(current, "mInstrumentation");
            // instanceof also rejects null, which falls through to a new instance.
            if (instrumentation instanceof Instrumentation) {
                return (Instrumentation) instrumentation;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return new Instrumentation();
    }
}
