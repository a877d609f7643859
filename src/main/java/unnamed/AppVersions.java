/*
 * Reads the int versionCode from the host's own PackageInfo; the annotation silences that field's
 * deprecation warning.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersions {

    /** The host app's version code, 0 when it can't be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
