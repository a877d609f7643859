/*
 * Maps global ids to ads in a concurrent map. Registering an ad whose id is already present
 * replaces the earlier ad.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded ads of this process by global id.
 */
public final class NativeAdRegistry {
    static final Map<String, BaseNativeAd> ADS = new ConcurrentHashMap<>();

    public static void register(BaseNativeAd ad) {
        ADS.put(ad.getGlobalId(), ad);
    }

    public static void unregister(String globalId) {
        ADS.remove(globalId);
    }
}
