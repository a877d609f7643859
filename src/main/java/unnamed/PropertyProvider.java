package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a properties file in the app's assets. A missing file or key gives the
 * default.
 */
public class PropertyProvider {
    private final Properties properties = new Properties();

    public PropertyProvider(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception ignored) {
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
