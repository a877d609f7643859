/*
 * Loads native ads for one placement from a locally cached offer store and hands them to a load
 * listener. load checks the parameter map, then starts OffersLoader on a background executor;
 * OffersHandler passes its result to handleOffers on the UI thread, and a timeout is posted on the
 * handler at the same time. handleOffers picks offers from a per-placement index kept in
 * AdIndexStore and wraps each in an AtheneNativeAd. It then delivers them at once, or after
 * ImagePreloadCallback has preloaded their images. Every call through the listener field is
 * followed by setting it to null, and the timeout, OffersHandler, handleOffers and the callback
 * all check it first, so each load is answered at most once. AtheneNativeAd binds views and
 * reports impressions, clicks and shows to the offer network and to StatsReporter.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import unnamed.AdIndexStore;
import unnamed.AdRequestRegistry;
import unnamed.AdRequestReporter;
import unnamed.AdSource;
import unnamed.AtheneCreative;
import unnamed.AtheneOffer;
import unnamed.AtheneOfferStore;
import unnamed.AtheneTrackReporter;
import unnamed.BaseNativeAd;
import unnamed.BaseNativeAdapter;
import unnamed.ErrorCode;
import unnamed.ImageDownloader;
import unnamed.ImageLoadEvent;
import unnamed.ImageLoader;
import unnamed.ImpressionEvent;
import unnamed.LoadResultEvent;
import unnamed.NativeAdRegistry;
import unnamed.NativeImage;
import unnamed.NativeViewHolder;
import unnamed.NativeViewMonitor;
import unnamed.NativeViewTracker;
import unnamed.OfferTrackInfo;
import unnamed.RequestParameters;
import unnamed.ShowEvent;
import unnamed.StatsReporter;
import unnamed.dao;

/**
 * Per-load state lives in these fields, so a second load on the same instance replaces the
 * listener, the parameters and the pending timeout of the first.
 */
public class AtheneNative extends BaseNativeAdapter {

    protected Context context;
    /**
     * Copied from the request parameters on each load. When either is set and preloading is not
     * disabled, the single-ad path waits for ImagePreloadCallback before it delivers.
     */
    private boolean preloadMainImage;
    private boolean preloadIconImage;
    /**
     * Number of ads asked for. A value above 1 selects the multi-ad branch of handleOffers, and
     * OffersLoader compares it with the offers left after the current index.
     */
    int adCount;
    RequestParameters requestParams;
    /**
     * Set by the timeout runnable and cleared by the next load. Until then, reportResult files
     * every later result as NETWORK_TIMEOUT.
     */
    boolean timedOut;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the adapter. The timeout runnable is the only thing posted to it, which is why each
     * finishing path clears all of its callbacks.
     */
    Handler handler = new Handler();
    private float networkWeight;
    private long timeoutMillis = 15000L;
    /**
     * Default lifetime handed to each ad; load overwrites it from the map.
     */
    private long expireTime = 60L;
    /**
     * Acts as the answered flag of the current load: it is non-null only while no success or
     * failure has been sent.
     */
    LoadListener listener;

