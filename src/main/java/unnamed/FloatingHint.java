/*
 * Shows a long toast from a string resource on the application context, so it doesn't need the
 * caller's screen.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * A short hint that floats over whatever screen is in front, the store's included.
 */
public final class FloatingHint {

    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }
}
