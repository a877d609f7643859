/*
 * A static ConcurrentHashMap keyed by getAdId: put replaces an ad with the same id, and remove
 * skips null because the map rejects null keys.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NativeAdapter ads loaded and not yet destroyed, by ad id.
 */
public final class AdCache {
    static final Map<String, BaseNativeAd> ADS = new ConcurrentHashMap<>();

    public static void put(BaseNativeAd ad) {
        ADS.put(ad.getAdId(), ad);
    }

    public static void remove(String adId) {
        if (adId != null) {
            ADS.remove(adId);
        }
    }
}
