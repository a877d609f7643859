/*
 * Writes events to the info log under "EventLogger". It logs either a name with its Bundle
 * parameters or a StatsEvent's toString.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's usage events and the NativeAdapter adapters' ad events, written to the log under
 * "EventLogger".
 */
public final class EventLogger {
    public static final String TAG = "EventLogger";

    public static void logEvent(String name, Bundle params) {
        // A null Bundle logs the name alone.
        Log.i(TAG, params == null ? name : name + " " + params);
    }

    public static void log(Context context, StatsEvent event) {
        Log.i(TAG, event.toString());
    }
}
