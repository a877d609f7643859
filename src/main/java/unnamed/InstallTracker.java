/*
 * Logs one event per install stage under a fixed event id. The event carries the plugin name and
 * the stage name, "start" or "end", as its action.
 */
package unnamed;

import android.os.Bundle;

import com.hb.HummingBird;

/**
 * Logs the start and end of a plugin's install.
 */
public final class InstallTracker {
    public enum LoadStage {
        start, end
    }

    public static void track(String name, LoadStage stage) {
        Bundle event = new Bundle();
        event.putString("name", "install");
        event.putString("action", stage.name());
        event.putString("plugin_name", name);
        HummingBird.get().getLogger().logEvent(67302773, event);
    }
}
