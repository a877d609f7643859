package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdIndexStore;
import unnamed.AdRequestRegistry;
import unnamed.AdRequestReporter;
import unnamed.AdSource;
import unnamed.AtheneCreative;
import unnamed.AtheneOffer;
import unnamed.AtheneTrackReporter;
import unnamed.BaseNativeAd;
import unnamed.BaseNativeAdapter;
import unnamed.ErrorCode;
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
 * Loads offers for one placement and reports back through the listener exactly once. Timeout, no
 * fill, stale offer, loaded ads and image result each null the listener after calling it, so
 * whichever comes first wins.
 */
public class AtheneNative extends BaseNativeAdapter {

    protected Context context;
    private boolean preloadMainImage;
    private boolean preloadIconImage;
    int adCount;
    RequestParameters requestParams;
    /**
     * Set by the timeout runnable and cleared by the next load. Until then, reportResult files
     * every later result as NETWORK_TIMEOUT.
     */
    boolean timedOut;
    /**
     * Created on the thread that builds the adapter and uses that thread's Looper. Both the
     * timeout and its cancellation go through this handler.
     */
    Handler handler = new Handler();
    private float networkWeight;
    private long timeoutMillis = 15000L;
    private long expireTime = 60L;
    LoadListener listener;

    @Override
    protected final BaseNativeAdapter load(Context context, LoadListener loadListener, Map map) {
        this.context = context;

        // The key is looked up with this exact spelling.
        if (!map.containsKey("request_paramters")) {
            loadListener.onLoadFailed(ErrorCode.UNSPECIFIED);
            return this;
        }
        RequestParameters videoParams = (RequestParameters) map.get("request_paramters");
        if (videoParams == null || TextUtils.isEmpty(videoParams.placementId)) {
            loadListener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
            return this;
        }

        requestParams = videoParams;

        // Both entries must be present and boxed as Float and Long. Otherwise the unboxing casts
        // throw here.
        networkWeight = (float) map.get("network_weight");
        expireTime = (long) map.get("key_native_expire_time");
        preloadMainImage = videoParams.preloadMainImage;
        preloadIconImage = videoParams.preloadIconImage;
        adCount = videoParams.adCount;
        this.listener = loadListener;

        AdRequestReporter.reportRequest(this.context, videoParams, AdSource.ATHENE_OFFER.sourceTag);
        // Offers are queried in the background and handled on the UI thread
        Task.call(new AtheneNative$2(this), Task.BACKGROUND_EXECUTOR)
                .continueWith(new AtheneNative$1(this), Task.UI_THREAD_EXECUTOR).makeVoid();

        // Drops a timeout left over from an earlier load on this adapter before arming a new one.
        handler.removeCallbacksAndMessages(null);
        timedOut = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the listener check, so a result arriving after the timeout is still
                // reported as a timeout.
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
     * Runs on the UI thread after the background query. Multi-ad requests return a page of offers
     * starting at the stored index. Single-ad requests return one offer after checking its
     * lifetime.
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

        if (adCount > 1) {
            ArrayList<BaseNativeAd> results = new ArrayList<>();
            List<AtheneOffer> ads = offersResponse.items;
            int listSize = ads.size();
            // The index is stored per placement and advances across loads. An index past the end
            // wraps to 0.
            int j = getCurrentIndex();
            if (j >= listSize) {
                j = 0;
            }

            // Stops at the end of the list without wrapping, so fewer than adCount ads can come
            // back. Example: 5 offers, index 3, adCount 4 gives offers 3 and 4 and saves 5. The
            // next load then wraps to 0.
            for (int i = j; results.size() < adCount && i < listSize; i++) {
                AtheneOffer adObject = ads.get(i);
                AtheneNativeAd ad = new AtheneNativeAd(context, adObject, AdSource.ATHENE_OFFER, requestParams);

                ad.expireTime = expireTime;
                ad.loadTime = offersResponse.loadTime;
                ad.weight = networkWeight;
                ad.addExtra("ad_unit_id", requestParams.adUnitId);
                ad.addExtra("placement_id", requestParams.placementId);

                results.add(ad);
                j += 1;
            }
            saveCurrentIndex(j);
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

        List<AtheneOffer> ads = offersResponse.items;
        int j = getCurrentIndex();
        int listSize = ads.size();
        if (j >= listSize) {
            j = 0;
        }

        AtheneOffer offer = ads.get(j);

        // Example: validSeconds 600 makes the offer stale 600000 ms after loadTime. A validSeconds
        // of 0 skips every age check, including the three-day one.
        long loadTime = offersResponse.loadTime;
        long now = System.currentTimeMillis();
        // An offer with a lifetime is stale after three days, when the clock went back, or once its lifetime has passed
        if (offer.validSeconds != 0L && ((now - loadTime) >= 259200000 || now < loadTime || (now - loadTime) > offer.validSeconds * 1000)) {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onLoadFailed(ErrorCode.NETWORK_RETURN_NULL_RESULT);
                listener = null;
            }
            reportStatus(0, ErrorCode.NETWORK_RETURN_NULL_RESULT);
        } else {
            // The index advances only when the offer is used, so the next load takes the following
            // offer.
            saveCurrentIndex(j + 1);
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

            boolean hasImagesToDownload = preloadMainImage || preloadIconImage;
            // Delivers at once when preloading is switched off or neither image kind is asked for.
            if (requestParams.isImagePreloadDisabled() || !hasImagesToDownload) {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onLoaded(results);
                    listener = null;
                } else {
                    ad.destroy();
                }
            } else {
                String imageUrl = ad.mainImage == null ? null : ad.mainImage.url;
                String iconUrl = ad.iconImage == null ? null : ad.iconImage.url;
                List<String> images = new ArrayList<>();
                // Only URLs that are requested and not empty are fetched. The icon goes first.
                if (preloadIconImage && !TextUtils.isEmpty(iconUrl)) {
                    images.add(iconUrl);
                }
                if (preloadMainImage && !TextUtils.isEmpty(imageUrl)) {
                    images.add(imageUrl);
                }

                // The timeout stays armed while images download. The callback cancels it.
                if (!images.isEmpty()) {
                    ImageLoader.preload(context, images, new AtheneNative$4(this, iconUrl, ad, imageUrl, results));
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
     * A placement with no stored index starts at 0.
     */
    final int getCurrentIndex() {
        AdIndexStore sharedPreferencesHelper = AdIndexStore.getInstance();
        String placementId = requestParams.placementId;
        Integer num = sharedPreferencesHelper.indexes.get(placementId);
        return num == null ? 0 : num;
    }

    void saveCurrentIndex(Integer num) {
        AdIndexStore sharedPreferencesHelper = AdIndexStore.getInstance();
        String placementId = requestParams.placementId;
        sharedPreferencesHelper.indexes.put(placementId, num);
    }

    private void reportStatus(int adCount, ErrorCode errorCode) {
        reportResult(adCount, errorCode, "");
    }

    /**
     * When the load already timed out, the real code goes in as the internal error and
     * NETWORK_TIMEOUT as the code. Example: a late NETWORK_NO_FILL is reported as NETWORK_TIMEOUT
     * with the no-fill code attached.
     */
    private void reportResult(int adCount, ErrorCode errorCode, String globalId) {
        String internalError = null;
        if (timedOut) {
            internalError = errorCode.code;
            errorCode = ErrorCode.NETWORK_TIMEOUT;
        }
        LoadResultEvent buildUpon = new LoadResultEvent(globalId).setRequestInfo(requestParams, AdSource.ATHENE_OFFER.sourceTag, errorCode, internalError).setAdCount(adCount);
        StatsReporter.report(context, buildUpon.setExtra("0"));
    }


    @Override
    protected final boolean checkSdkAvailable() {
        // Class.forName throws rather than returning null when a class is absent. Any failure
        // means the SDK is treated as unavailable.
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
     * Wraps one AtheneOffer. Only the first creative and its first icon are used.
     */
    public static final class AtheneNativeAd extends BaseNativeAd {

        private Context context;
        private AdSource adType;
        private OfferTrackInfo clickHandler;
        private NativeViewMonitor mediaView;

        private RequestParameters requestParams;
        private NativeViewTracker impressionTracker;

        AtheneNativeAd(Context context, AtheneOffer adObject, AdSource analytics, RequestParameters baseParams) {

            this.context = context;
            this.requestParams = baseParams;
            this.impressionTracker = new NativeViewTracker(context);
            this.adType = analytics;

            adId = adObject.id;
            requestParameters = baseParams;
            source = adType;

            List<AtheneCreative> creatives = adObject.creatives;
            // Without creatives, the texts, images, extras and clickHandler stay unset. Impression
            // and click tracking to the offer network is then skipped.
            if (creatives != null && creatives.size() > 0) {
                AtheneCreative creative = creatives.get(0);

                callToAction = creative.callToAction;
                text = creative.description;
                title = creative.title;

                adId = adObject.id;

                List<AtheneCreative.Icon> imageList = creative.icons;
                if (imageList != null && imageList.size() > 0) {
                    iconImage = new NativeImage(imageList.get(0).url);
                }
                // Set even when imageUrl is empty. Preloading skips empty URLs.
                mainImage = new NativeImage(creative.imageUrl);

                addExtra("athene_package_name", adObject.packageName);
                addExtra("athene_download_url", adObject.downloadUrl);
                addExtra("athene_ad_id", adObject.id);
                addExtra("athene_click_url", adObject.clickUrl);
                addExtra("athene_sourceType", adObject.sourceType);
                addExtra("athene_content_type", adObject.contentType);

                addExtra("athene_ad_description", creative.description);

                addExtra("athene_redirect_time_out", Integer.valueOf(20000));
                addExtra("athene_ad_tags", adObject.tags);

                // One URL is stored as a String under one key. Several are stored as a String[]
                // under the "_array" key, so readers must check both keys.
                List<String> trackings = adObject.impressionUrls;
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


                List<String> clickTrackings = adObject.clickTrackingUrls;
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

                clickHandler = new OfferTrackInfo(this.context, this);
            }
        }

        @Override
        public final void clear(View view) {
            super.clear(view);
            if (mediaView != null) {
                mediaView.clear();
            }
            if (impressionTracker != null) {
                impressionTracker.clear(view);
            }
        }

        @Override
        public final void destroy() {
            if (mediaView != null) {
                mediaView.destroy();
            }

            // Releases the request slot keyed by requestKey and sourceTag plus placementId.
            AdRequestRegistry.getInstance().release(requestParams.requestKey, source.sourceTag + requestParams.placementId);
            NativeAdRegistry.unregister(getGlobalId());
        }

        @Override
        public final void prepare(NativeViewHolder viewBinder) {
            super.prepare(viewBinder);
            bindMediaView(viewBinder);
            if (impressionTracker != null && viewBinder.mainView != null) {
                // Clears first so a reused view is not tracked twice.
                impressionTracker.clear(viewBinder.mainView);
                impressionTracker.track(viewBinder.mainView, this);
            }

        }

        /**
         * The monitor is built once, around the first mainView seen. It attaches to the first
         * present view: media layout, then icon, then title.
         */
        private void bindMediaView(NativeViewHolder viewBinder) {
            if (mediaView == null) {
                mediaView = new NativeViewMonitor(viewBinder.mainView);
            }

            if (viewBinder.mediaLayout != null) {
                mediaView.attach(viewBinder.mediaLayout, this);
            } else if (viewBinder.iconView != null) {
                mediaView.attach(viewBinder.iconView, this);
            } else if (viewBinder.titleView != null) {
                mediaView.attach(viewBinder.titleView, this);
            }

            if (viewBinder.mediaLayout != null) {
                // Any existing content in the media layout is replaced by a single ImageView that
                // shows the icon image, cropped to fill.
                viewBinder.mediaLayout.removeAllViews();
                Context context = viewBinder.mediaLayout.getContext();

                ImageView v = new ImageView(context);
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                viewBinder.mediaLayout.addView(v);
                if (iconImage != null) {
                    ImageLoader.display(iconImage, v);
                }
            }
        }

        @Override
        public final void prepare(NativeViewHolder viewBinder, List<View> clickableViews) {
            super.prepare(viewBinder, clickableViews);
            bindMediaView(viewBinder);
            if (impressionTracker != null && viewBinder.mainView != null) {
                impressionTracker.clear(viewBinder.mainView);

                // Tracks the clickable views when there are any; otherwise the whole main view.
                if (clickableViews != null && clickableViews.size() > 0) {
                    impressionTracker.track(clickableViews, this);
                } else {
                    impressionTracker.track(viewBinder.mainView, this);
                }
            }
        }

        @Override
        public final void recordImpression(View view) {
            // The listener is notified first. Network tracking runs only when the offer carried
            // track data.
            notifyImpressed();

            if (adType == AdSource.ATHENE_OFFER && clickHandler != null) {
                OfferTrackInfo trackInfo = clickHandler;
                if (trackInfo.trackData != null) {
                    AtheneTrackReporter.reportImpression(trackInfo.context, trackInfo.trackData);
                }
            }

            StatsReporter.report(context, new ImpressionEvent(getGlobalId()).setAdInfo(requestParams, source.sourceTag, adId).setExtra("0"));
        }

        @Override
        public final void handleClick(View view) {
            notifyClicked();

            if (adType == AdSource.ATHENE_OFFER && clickHandler != null) {
                OfferTrackInfo trackInfo = clickHandler;
                if (trackInfo.trackData != null) {
                    AtheneTrackReporter.reportClick(trackInfo.context, trackInfo.trackData);
                }
            }
        }

        @Override
        public final void recordShow() {
            super.recordShow();

            StatsReporter.report(context, new ShowEvent(getGlobalId()).setAdInfo(requestParams, adId, source.sourceTag).setExtra("0"));
        }

    }

}
