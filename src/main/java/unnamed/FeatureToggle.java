/*
 * Stores an enabled flag and a running flag in the "t_p_p_f" preferences. start sets running only
 * when enabled is true; stop always clears it.
 */
package unnamed;

/**
 * The popup module's own switch, kept in the module's preference file "t_p_p_f". Needs
 * AppContextHolder.appContext.
 */
public final class FeatureToggle {
    static final String KEY_ENABLED = "p_p_e";
    static final String KEY_RUNNING = "p_p_r";

    public static void setEnabled(boolean enabled) {
        PrefsHelper.putBoolean(AppContextHolder.appContext, "t_p_p_f", KEY_ENABLED, enabled);
    }

    /**
     * Starts the module only while it is enabled.
     */
    public static void start() {
        // Enabled defaults to false, so start does nothing until setEnabled(true) has run.
        if (PrefsHelper.getBoolean(AppContextHolder.appContext, "t_p_p_f", KEY_ENABLED, false)) {
            PrefsHelper.putBoolean(AppContextHolder.appContext, "t_p_p_f", KEY_RUNNING, true);
        }
    }

    public static void stop() {
        PrefsHelper.putBoolean(AppContextHolder.appContext, "t_p_p_f", KEY_RUNNING, false);
    }
}
