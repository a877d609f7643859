package unnamed;

import java.util.Set;

/**
 * What a plugin makes known to the host without being loaded: its classes, provider authorities
 * and meta-data keys.
 */
public final class PluginExports {
    private final String packageName;
    private final Set<String> classNames;
    private final Set<String> authorities;
    private final Set<String> metaDataKeys;

    public PluginExports(String packageName, Set<String> classNames, Set<String> authorities, Set<String> metaDataKeys) {
        this.packageName = packageName;
        this.classNames = classNames;
        this.authorities = authorities;
        this.metaDataKeys = metaDataKeys;
    }

    public String getPackageName() {
        return packageName;
    }

    public Set<String> getClassNames() {
        return classNames;
    }

    public Set<String> getAuthorities() {
        return authorities;
    }

    public Set<String> getMetaDataKeys() {
        return metaDataKeys;
    }
}
