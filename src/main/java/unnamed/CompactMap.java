package unnamed;

import java.util.LinkedHashMap;

/**
 * A small map that keeps its keys in the order they were first put.
 */
public final class CompactMap<K, V> extends LinkedHashMap<K, V> {
}
