/*
 * One method turns a plugin bundle into a PackageInfo for a given context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

public interface PluginParser {

    PackageInfo parse(Context context, PluginParser2 bundle);
}
