/*
 * Adapts an ad SDK, reached through NativeAdRequester and NativeAdManager, into a NativeAdapter
 * that returns one native ad. loadAd validates the request and starts an inner loader, which
 * registers itself as the manager's listener, serves ads from the manager's cache or starts a
 * load, and posts a timeout. onAdLoaded copies the first ad's texts and image URLs into the
 * BaseNativeAd fields, caches the loader, optionally preloads images and then reports. The loader
 * clears the listener after every report, so only the first outcome reaches it. prepare registers
 * views with the manager; destroy releases its loaders, trackers and caches.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdCache;
import unnamed.AdCacheStore;
import unnamed.AdSourceType;
import unnamed.BaseNativeAd;
import unnamed.ClickEvent;
import unnamed.DefaultAdLoader;
import unnamed.ErrorCode;
import unnamed.EventLogger;
import unnamed.ImageDownloader;
import unnamed.ImageLoader;
import unnamed.ImageLoadEvent;
import unnamed.ImpressionEvent;
import unnamed.ImpressionTracker;
import unnamed.LoadEvent;
import unnamed.LoadRecordManager;
import unnamed.NativeAdListener;
import unnamed.NativeAdManager;
import unnamed.NativeAdRequester;
import unnamed.NativeAdapter;
import unnamed.NativeImage;
import unnamed.NativeError;
import unnamed.NativeViewHolder;
import unnamed.RequestParameter;
import unnamed.RequestTracker;
import unnamed.SdkInitializer;
import unnamed.SdkLog;
import unnamed.SdkState;
import unnamed.ViewHelper;
import unnamed.bju;

public class MobPowerNative extends NativeAdapter {
    /**
     * Stored exactly as passed in, not as the application context, and handed on to the loader.
     */
    private Context context;
    private MobPowerNativeLoader loader;

    /**
     * Every missing or empty parameter fails at once with NETWORK_INVALID_PARAMETER; otherwise the
     * outcome arrives later through listener. Weight and expire time must be stored as a Float and
     * a Long, because the casts unbox them.
     */
    @Override
    protected final NativeAdapter loadAd(Context context, final LoadListener listener,
        final Map<String, Object> serverExtras) {
        this.context = context;

        if (serverExtras.containsKey("request_paramters")) {
            final RequestParameter requestParams = (RequestParameter) serverExtras.get("request_paramters");

            if (requestParams != null && !TextUtils.isEmpty(requestParams.unitId)) {
                String mNetworkUnitId = "";
                try {
                    mNetworkUnitId = requestParams.unitId;
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(mNetworkUnitId)) {
                    listener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
                } else {
                    final float networkWeight = (float) serverExtras.get("network_weight");
                    long mExpirationTime = (long) serverExtras.get("key_native_expire_time");

                    loader = new MobPowerNativeLoader(this.context, mNetworkUnitId, requestParams, networkWeight,
                        mExpirationTime, listener);
                    loader.requestAd();
                }
            } else {
                listener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            listener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
        }

        return this;
    }

    /**
     * Returns false on every path, including after SdkInitializer.init has run. Both manifest
     * values go through String.valueOf, so a missing api key string becomes the text "null" and
     * the app id int becomes its decimal form. Only NameNotFoundException is caught; init then
     * runs with null for any value not yet read.
     */
    @Override
    public final boolean init(Context context) {
        if (!isSdkAvailable())
            return false;
        else {
            String token = null;
            String appId = null;
            try {
                token = String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("mob_power_api_key"));
                appId = String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("mob_power_app_Id"));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            SdkInitializer.init(context, appId, token);
        }
        return false;
    }

    /**
     * True only when the SDK's ad class unnamed.bju resolves through Class.forName.
     */
    @Override
    protected final boolean isSdkAvailable() {
        try {
            if (Class.forName("unnamed.bju") != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * One loader serves one request. It is the NativeAdListener the manager calls back and also
     * the ad object handed to the LoadListener.
     */
    final class MobPowerNativeLoader extends BaseNativeAd implements NativeAdListener {
        // configs
        long timeoutMillis = 15 * 1000;
        NativeAdRequester adLoader;
        // listener
        LoadListener listener;
        // data
        Context context;
        // request params
        RequestParameter requestParams;
        String adUnitId;
        Handler handler;
        /**
         * Set by destroy. The timeout runnable then skips its report, and the image callbacks skip
         * their ImageLoadEvent.
         */
        boolean destroyed;
        // view
        private ViewHelper viewHelper;
        private ImpressionTracker impressionTracker;
        private float weight;
        /**
         * The first ad of the manager's list. It stays null until onAdLoaded, and prepare checks
         * it before registering views.
         */
        private bju nativeAd;
        private boolean loadMainImage;
        private boolean loadIconImage;
        private long expireTime;
        /**
         * Set only by the timeout runnable; trackLoad then logs later outcomes as NETWORK_TIMEOUT.
         */
        private boolean timedOut;

        /**
         * The 15 s default is kept unless requestParams.timeout is positive. loadMainImage and
         * loadIconImage decide which URLs are prefetched.
         */
        public MobPowerNativeLoader(Context context, String adUnitId, RequestParameter requestParams,
            float weight, long expire, LoadListener listener) {
            this.context = context;
            this.requestParams = requestParams;
            this.viewHelper = new ViewHelper(this.context);
            this.adUnitId = adUnitId;
            if (requestParams.timeout > 0) {
                this.timeoutMillis = requestParams.timeout;
            }
            this.weight = weight;
            loadMainImage = requestParams.loadMainImage;
            loadIconImage = requestParams.loadIconImage;
            expireTime = expire;
            this.listener = listener;
            handler = new Handler();
        }

        /**
         * After a timeout, the original code's message becomes the description and NETWORK_TIMEOUT
         * is logged. For example, an error mapped to CONNECTION_ERROR after the timer fired is
         * logged as NETWORK_TIMEOUT with CONNECTION_ERROR.message. requestId tags the event and is
         * empty for errors.
         */
        private void trackLoad(int mResult, ErrorCode erroCode, String requestId) {
            String desc = null;
            if (timedOut) {
                desc = erroCode.message;
                erroCode = ErrorCode.NETWORK_TIMEOUT;
            }

            EventLogger.log(context, new LoadEvent(
                requestId).withParams(requestParams, AdSourceType.MOBPOWER_NATIVE.key, erroCode, desc)
                .withResultCode(mResult).withAdStyle("0"));

        }

        private void requestAd() {
            RequestTracker.trackRequest(context, requestParams, AdSourceType.MOBPOWER_NATIVE.key);

            adLoader = new NativeAdRequester(context, adUnitId);
            // The manager reports to this loader only if the SDK is initialized when the request
            // starts. Otherwise no SDK callback arrives, and the timeout is the only possible
            // outcome.
            NativeAdManager listenerManager = adLoader.manager;
            try {
                if (SdkState.isInitialized()) {
                    listenerManager.listener = this;
                }
            } catch (Exception ignored) {
            }
            // Serve straight from the SDK cache when it holds enough ads, otherwise start a load
            NativeAdManager manager = adLoader.manager;
            try {
                if (SdkState.isInitialized()) {
                    // When the cache returns at least adCount ads, they are copied, removed from
                    // the cache and delivered at once. onAdLoaded can therefore run inside this
                    // call, before the timeout is posted.
                    List<bju> cachedAds = manager.adCache.getAds(manager.adCount);
                    if (cachedAds.size() >= manager.adCount) {
                        SdkLog.info(NativeAdManager.TAG, "native loadads----cache is full-------return callback");
                        List<bju> readyAds = new ArrayList<>();
                        readyAds.addAll(cachedAds);
                        manager.adCache.removeAds(cachedAds);
                        if (manager.listener != null) {
                            manager.listener.onAdLoaded(readyAds);
                        }
                    } else if (manager.loading) {
                        SdkLog.info(NativeAdManager.TAG, "calling loadAd, please wait------");
                    } else {
                        // A partial cache hit seeds pendingAds, and only the shortfall is
                        // requested: with adCount 3 and one cached ad, the chosen loader is asked
                        // for 2. The first sourceOrder entry picks the loader: value 1 selects the
                        // secondary loader when it exists; any other value, or a missing secondary
                        // loader, selects the default one. sourceIndex moves to 1 either way.
                        manager.loading = true;
                        manager.sourceIndex = 0;
                        manager.pendingAds.clear();
                        manager.pendingAds.addAll(cachedAds);
                        if (manager.sourceOrder.get(manager.sourceIndex).intValue() == 1
                            && manager.secondaryLoader != null) {
                            manager.sourceIndex++;
                            manager.secondaryLoader.load(manager.adCount - cachedAds.size());
                        } else {
                            manager.sourceIndex++;
                            manager.defaultLoader.load(manager.adCount - cachedAds.size());
                        }
                    }
                }
            } catch (Exception e) {
                // Resetting loading after an exception keeps later requests from being stuck in
                // the wait branch.
                manager.loading = false;
            }
            // If the cache path above delivered synchronously, its handler cleanup ran before this
            // post, so this runnable is still scheduled. When that delivery has already reported,
            // the cleared listener means the runnable only sets timedOut.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    timedOut = true;
                    if (!destroyed) {
                        if (listener != null) {
                            listener.onLoadFailed(ErrorCode.NETWORK_TIMEOUT);
                            listener = null;
                        }
                    }
                }
            }, timeoutMillis);
        }

        /**
         * Code 2 maps to CONNECTION_ERROR and code 3 to SERVER_ERROR; 3 is also the code
         * onAdLoaded builds when the first ad is null. Any other code, or a null error, gives
         * UNSPECIFIED. The mapping runs only while a listener is set, so an error arriving after
         * an earlier outcome is logged as UNSPECIFIED.
         */
        @Override
        public final void onAdError(NativeError adError) {
            handler.removeCallbacksAndMessages(null);
            ErrorCode rm = ErrorCode.UNSPECIFIED;
            if (listener != null) {
                if (adError != null) {
                    switch (adError.code) {
                        case 2:
                            rm = ErrorCode.CONNECTION_ERROR;
                            break;
                        case 3:
                            rm = ErrorCode.SERVER_ERROR;
                            break;
                        default:
                            rm = ErrorCode.UNSPECIFIED;
                            break;
                    }
                }
                listener.onLoadFailed(rm);

                listener = null;
            }
            String requestId = "";
            trackLoad(0, rm, requestId);
        }

        @Override
        public final void onAdLoaded(List<bju> nativeAdList) {
            // An empty list produces no report and leaves the outcome to the timeout. Only the
            // first ad of a longer list is used.
            if (nativeAdList.size() > 0) {
                nativeAd = nativeAdList.get(0);
                if (nativeAd != null) {
                    title = nativeAd.title;
                    text = nativeAd.description;
                    callToAction = nativeAd.callToAction;
                    sourceType = AdSourceType.MOBPOWER_NATIVE;
                    loadTime = System.currentTimeMillis();
                    networkWeight = weight;
                    expirationTime = expireTime;
                    requestParameter = requestParams;
                    rawAd = nativeAd;
                    String iconUrl = nativeAd.iconUrl;
                    String imageUrl = nativeAd.imageUrl;
                    // A missing URL still gets an empty NativeImage, so mainImage and iconImage
                    // are non-null from here on.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        mainImage = new NativeImage(imageUrl);
                    } else {
                        mainImage = new NativeImage();
                    }
                    if (!TextUtils.isEmpty(iconUrl)) {
                        iconImage = new NativeImage(iconUrl);
                    } else {
                        iconImage = new NativeImage();
                    }
                    final List ads = new ArrayList<>();

                    ads.add(this);
                    // 添加到缓存
                    AdCache.put(this);
                    // The load is logged as successful under this ad's id before any image
                    // preload; an image failure is recorded separately as an ImageLoadEvent.
                    trackLoad(1, ErrorCode.RESULT_0K, getAdId());

                    // Prefetch runs only when lazy loading is off and at least one flag is set.
                    // loadMainImage selects the main image and loadIconImage the icon. If no
                    // selected URL is non-empty, the load fails with IMAGE_URL_EMPTY although the
                    // ad is already in AdCache.
                    if (!requestParams.isLazyLoadImage() && (loadIconImage || loadMainImage)) {

                        List<String> urls = new ArrayList<>();
                        if (loadMainImage && !TextUtils.isEmpty(imageUrl)) {
                            urls.add(imageUrl);
                        }
                        if (loadIconImage && !TextUtils.isEmpty(iconUrl)) {
                            urls.add(iconUrl);
                        }
                        if (!urls.isEmpty()) {
                            // The timeout stays pending during the preload. Whichever of the
                            // preload callback or the timeout runs first reports, and the cleared
                            // listener silences the other.
                            ImageLoader.preload(context, urls, new ImageDownloader.Callback() {
                                @Override
                                public final void onSuccess(ArrayList<NativeImage> list) {
                                    handler.removeCallbacksAndMessages(null);
                                    // A null or empty result counts as a download failure, even
                                    // though the ad remains in AdCache.
                                    if (list == null || list.isEmpty()) {
                                        if (listener != null) {
                                            listener.onLoadFailed(ErrorCode.IMAGE_DOWNLOAD_FAILURE);

                                            listener = null;
                                        }
                                    } else {
                                        // Each returned image replaces the placeholder whose URL
                                        // it matches, and the main URL is checked first. When the
                                        // icon and main URLs are equal, the image goes only to
                                        // mainImage and iconImage keeps its unloaded placeholder.
                                        // Success is reported even if only one of the requested
                                        // images came back.
                                        for (int i = 0, size = list.size(); i < size; i++) {
                                            NativeImage image = list.get(i);
                                            if (image != null) {
                                                if (!TextUtils.isEmpty(imageUrl)
                                                    && imageUrl.equals(image.url)) {
                                                    mainImage = image;
                                                } else if (!TextUtils.isEmpty(iconUrl)
                                                    && iconUrl.equals(image.url)) {
                                                    iconImage = image;
                                                }
                                            }
                                        }
                                        if (listener != null) {
                                            listener.onLoadSuccess(ads);

                                            listener = null;
                                        }

                                        if (!destroyed) {
                                            // ads holds only this loader, so the logged id is
                                            // always this ad's id; the failure branch below
                                            // computes it the same way.
                                            final String adUnitId =
                                                (ads != null && ads.size() == 1) ? ((MobPowerNativeLoader) ads
                                                    .get(0)).getAdId() : "";

                                            EventLogger.log(context, new ImageLoadEvent(
                                                adUnitId).withParams(requestParams,
                                                AdSourceType.MOBPOWER_NATIVE.key, "", ErrorCode.RESULT_0K)
                                                .withAdStyle("0"));
                                        }

                                    }
                                }

                                @Override
                                public final void onFailure(ErrorCode errorCode) {
                                    // The preload's own error code is passed unchanged to both the
                                    // listener and the log.
                                    handler.removeCallbacksAndMessages(null);
                                    if (listener != null) {
                                        listener.onLoadFailed(errorCode);

                                        listener = null;
                                    }
                                    if (!destroyed) {
                                        final String adUnitId =
                                            (ads != null && ads.size() == 1) ? ((MobPowerNativeLoader) ads
                                                .get(0)).getAdId() : "";

                                        EventLogger.log(context, new ImageLoadEvent(
                                            adUnitId).withParams(requestParams,
                                            AdSourceType.MOBPOWER_NATIVE.key, "", errorCode)
                                            .withAdStyle("0"));
                                    }
                                }
                            });
                        } else {
                            handler.removeCallbacksAndMessages(null);
                            if (listener != null) {
                                listener.onLoadFailed(ErrorCode.IMAGE_URL_EMPTY);

                                listener = null;
                            }
                        }
                    } else {
                        // Without preloading, the ad is reported at once, and its images stay as
                        // URL-only NativeImage objects.
                        handler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            // 最终回调参数
                            listener.onLoadSuccess(ads);

                            listener = null;
                        }
                    }
                } else {
                    // A null first ad becomes an error with code 3, which onAdError maps to
                    // SERVER_ERROR.
                    NativeError error = new NativeError();
                    error.code = 3;
                    onAdError(error);
                }
            }
        }

        @Override
        public final void onAdClicked() {
            this.notifyClick();
        }

        @Override
        public final void prepare(NativeViewHolder viewHolder, List<View> list) {
            // Both base-class prepare overloads run: the list overload here, and the
            // single-argument one inside prepare(viewHolder).
            super.prepare(viewHolder, list);
            prepare(viewHolder);
        }

        @Override
        public final void prepare(NativeViewHolder viewHolder) {
            super.prepare(viewHolder);
            try {
                // View registration needs a mainView, a requester and a loaded ad. Before
                // onAdLoaded, nativeAd is null, so only the media view and impression tracking
                // below are set up.
                if (viewHelper != null && viewHolder.mainView != null) {
                    viewHelper.update(viewHolder.mainView);
                    if (adLoader != null && nativeAd != null) {
                        if (viewHolder.callToActionView != null) {
                            viewHolder.callToActionView.setClickable(false);
                        }

                        NativeAdRequester loader = MobPowerNativeLoader.this.adLoader;

                        View containerView = viewHolder.mainView;
                        NativeAdManager manager = loader.manager;
                        try {
                            if (SdkState.isInitialized()) {
                                // For adType 0, the container is registered with its direct
                                // children only, not deeper descendants, or with no children when
                                // mainView is not a ViewGroup. adType 1 registers through the
                                // secondary loader, and other values register nothing.
                                // Registration is skipped while the SDK is not initialized, and
                                // any exception is swallowed.
                                if (nativeAd.adType == 0) {
                                    if (containerView != null && containerView instanceof ViewGroup) {
                                        List<View> children = new ArrayList<>();
                                        for (int i = 0; i < ((ViewGroup) containerView).getChildCount(); i++) {
                                            children.add(((ViewGroup) containerView).getChildAt(i));
                                        }
                                        manager.registerView(nativeAd, containerView, children);
                                    } else {
                                        manager.registerView(nativeAd, containerView, null);
                                    }
                                }
                                if (nativeAd.adType == 1) {
                                    manager.secondaryLoader.registerView(nativeAd,
                                        containerView, null);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                    }
                }
                // The tracker is rooted at the first mainView passed in and reused by later
                // prepare calls.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(viewHolder.mainView);
                }

                // The container's contents are replaced by a single ImageView that fills it.
                // Because mainImage is non-null after a load, the display step is skipped only
                // before onAdLoaded.
                if (viewHolder.mediaViewContainer != null) {
                    viewHolder.mediaViewContainer.removeAllViews();
                    ImageView imageView = new android.widget.ImageView(viewHolder.mediaViewContainer.getContext());
                    imageView.setLayoutParams(
                        new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));

                    viewHolder.mediaViewContainer.addView(imageView);

                    if (mainImage != null) {
                        // set image url
                        ImageLoader.display(mainImage, imageView);
                    }
                }

                // Only the first present view among the media container, icon and title is watched
                // for impressions; with none of them, no impression is tracked.
                if (viewHolder.mediaViewContainer != null) {
                    impressionTracker.addView(viewHolder.mediaViewContainer, this);
                } else if (viewHolder.iconView != null) {
                    impressionTracker.addView(viewHolder.iconView, this);
                } else if (viewHolder.titleView != null) {
                    impressionTracker.addView(viewHolder.titleView, this);
                }
            } catch (Exception ignored) {
            }

        }

        /**
         * Refreshes the view helper with the cleared view and stops all impression watching. A
         * later prepare adds views to the same tracker again.
         */
        @Override
        public final void clear(View view) {
            super.clear(view);
            if (viewHelper != null) {
                viewHelper.update(view);
            }
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
        }

        /**
         * No SDK impression callback is handled in this loader, so notifyImpression runs here
         * before the ImpressionEvent is logged under this ad's id.
         */
        @Override
        public final void recordImpression(View view) {
            super.recordImpression(view);
            this.notifyImpression();
            EventLogger.log(context, new ImpressionEvent(
                getAdId()).withParams(requestParams, AdSourceType.MOBPOWER_NATIVE.key, "").withAdStyle("0"));
        }

        @Override
        public final void recordClick() {
            super.recordClick();
            EventLogger.log(context, new ClickEvent(
                getAdId()).withParams(requestParams, "", AdSourceType.MOBPOWER_NATIVE.key).withAdStyle("0"));
        }

        /**
         * destroyed is set first, so the pending timeout skips its report and the image callbacks
         * skip their log. The first block releases the manager's tracker and secondary loader. The
         * second block also clears the default loader's callback, drops its queued requests and
         * empties both of the manager's ad caches; each block swallows its own exceptions.
         */
        @Override
        public final void destroy() {
            super.destroy();
            destroyed = true;
            if (adLoader != null) {
                NativeAdManager releasingManager = adLoader.manager;
                try {
                    if (SdkState.isInitialized()) {
                        if (releasingManager.tracker != null) {
                            releasingManager.tracker.release();
                        }
                        if (releasingManager.secondaryLoader != null) {
                            releasingManager.secondaryLoader.destroy();
                        }
                    }
                } catch (Exception ignored) {
                }
                NativeAdManager manager = adLoader.manager;
                try {
                    if (SdkState.isInitialized()) {
                        if (manager.defaultLoader != null) {
                            DefaultAdLoader defaultLoader = manager.defaultLoader;
                            try {
                                defaultLoader.callback = null;
                                if (defaultLoader.requests != null) {
                                    defaultLoader.requests.clear();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (manager.tracker != null) {
                            manager.tracker.release();
                        }
                        if (manager.secondaryLoader != null) {
                            manager.secondaryLoader.destroy();
                        }
                        if (manager.adCache != null) {
                            AdCacheStore adCache = manager.adCache;
                            if (adCache.primaryCache != null) {
                                adCache.primaryCache.clear();
                            }
                            if (adCache.secondaryCache != null) {
                                adCache.secondaryCache.clear();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // The AdCache entry and load record are removed even when adLoader is null. The record
            // is keyed by the source key followed directly by the unit id.
            AdCache.remove(this.getAdId());
            LoadRecordManager.getInstance().remove(requestParams.placementId,
                AdSourceType.MOBPOWER_NATIVE.key + adUnitId);
        }
    }
}
