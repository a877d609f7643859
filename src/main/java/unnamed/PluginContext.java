/*
 * Wraps the host context and replaces its resources, assets and class loader with the plugin's.
 * Resources fall back to the host's while the plugin has none. Assets always come from whichever
 * resources are returned, so the two stay consistent.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A plugin's context: the host's, with the plugin's resources and class loader.
 */
public final class PluginContext extends ContextWrapper {
    private final LoadedPlugin plugin;

    public PluginContext(Context host, LoadedPlugin plugin) {
        super(host);
        this.plugin = plugin;
    }

    @Override
    public Resources getResources() {
        return plugin.resources != null ? plugin.resources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return plugin.classLoader;
    }
}
