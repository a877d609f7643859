/*
 * Logs a "click" event through EventLogger, with the given name as its only parameter.
 */
package unnamed;

import android.os.Bundle;

public final class ClickStats {

    public static void recordClick(String name) {
        Bundle params = new Bundle();
        params.putString("name", name);
        EventLogger.logEvent("click", params);
    }
}
