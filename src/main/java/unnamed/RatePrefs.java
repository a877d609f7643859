package unnamed;

import android.content.Context;

/**
 * The rate-us state in the "rate_us" preference file: when the user went to rate
 * ("l_g_r_f_rd") and when the dialog was last shown.
 */
public final class RatePrefs {
    static final String FILE = "rate_us";
    static final String KEY_SHOWN = "l_s_r_u";
    /** The dialog comes back at most once in this time. */
    static final long SHOW_INTERVAL_MILLIS = 3 * 24 * 3600 * 1000L;

    public static void putLong(Context context, String key, long value) {
        PrefsHelper.putLong(context, FILE, key, value);
    }

    public static void markRateUsShown(Context context) {
        putLong(context, KEY_SHOWN, System.currentTimeMillis());
    }

    /**
     * True while the user has not gone to rate, and the dialog was not shown in the interval.
     */
    public static boolean shouldShowRateUs(Context context) {
        if (PrefsHelper.getLong(context, FILE, "l_g_r_f_rd", 0L) != 0L) {
            return false;
        }
        long shown = PrefsHelper.getLong(context, FILE, KEY_SHOWN, 0L);
        return System.currentTimeMillis() - shown >= SHOW_INTERVAL_MILLIS;
    }
}
