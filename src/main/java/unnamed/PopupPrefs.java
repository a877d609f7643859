/*
 * Keeps popup state in the "t_p_p_f" preference file: the chosen layout index among LAYOUTS, the
 * first-shown and last later-shown times, the current ad package and an ad-loaded flag. The two
 * can-show checks read their minute intervals from AppConfig, with A/B overrides, and compare them
 * with the stored times, which the mark methods set to the current time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.tethys.popup.module.R;

public final class PopupPrefs {

    // 弹窗可用的布局
    public static Integer[] LAYOUTS = new Integer[]{R.layout.activity_scene_pop,
            R.layout.activity_scene_pop_fir,
            R.layout.activity_scene_pop_sec,
            R.layout.activity_scene_pop_th};

    /**
     * Indices outside 0..3 for the four layouts are dropped without writing.
     */
    private static void setCurrentIndex(Context context, int index) {
        if (index >= 0 && index < LAYOUTS.length) {
            PrefsHelper.putInt(context, "t_p_p_f", "p_p_c_t_i", index);
        }
    }

    /**
     * A stored value out of range reads as 0.
     */
    public static int getCurrentIndex(Context context) {
        int currentIndex = PrefsHelper.getInt(context, "t_p_p_f", "p_p_c_t_i", 0);
        if (currentIndex < 0 || currentIndex >= LAYOUTS.length) {
            return 0;
        }
        return currentIndex;
    }

    public static void setHistoryIndex(Context context, int index) {
        if (index >= 0 && index < LAYOUTS.length) {
            PrefsHelper.putInt(context, "t_p_p_f", "p_p_h_t_i", index);
        }
    }

    public static boolean canShowFirstPopup(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        int interval = config.getInt("f.i.i.t", 120);
        interval = config.abTester.getInt(config.context, "aH86qNz", interval); // 从配置系统中取值
        // Minutes to milliseconds, e.g. the default 120 gives 7,200,000 ms.
        long shortTime = interval * 60L * 1000L;// 间隔的分钟
        long firstInstallTime = getFirstShownTime(context);// 首次记录的时间
        long curTime = System.currentTimeMillis() - firstInstallTime;
        // Never marked gives -1, so the difference exceeds the default interval and the check
        // passes; a stored time in the future also passes.
        return curTime <= 0 || curTime >= shortTime;
    }

    public static boolean canShowLaterPopup(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        int interval = config.getInt("l.r.i.t", 120);
        interval = config.abTester.getInt(config.context, "jalyYVs", interval); // 从配置系统中取值
        long shortTime = interval * 60L * 1000L;// 间隔的分钟
        // Defaults to 0 when never marked, so the first later popup is allowed.
        long lastShownTime = PrefsHelper.getLong(context, "t_p_p_f", "p_p_l_r_a_t", 0L);
        long curTime = System.currentTimeMillis() - lastShownTime;
        return curTime <= 0 || curTime >= shortTime;
    }

    /**
     * Reads the history index but writes the next value as the current index; returns false only
     * if a preference call throws.
     */
    public static boolean advanceHistoryIndex(Context context) {
        try {
            int index = PrefsHelper.getInt(context, "t_p_p_f", "p_p_h_t_i", 0) + 1;
            if (index < 0 || index >= LAYOUTS.length) {
                // Going past the last layout wraps to 1, not 0: history 3 gives 4, which becomes
                // 1.
                index = 1;
            }
            setCurrentIndex(context, index);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean resetHistoryIndex(Context context) {
        try {
            setCurrentIndex(context, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void markFirstShown(Context context) {
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_f_i_t", System.currentTimeMillis());
    }

    public static long getFirstShownTime(Context context) {
        return PrefsHelper.getLong(context, "t_p_p_f", "p_p_f_i_t", -1L);
    }

    public static void markLaterShown(Context context) {
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_l_r_a_t", System.currentTimeMillis());
    }

    /**
     * An empty package is stored as "EMPTY", while getCurrentAdPackage returns "EMPTY_FIRST" when
     * nothing was ever stored, so the two cases stay distinct.
     */
    public static void setCurrentAdPackage(Context context, String adPackage) {
        PrefsHelper.putString(context, "t_p_p_f", "p_p_c_a_p",
                TextUtils.isEmpty(adPackage) ? "EMPTY" : adPackage);
    }

    public static String getCurrentAdPackage(Context context) {
        return PrefsHelper.getString(context, "t_p_p_f", "p_p_c_a_p", "EMPTY_FIRST");
    }

    public static void setAdLoaded(Context context, boolean loaded) {
        PrefsHelper.putBoolean(context, "t_p_p_f", "p_p_a_l", loaded);
    }

    public static boolean isAdLoaded(Context context) {
        return PrefsHelper.getBoolean(context, "t_p_p_f", "p_p_a_l", false);
    }
}
