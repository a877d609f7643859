/*
 * Mirrors the "hummingbird_cache" preferences in a static map from package name to version code.
 * refresh reloads the map, markLoaded writes through to both the map and the preferences, and
 * clearCache removes an entry only when the stored version matches. All map access is synchronized
 * on the class. The map stays empty until refresh or markLoaded runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.hb.HummingBird;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins that were loaded, by package and version, in the "hummingbird_cache" preferences.
 * While it is enabled (its "enabled" setting, on by default) and holds entries, stored files of
 * other plugins are left over and BundleScanner removes them.
 */
public final class PluginCache {
    private static final Map<String, Integer> loaded = new HashMap<>();

    private static SharedPreferences prefs() {
        return HummingBird.getContext().getSharedPreferences("hummingbird_cache", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return prefs().getBoolean("enabled", true);
    }

    /** Reads the loaded plugins again from the preferences. */
    public static synchronized void refresh() {
        loaded.clear();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Only Integer values count, so the Boolean "enabled" flag never appears as a plugin.
            if (entry.getValue() instanceof Integer) {
                loaded.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
    }

    /** The cache can judge these files only when it holds an entry of at least one of them. */
    public static synchronized boolean validateCache(List<PluginCandidate> files) {
        for (PluginCandidate file : files) {
            if (loaded.containsKey(file.name)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean isCached(String name) {
        return loaded.containsKey(name);
    }

    public static synchronized void markLoaded(String name, int version) {
        loaded.put(name, version);
        // apply writes to disk in the background, while the map changes at once.
        prefs().edit().putInt(name, version).apply();
    }

    /** Forgets the plugin when this version is the one recorded. */
    public static synchronized void clearCache(String name, int version) {
        // MIN_VALUE is the default returned when no entry is stored. For example, with 3 stored, a
        // call with version 4 leaves the entry in place.
        if (prefs().getInt(name, Integer.MIN_VALUE) == version) {
            loaded.remove(name);
            prefs().edit().remove(name).apply();
        }
    }
}
