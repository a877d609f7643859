/*
 * Reads the update settings from the "nox_config" preferences through PrefsHelper. The
 * package-private constructor is used by GlobalHolder on the app context.
 */
package unnamed;

import android.content.Context;

/**
 * The update settings in the "nox_config" preferences. "update_url" is where the update service
 * answers; without it no check is made.
 */
public final class ConfigStore {
    public static final String FILE = "nox_config";
    private final Context context;

    ConfigStore(Context context) {
        this.context = context;
    }

    public String getUpdateUrl() {
        return PrefsHelper.getString(context, FILE, "update_url", null);
    }
}
