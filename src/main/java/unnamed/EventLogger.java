package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * The app's usage events, written to the log under "EventLogger".
 */
public final class EventLogger {
    public static final String TAG = "EventLogger";

    public static void logEvent(String name, Bundle params) {
        Log.i(TAG, params == null ? name : name + " " + params);
    }
}
