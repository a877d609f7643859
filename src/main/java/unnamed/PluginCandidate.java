/*
 * Immutable description of a stored plugin file. name is always the package name, so PluginCache
 * keys match either field.
 */
package unnamed;

/**
 * A stored plugin file that may be loaded: its package (name), path and version.
 */
public final class PluginCandidate {
    public final String name;
    public final String packageName;
    public final String path;
    public final int versionCode;

    public PluginCandidate(String packageName, String path, int versionCode) {
        this.name = packageName;
        this.packageName = packageName;
        this.path = path;
        this.versionCode = versionCode;
    }
}
