/*
 * One eager instance exposes a public ConcurrentHashMap; callers read and write it directly, and
 * the store adds nothing beyond the map.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The next offer index of each placement, shared by the loads of this process.
 */
public final class AdIndexStore {
    private static final AdIndexStore INSTANCE = new AdIndexStore();
    public final Map<String, Integer> indexes = new ConcurrentHashMap<>();

    public static AdIndexStore getInstance() {
        return INSTANCE;
    }
}
