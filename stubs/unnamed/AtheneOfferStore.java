package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the offer network's client, an ad service that can't be had here. The service
 * serves only what a caller gave it with serve(placementId, offers); with nothing served an
 * update finds no offers (no fill). An update copies the served offers into the store, stamped
 * with the time, where queryOffers reads them.
 */
public class AtheneOfferStore {
    public static String appKey = "";
    private static AtheneOfferStore instance;
    public OfferService service;
    private final Map<String, dao> stored = new ConcurrentHashMap<>();

    public static synchronized AtheneOfferStore getInstance(Context context) {
        if (instance == null) {
            instance = new AtheneOfferStore();
        }
        return instance;
    }

    public dao queryOffers(String placementId, String requestKey) {
        return stored.get(placementId);
    }

    public synchronized void ensureService() {
        if (service == null) {
            service = new OfferService();
        }
    }

    public class OfferService {
        private final Map<String, List<AtheneOffer>> served = new ConcurrentHashMap<>();
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void serve(String placementId, List<AtheneOffer> offers) {
            served.put(placementId, offers);
        }

        /**
         * Resolves to 1 when offers for the placement were stored, 0 when it has none.
         */
        public Future<Integer> updateOfferList(String appKey, final String placementId, String requestKey) {
            return executor.submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    List<AtheneOffer> offers = served.get(placementId);
                    if (offers == null || offers.isEmpty()) {
                        return 0;
                    }
                    dao list = new dao();
                    list.items = offers;
                    list.loadTime = System.currentTimeMillis();
                    stored.put(placementId, list);
                    return 1;
                }
            });
        }
    }
}
