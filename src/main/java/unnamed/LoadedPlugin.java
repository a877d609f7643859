/*
 * Holds a parsed plugin's data. name and pluginName always equal packageName, and version always
 * equals versionCode. The remaining fields after classLoader are public and mutable and start
 * null.
 */
package unnamed;

import android.app.Application;
import android.content.res.Resources;

import java.util.List;

/**
 * A plugin file that was parsed and registered: its package and version, its class loader and
 * resources, and once started its Application.
 */
public final class LoadedPlugin {
    public final String packageName;
    public final String name;
    public final String pluginName;
    public final String path;
    public final int versionCode;
    public final int version;
    public final ClassLoader classLoader;
    /**
     * PluginContext falls back to the host's resources while this is null.
     */
    public Resources resources;
    public String nativeLibDir;
    public String applicationClassName;
    public List<String> components;
    public String mainActivity;
    public Application application;

    public LoadedPlugin(String packageName, String path, int versionCode, ClassLoader classLoader) {
        this.packageName = packageName;
        this.name = packageName;
        this.pluginName = packageName;
        this.path = path;
        this.versionCode = versionCode;
        this.version = versionCode;
        this.classLoader = classLoader;
    }
}