    /**
     * Returns this in every case. Validation failures go straight to the passed loadListener
     * before the field is set, so no timeout is armed and no stats are reported for them.
     */
    @Override
    protected final BaseNativeAdapter load(Context context, LoadListener loadListener, Map map) {
        this.context = context;

        // A missing key fails with UNSPECIFIED, while a null value or an empty placement id fails
        // with NETWORK_INVALID_PARAMETER.
        if (!map.containsKey("request_paramters")) {
            loadListener.onLoadFailed(ErrorCode.UNSPECIFIED);
            return this;
        }
        RequestParameters params = (RequestParameters) map.get("request_paramters");
        if (params == null || TextUtils.isEmpty(params.placementId)) {
            loadListener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
            return this;
        }

        requestParams = params;

        // The casts unbox a Float and a Long, so both keys must be present with those boxed types,
        // or this throws.
        networkWeight = (float) map.get("network_weight");
        expireTime = (long) map.get("key_native_expire_time");
        preloadMainImage = params.preloadMainImage;
        preloadIconImage = params.preloadIconImage;
        adCount = params.adCount;
        this.listener = loadListener;

        AdRequestReporter.reportRequest(this.context, params, AdSource.ATHENE_OFFER.sourceTag);
        // Offers are queried in the background and handled on the UI thread
        Task.call(new OffersLoader(this), Task.BACKGROUND_EXECUTOR)
                .continueWith(new OffersHandler(this), Task.UI_THREAD_EXECUTOR).makeVoid();

        // Cancels a timer left over from an earlier load on this instance and resets the flag
        // before arming a new one, so an old timer cannot fail this request.
        handler.removeCallbacksAndMessages(null);
        timedOut = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the listener is failed and dropped, so any result that
                // arrives later is reported as a timeout and not delivered.
                timedOut = true;
                if (listener != null) {
                    listener.onLoadFailed(ErrorCode.NETWORK_TIMEOUT);
                    listener = null;
                }
            }
        }, timeoutMillis);

        return this;
    }

    /**
     * Runs on the UI thread from OffersHandler. A null or empty response fails with
     * NETWORK_NO_FILL. Otherwise adCount above 1 takes the multi-ad branch and any other value
     * takes the single-ad branch. Each branch cancels the timeout before it answers the listener.
     */
    protected final void handleOffers(dao offersResponse) {

        if (offersResponse == null || (offersResponse.items == null || offersResponse.items.isEmpty())) {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onLoadFailed(ErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportStatus(0, ErrorCode.NETWORK_NO_FILL);
            return;
        }

        // Example: with 5 offers, stored index 3 and adCount 3, offers 3 and 4 are taken, the loop
        // stops at the end of the list without wrapping, and 5 is saved. The next OffersLoader run
        // then sees fewer than 3 offers left and refreshes the list.
        if (adCount > 1) {
            ArrayList<BaseNativeAd> results = new ArrayList<>();
            List<AtheneOffer> ads = offersResponse.items;
            int listSize = ads.size();
            // An index at or past the end of the list starts again from the first offer.
            int index = getCurrentIndex();
            if (index >= listSize) {
                index = 0;
            }

            for (int i = index; results.size() < adCount && i < listSize; i++) {
                AtheneOffer offer = ads.get(i);
                AtheneNativeAd ad = new AtheneNativeAd(context, offer, AdSource.ATHENE_OFFER, requestParams);

                ad.expireTime = expireTime;
                ad.loadTime = offersResponse.loadTime;
                ad.weight = networkWeight;
                ad.addExtra("ad_unit_id", requestParams.adUnitId);
                ad.addExtra("placement_id", requestParams.placementId);

                results.add(ad);
                index += 1;
            }
            saveCurrentIndex(index);
            // Ads in this branch are delivered without an image preload, a staleness check or a
            // NativeAdRegistry entry, and reportStatus sends an empty global id.
            handler.removeCallbacksAndMessages(null);
            if (results.size() <= 0) {
                if (listener != null) {
                    listener.onLoadFailed(ErrorCode.NETWORK_NO_FILL);
                    listener = null;
                }
                reportStatus(0, ErrorCode.NETWORK_NO_FILL);
            } else {
                reportStatus(results.size(), ErrorCode.RESULT_0K);
                if (listener != null) {
                    listener.onLoaded(results);
                    listener = null;
                }
            }
            return;
        }

        // Single-ad branch: exactly one offer, taken at the stored index, with the same wrap to 0
        // when the index is past the end.
        List<AtheneOffer> ads = offersResponse.items;
        int index = getCurrentIndex();
        int listSize = ads.size();
        if (index >= listSize) {
            index = 0;
        }

        AtheneOffer offer = ads.get(index);

        // Example: with validSeconds 600 and an age of 700000 ms, 700000 > 600000, so the offer is
        // stale. validSeconds 0 skips the whole check.
        long loadTime = offersResponse.loadTime;
        long now = System.currentTimeMillis();
        // An offer with a lifetime is stale after three days, when the clock went back, or once its lifetime has passed
        if (offer.validSeconds != 0L && ((now - loadTime) >= 259200000 || now < loadTime || (now - loadTime) > offer.validSeconds * 1000)) {
            // The index is not advanced here, so the next load tries the same offer again unless
            // OffersLoader refreshes the list.
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onLoadFailed(ErrorCode.NETWORK_RETURN_NULL_RESULT);
                listener = null;
            }
            reportStatus(0, ErrorCode.NETWORK_RETURN_NULL_RESULT);
        } else {
            // Advancing before delivery makes the next load take the following offer. The saved
            // value may reach the list size, which getCurrentIndex callers wrap to 0 and
            // OffersLoader treats as no offers left.
            saveCurrentIndex(index + 1);
            AtheneNativeAd ad = new AtheneNativeAd(context, offer, AdSource.ATHENE_OFFER, requestParams);
            ad.expireTime = expireTime;
            ad.loadTime = offersResponse.loadTime;
            ad.weight = networkWeight;
            ad.addExtra("ad_unit_id", requestParams.adUnitId);
            ad.addExtra("placement_id", requestParams.placementId);

            ArrayList<BaseNativeAd> results = new ArrayList<>();
            results.add(ad);

            // Registered before reporting so the global id is known. destroy() unregisters it
            // again, also when the listener is gone before the ad can be delivered.
            NativeAdRegistry.register(ad);
            reportResult(1, ErrorCode.RESULT_0K, ad.getGlobalId());

            // The ad is delivered at once when preloading is disabled or neither image flag is
            // set; otherwise delivery waits for the downloads.
            boolean hasImagesToDownload = preloadMainImage || preloadIconImage;
            if (requestParams.isImagePreloadDisabled() || !hasImagesToDownload) {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onLoaded(results);
                    listener = null;
                } else {
                    // No listener is left to take the ad, so destroy undoes the registry entry
                    // made above.
                    ad.destroy();
                }
            } else {
                String imageUrl = ad.mainImage == null ? null : ad.mainImage.url;
                String iconUrl = ad.iconImage == null ? null : ad.iconImage.url;
                // The icon is queued before the main image. A URL is left out when it is empty or
                // its flag is off, and when none remain the ad is delivered as in the no-preload
                // case.
                List<String> images = new ArrayList<>();
                if (preloadIconImage && !TextUtils.isEmpty(iconUrl)) {
                    images.add(iconUrl);
                }
                if (preloadMainImage && !TextUtils.isEmpty(imageUrl)) {
                    images.add(imageUrl);
                }

                if (!images.isEmpty()) {
                    // The timeout stays armed while the images download, and ImagePreloadCallback
                    // cancels it on either outcome.
                    ImageLoader.preload(context, images, new ImagePreloadCallback(this, iconUrl, ad, imageUrl, results));
                } else {
                    handler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onLoaded(results);
                        listener = null;
                    } else {
                        ad.destroy();
                    }
                }
            }
        }
    }


    /**
     * The position is read from the map in AdIndexStore.getInstance(), keyed by placement id, not
     * from this object, so it survives from one load to the next. It is 0 when no entry exists.
     * requestParams must already be set, which load does before either task starts.
     */
    final int getCurrentIndex() {
        Integer index = AdIndexStore.getInstance().indexes.get(requestParams.placementId);
        return index == null ? 0 : index;
    }

    void saveCurrentIndex(Integer index) {
        AdIndexStore.getInstance().indexes.put(requestParams.placementId, index);
    }

    /**
     * Used for outcomes without a delivered ad, so the global id is empty.
     */
    private void reportStatus(int adCount, ErrorCode errorCode) {
        reportResult(adCount, errorCode, "");
    }

    /**
     * After a timeout the real code moves into internalError. Example: a no-fill after the timeout
     * is sent with errorCode NETWORK_TIMEOUT and internalError set to the code of NETWORK_NO_FILL.
     */
    private void reportResult(int adCount, ErrorCode errorCode, String globalId) {
        String internalError = null;
        if (timedOut) {
            internalError = errorCode.code;
            errorCode = ErrorCode.NETWORK_TIMEOUT;
        }
        LoadResultEvent event = new LoadResultEvent(globalId).setRequestInfo(requestParams, AdSource.ATHENE_OFFER.sourceTag, errorCode, internalError).setAdCount(adCount);
        StatsReporter.report(context, event.setExtra("0"));
    }


    /**
     * Class.forName throws when a class is absent instead of returning null, so the result is true
     * exactly when both classes load and false on any exception.
     */
    @Override
    protected final boolean checkSdkAvailable() {
        try {
            Class<?> offerListClass = Class.forName("unnamed.dao");
            Class<?> taskClass = Class.forName("bolts.Task");
            if (offerListClass != null && taskClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Wraps one offer. Texts and images come only from the first creative and its first icon.
     */
    public static final class AtheneNativeAd extends BaseNativeAd {

        private Context context;
        private AdSource adType;
        private OfferTrackInfo trackInfo;
        private NativeViewMonitor viewMonitor;

        private RequestParameters requestParams;
        private NativeViewTracker impressionTracker;

        /**
         * adId and source are set before the creatives are checked, so they are present even when
         * the rest stays empty.
         */
        AtheneNativeAd(Context context, AtheneOffer offer, AdSource adSource, RequestParameters params) {

            this.context = context;
            this.requestParams = params;
            this.impressionTracker = new NativeViewTracker(context);
            this.adType = adSource;

            adId = offer.id;
            requestParameters = params;
            source = adType;

            List<AtheneCreative> creatives = offer.creatives;
            // Without creatives, the texts, images, extras and trackInfo stay unset. Impression
            // and click tracking to the offer network is then skipped.
            if (creatives != null && creatives.size() > 0) {
                AtheneCreative creative = creatives.get(0);

                callToAction = creative.callToAction;
                text = creative.description;
                title = creative.title;

                adId = offer.id;

                List<AtheneCreative.Icon> imageList = creative.icons;
                if (imageList != null && imageList.size() > 0) {
                    iconImage = new NativeImage(imageList.get(0).url);
                }
                // The main image object is created whenever a creative exists, even with a null
                // imageUrl; handleOffers then leaves an empty URL out of the preload.
                mainImage = new NativeImage(creative.imageUrl);

                addExtra("athene_package_name", offer.packageName);
                addExtra("athene_download_url", offer.downloadUrl);
                addExtra("athene_ad_id", offer.id);
                addExtra("athene_click_url", offer.clickUrl);
                addExtra("athene_sourceType", offer.sourceType);
                addExtra("athene_content_type", offer.contentType);

                addExtra("athene_ad_description", creative.description);

                addExtra("athene_redirect_time_out", Integer.valueOf(20000));
                addExtra("athene_ad_tags", offer.tags);

                // One URL is stored as a string under the plain key, and two or more are copied
                // into an array under the _array key. No URLs means no extra. Click tracking below
                // uses the same split.
                List<String> trackings = offer.impressionUrls;
                if (trackings != null && trackings.size() > 0) {
                    if (trackings.size() == 1) {
                        addExtra("athene_impression_url", trackings.get(0));
                    } else {
                        String[] trackingArray = new String[trackings.size()];
                        for (int i = 0; i < trackings.size(); i++) {
                            trackingArray[i] = trackings.get(i);
                        }
                        addExtra("athene_impression_url_array", trackingArray);
                    }
                }


                List<String> clickTrackings = offer.clickTrackingUrls;
                if (clickTrackings != null && clickTrackings.size() > 0) {
                    if (clickTrackings.size() == 1) {
                        addExtra("athene_clickTracking", clickTrackings.get(0));
                    } else {
                        String[] trackingArray = new String[clickTrackings.size()];
                        for (int i = 0; i < clickTrackings.size(); i++) {
                            trackingArray[i] = clickTrackings.get(i);
                        }
                        addExtra("athene_clickTracking_array", trackingArray);
                    }
                }

                // Built last, from this ad, once every extra is set. It stays null without
                // creatives, and recordImpression and handleClick check for that.
                trackInfo = new OfferTrackInfo(this.context, this);
            }
        }

        /**
         * Releases the base binding first, then the view monitor and the impression tracking tied
         * to this view.
         */
        @Override
        public final void clear(View view) {
            super.clear(view);
            if (viewMonitor != null) {
                viewMonitor.clear();
            }
            if (impressionTracker != null) {
                impressionTracker.clear(view);
            }
        }

        /**
         * Releases the view monitor, frees the request slot keyed by the request key and by source
         * tag plus placement id, and removes the global id from NativeAdRegistry. handleOffers and
         * ImagePreloadCallback call it for ads that are not delivered.
         */
        @Override
        public final void destroy() {
            if (viewMonitor != null) {
                viewMonitor.destroy();
            }

            AdRequestRegistry.getInstance().release(requestParams.requestKey, source.sourceTag + requestParams.placementId);
            NativeAdRegistry.unregister(getGlobalId());
        }

        /**
         * Clears any earlier tracking of mainView before tracking it again, so a view that is
         * prepared again starts from a clean state.
         */
        @Override
        public final void prepare(NativeViewHolder viewBinder) {
            super.prepare(viewBinder);
            bindMediaView(viewBinder);
            if (impressionTracker != null && viewBinder.mainView != null) {
                impressionTracker.clear(viewBinder.mainView);
                impressionTracker.track(viewBinder.mainView, this);
            }

        }

        /**
         * The monitor is created once, around the first mainView, and later calls reuse it even
         * for another holder. It attaches to the first present view in the order mediaLayout,
         * iconView, titleView. mediaLayout is emptied and given one center-cropped ImageView that
         * shows iconImage.
         */
        private void bindMediaView(NativeViewHolder viewBinder) {
            if (viewMonitor == null) {
                viewMonitor = new NativeViewMonitor(viewBinder.mainView);
            }

            if (viewBinder.mediaLayout != null) {
                viewMonitor.attach(viewBinder.mediaLayout, this);
            } else if (viewBinder.iconView != null) {
                viewMonitor.attach(viewBinder.iconView, this);
            } else if (viewBinder.titleView != null) {
                viewMonitor.attach(viewBinder.titleView, this);
            }

            if (viewBinder.mediaLayout != null) {
                viewBinder.mediaLayout.removeAllViews();
                Context context = viewBinder.mediaLayout.getContext();

                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                viewBinder.mediaLayout.addView(imageView);
                if (iconImage != null) {
                    ImageLoader.display(iconImage, imageView);
                }
            }
        }

        /**
         * Tracking is cleared for mainView, then the clickable views are tracked when the list is
         * non-empty, and mainView otherwise.
         */
        @Override
        public final void prepare(NativeViewHolder viewBinder, List<View> clickableViews) {
            super.prepare(viewBinder, clickableViews);
            bindMediaView(viewBinder);
            if (impressionTracker != null && viewBinder.mainView != null) {
                impressionTracker.clear(viewBinder.mainView);

                if (clickableViews != null && clickableViews.size() > 0) {
                    impressionTracker.track(clickableViews, this);
                } else {
                    impressionTracker.track(viewBinder.mainView, this);
                }
            }
        }

        /**
         * The order is base notification, then the offer-network impression (only for ATHENE_OFFER
         * with track data), then an ImpressionEvent that is sent in every case.
         */
        @Override
        public final void recordImpression(View view) {
            notifyImpressed();

            if (adType == AdSource.ATHENE_OFFER && trackInfo != null) {
                if (trackInfo.trackData != null) {
                    AtheneTrackReporter.reportImpression(trackInfo.context, trackInfo.trackData);
                }
            }

            StatsReporter.report(context, new ImpressionEvent(getGlobalId()).setAdInfo(requestParams, source.sourceTag, adId).setExtra("0"));
        }

        /**
         * Unlike recordImpression, no StatsReporter event is sent for a click.
         */
        @Override
        public final void handleClick(View view) {
            notifyClicked();

            if (adType == AdSource.ATHENE_OFFER && trackInfo != null) {
                if (trackInfo.trackData != null) {
                    AtheneTrackReporter.reportClick(trackInfo.context, trackInfo.trackData);
                }
            }
        }

        /**
         * Sends a ShowEvent after the base class has recorded the show.
         */
        @Override
        public final void recordShow() {
            super.recordShow();

            StatsReporter.report(context, new ShowEvent(getGlobalId()).setAdInfo(requestParams, adId, source.sourceTag).setExtra("0"));
        }

    }

    /**
     * Runs on the UI thread. It skips handleOffers when the task is null or the listener is
     * already gone, as after a timeout. A null result from OffersLoader reaches handleOffers and
     * becomes NETWORK_NO_FILL. The returned value is thrown away by makeVoid.
     */
    static final class OffersHandler implements Continuation<Object, Object> {
        private AtheneNative adapter;

        OffersHandler(AtheneNative adapter) {
            this.adapter = adapter;
        }

        @Override
        public final Object then(Task<Object> task) throws Exception {
            if (task != null && adapter.listener != null) {
                adapter.handleOffers((dao) task.getResult());
            }
            return true;
        }
    }

    /**
     * Runs on the background executor and turns every failure into a null result instead of an
     * exception.
     */
    static final class OffersLoader implements Callable<Object> {
        private AtheneNative adapter;

        OffersLoader(AtheneNative adapter) {
            this.adapter = adapter;
        }

        @Override
        public final Object call() throws Exception {
            return loadOffers();
        }

        private dao loadOffers() throws Exception {
            int currentIndex;
            int count;
            AtheneOfferStore store;
            dao offerList;

            // Any exception while reading the index or querying the store ends the load with null,
            // which becomes a no-fill.
            try {
                currentIndex = adapter.getCurrentIndex();
                count = adapter.adCount;
                store = AtheneOfferStore.getInstance(adapter.context);
                offerList = store.queryOffers(adapter.requestParams.placementId, adapter.requestParams.requestKey);
            } catch (Exception e) {
                return null;
            }

            // Cached offers are reused while enough of them are left after the current index
            try {
                if (adapter.getCurrentIndex() != 0 && offerList != null && offerList.items != null) {
                    int size = offerList.items.size();

                    if (offerList != null) {
                        // Example: with 10 cached offers, index 4 and count 3, 3 <= 6, so the list
                        // is reused. A stored index of 0 or an expired list always leads to a
                        // refresh.
                        if (!offerList.isExpired() && ((count == 1 && currentIndex < size) || (count <= (size - currentIndex)))) {
                            return offerList;
                        }
                    }
                }
            } catch (Exception e) {
                // An error during this check returns the cached list as it is, skipping the
                // refresh.
                return offerList;
            }

            try {
                // The index is reset before the refresh so that handleOffers starts from the first
                // new offer.
                adapter.saveCurrentIndex(0);
                String placementId = adapter.requestParams.placementId;
                String requestKey = adapter.requestParams.requestKey;
                store.ensureService();
                Future<Integer> future = store.service.updateOfferList(AtheneOfferStore.appKey, placementId, requestKey);

                // future.get blocks this background thread until the update ends. Only a result of
                // 1 leads to a new query; any other value, a null future or an exception gives
                // null.
                if (future != null && future.get().intValue() == 1) {
                    return store.queryOffers(adapter.requestParams.placementId, adapter.requestParams.requestKey);
                }
                return null;
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Image preload callback. Both outcomes cancel the timeout, deliver or fail at most once, and
     * always report image-load stats. An ad that is not delivered is destroyed.
     */
    static final class ImagePreloadCallback implements ImageDownloader.Callback {
        /**
         * The URLs as they were before the download, used to match each returned image back to its
         * slot.
         */
        private String iconUrl;
        private AtheneNativeAd ad;
        private AtheneNative adapter;
        private String imageUrl;
        private ArrayList ads;

        ImagePreloadCallback(AtheneNative adapter, String iconUrl, AtheneNativeAd ad, String imageUrl, ArrayList ads) {
            this.adapter = adapter;
            this.iconUrl = iconUrl;
            this.ad = ad;
            this.imageUrl = imageUrl;
            this.ads = ads;
        }

        /**
         * Cancels the timeout, then sends an empty result to onFailure. Each image goes to the
         * icon when its URL matches iconUrl, and otherwise to the main image when it matches
         * imageUrl. If both URLs are equal the icon takes it, and images with other URLs are
         * ignored.
         */
        @Override
        public final void onSuccess(ArrayList<NativeImage> images) {
            adapter.handler.removeCallbacksAndMessages(null);
            if (images == null || images.isEmpty()) {
                onFailure(ErrorCode.IMAGE_DOWNLOAD_FAILURE);
                return;
            }
            int size = images.size();
            for (int i = 0; i < size; i++) {
                NativeImage image = images.get(i);
                if (image != null) {
                    if (!TextUtils.isEmpty(this.iconUrl) && this.iconUrl.equals(image.url)) {
                        this.ad.iconImage = image;
                    } else if (!TextUtils.isEmpty(this.imageUrl) && this.imageUrl.equals(image.url)) {
                        this.ad.mainImage = image;
                    }
                }
            }

            // The listener is gone after a timeout, so the ad is destroyed to undo its
            // registration.
            if (adapter.listener != null) {
                adapter.listener.onLoaded(this.ads);
                adapter.listener = null;
            } else {
                this.ad.destroy();
            }

            // Sent after delivery with RESULT_0K, whether or not the listener was still present.
            StatsReporter.report(adapter.context, new ImageLoadEvent(this.ad.getGlobalId()).setAdInfo(adapter.requestParams, this.ad.source.sourceTag, this.ad.adId, ErrorCode.RESULT_0K).setExtra("0"));
        }

        /**
         * The ad is destroyed in every case, since handleOffers registered it before the preload
         * began. The stats event carries the same error code that was given to the listener.
         */
        @Override
        public final void onFailure(ErrorCode errorCode) {
            adapter.handler.removeCallbacksAndMessages(null);
            if (adapter.listener != null) {
                adapter.listener.onLoadFailed(errorCode);
                adapter.listener = null;
            }
            ad.destroy();
            StatsReporter.report(adapter.context, new ImageLoadEvent(ad.getGlobalId()).setAdInfo(adapter.requestParams, ad.source.sourceTag, ad.adId, errorCode).setExtra("0"));
        }
    }
}
