/*
 * Reads a plugin archive's package info through the platform PackageManager, asking for
 * activities, receivers, providers, services and meta-data in one call.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ArchivePluginParser implements PluginParser {

    @Override
    public final PackageInfo parse(Context context, PluginParser2 bundle) {
        // getPackageArchiveInfo returns null when the file at bundle.path cannot be parsed as a
        // package.
        return context.getPackageManager().getPackageArchiveInfo(bundle.path,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES
                        | PackageManager.GET_META_DATA
        );
    }

}
