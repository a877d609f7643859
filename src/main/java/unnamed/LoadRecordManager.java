/*
 * Keeps a process-wide, thread-safe set of "placement/source" strings. add and remove build the
 * same key, so a remove matches only an add with identical arguments, and adding twice leaves one
 * entry.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad loads in flight or holding an ad: a placement (or request key) with the source and unit
 * (or placement) it asked.
 */
public final class LoadRecordManager {
    private static final LoadRecordManager INSTANCE = new LoadRecordManager();
    final Set<String> records = ConcurrentHashMap.newKeySet();

    public static LoadRecordManager getInstance() {
        return INSTANCE;
    }

    void add(String placementId, String sourceUnit) {
        records.add(placementId + "/" + sourceUnit);
    }

    public void remove(String placementId, String sourceUnit) {
        records.remove(placementId + "/" + sourceUnit);
    }
}
