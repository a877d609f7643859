package org.galvalor.stark.nativeads.adapter;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import unnamed.AtheneOfferStore;
import unnamed.dao;

/**
 * Runs on a background executor. Returns cached offers when enough remain, otherwise refreshes
 * from the service. Returns null on any failure.
 */
final class AtheneNative$2 implements Callable<Object> {
    private AtheneNative adapter;

    AtheneNative$2(AtheneNative AtheneNative) {
        this.adapter = AtheneNative;
    }

    @Override
    public final Object call() throws Exception {
        return loadOffers();
    }

    private dao loadOffers() throws Exception {
        int currentIndex;
        int i;
        AtheneOfferStore store;
        dao offerList;

        try {
            currentIndex = adapter.getCurrentIndex();
            i = adapter.adCount;
            store = AtheneOfferStore.getInstance(adapter.context);
            offerList = store.queryOffers(adapter.requestParams.placementId, adapter.requestParams.requestKey);
        } catch (Exception e) {
            return null;
        }

        // Cached offers are reused while enough of them are left after the current index
        try {
            // Index 0 always forces a refresh. Example: 5 cached offers, index 3: adCount 2 reuses
            // the cache, adCount 3 refreshes.
            if (adapter.getCurrentIndex() != 0 && offerList != null && offerList.items != null) {
                int size = offerList.items.size();

                if (offerList != null) {
                    if (!offerList.isExpired() && ((i == 1 && currentIndex < size) || (i <= (size - currentIndex)))) {
                        return offerList;
                    }
                }
            }
        } catch (Exception e) {
            // If the check itself fails, the cached list is returned as it is.
            return offerList;
        }

        try {
            // A refreshed list is read from its start.
            adapter.saveCurrentIndex(0);
            String placementId = adapter.requestParams.placementId;
            String requestKey = adapter.requestParams.requestKey;
            store.ensureService();
            Future<Integer> future = store.service.updateOfferList(AtheneOfferStore.appKey, placementId, requestKey);

            // Blocks this background thread until the update finishes. Only a result of 1 re-reads
            // the store.
            if (future != null && future.get().intValue() == 1) {
                return store.queryOffers(adapter.requestParams.placementId, adapter.requestParams.requestKey);
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }
}
