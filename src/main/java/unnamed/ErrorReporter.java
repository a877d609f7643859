/*
 * Writes one warning line, "error <code>: <message>", under the "Hummingbird" log tag.
 */
package unnamed;

import android.util.Log;

/**
 * The plugin framework's errors, written to the log under "Hummingbird" with their codes.
 */
public final class ErrorReporter {

    public static void report(int code, String message) {
        Log.w("Hummingbird", "error " + code + ": " + message);
    }
}
