/*
 * Offers a dp-to-pixel shortcut through ScreenUtils and reads whether the mobile data switch is
 * on.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    /**
     * Whether mobile data is switched on (whatever network is in use now).
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isMobileDataEnabled(Context context) {
        // From API 26 TelephonyManager.isDataEnabled answers, and a missing service counts as off.
        // Earlier versions read the global "mobile_data" setting, where 1 means on and an absent
        // setting means off.
        if (Build.VERSION.SDK_INT >= 26) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony != null && telephony.isDataEnabled();
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }
}
