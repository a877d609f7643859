package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The request slots in use: a request key with the source tag and placement it asked.
 */
public final class AdRequestRegistry {
    private static final AdRequestRegistry INSTANCE = new AdRequestRegistry();
    final Set<String> slots = ConcurrentHashMap.newKeySet();

    public static AdRequestRegistry getInstance() {
        return INSTANCE;
    }

    void acquire(String requestKey, String slot) {
        slots.add(requestKey + "/" + slot);
    }

    public void release(String requestKey, String slot) {
        slots.remove(requestKey + "/" + slot);
    }
}
