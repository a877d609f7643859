package unnamed;

import android.content.Context;

/**
 * Asking for a rating makes sense only where an app store can open the app's page.
 */
public final class RateUsChecker {

    public static boolean isAllowed(Context context) {
        return StoreLauncher.storeIntent(context).resolveActivity(context.getPackageManager()) != null;
    }
}
