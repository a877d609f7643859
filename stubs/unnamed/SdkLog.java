package unnamed;

import android.util.Log;

/**
 * Stand-in for the MobPower SDK's log.
 */
public final class SdkLog {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
