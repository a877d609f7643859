package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded plugins by package name; read while other threads add to it.
 */
public final class PluginMap<K, V> extends ConcurrentHashMap<K, V> {
}
