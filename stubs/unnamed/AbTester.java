package unnamed;

import android.content.Context;

/**
 * Stand-in for the outside remote-settings client, which can't be had here. It answers from
 * values stored on the device in the preference file "ab_tester" (what a fetch of the remote
 * settings would have left there), and otherwise with the default.
 */
public class AbTester {
    public static final String PREFS = "ab_tester";

    public int getInt(Context context, String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(context, key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(Context context, String key, long defaultValue) {
        try {
            return Long.parseLong(getString(context, key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(Context context, String key, String defaultValue) {
        return PrefsHelper.getString(context, PREFS, key, defaultValue);
    }
}
