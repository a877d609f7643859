/*
 * Keeps one static Context for code such as IconPaintFactory, refusing an Activity so no Activity
 * is held by the static field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class AppContextHolder {
    public static Context appContext = null;
    public static void setAppContext(Context context) {
        if (context instanceof Activity) throw new IllegalArgumentException("context can not be a Activity");
        AppContextHolder.appContext = context;
    }
}
