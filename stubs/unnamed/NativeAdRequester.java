package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the MobPower SDK's entry for one ad unit; every requester of a unit shares that
 * unit's manager, and so its cache.
 */
public class NativeAdRequester {
    private static final Map<String, NativeAdManager> MANAGERS = new ConcurrentHashMap<>();
    public final NativeAdManager manager;

    public NativeAdRequester(Context context, String unitId) {
        NativeAdManager existing = MANAGERS.get(unitId);
        if (existing == null) {
            existing = new NativeAdManager(unitId);
            MANAGERS.put(unitId, existing);
        }
        manager = existing;
    }
}
