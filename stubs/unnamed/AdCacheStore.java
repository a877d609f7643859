package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MobPower SDK's ad cache of one unit: ads loaded earlier and not yet handed
 * out, primary first.
 */
public class AdCacheStore {
    public final List<bju> primaryCache = new ArrayList<>();
    public final List<bju> secondaryCache = new ArrayList<>();

    public synchronized List<bju> getAds(int count) {
        List<bju> ads = new ArrayList<>();
        for (bju ad : primaryCache) {
            if (ads.size() < count) ads.add(ad);
        }
        for (bju ad : secondaryCache) {
            if (ads.size() < count) ads.add(ad);
        }
        return ads;
    }

    public synchronized void removeAds(List<bju> ads) {
        primaryCache.removeAll(ads);
        secondaryCache.removeAll(ads);
    }
}
