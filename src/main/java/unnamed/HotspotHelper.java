/*
 * Switches the Wi-Fi client off through the application context's WifiManager, only when the
 * manager exists and Wi-Fi is on.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The receiving phone shares its own hotspot, which needs its Wi-Fi client off.
 */
public final class HotspotHelper {

    @SuppressWarnings("deprecation")
    public static void prepare(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
    }
}
