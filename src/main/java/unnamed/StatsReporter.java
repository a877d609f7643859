package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Reports ad events to the log under "StatsReporter".
 */
public final class StatsReporter {
    public static final String TAG = "StatsReporter";

    public static void report(Context context, StatsEvent event) {
        Log.i(TAG, event.toString());
    }
}
