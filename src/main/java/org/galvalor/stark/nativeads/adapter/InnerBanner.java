/*
 * Wraps an ad SDK as a banner NativeAdapter. loadAd reads the request settings from serverExtras
 * and hands them to an inner loader, which builds an ad spot with a view unit controller and a
 * video controller, requests an ad and starts a timeout. The spot's request callbacks cancel the
 * timeout, log a LoadEvent, and pass either the loader itself or a mapped ErrorCode to the
 * LoadListener. prepare then binds the selected unit controller into a FrameLayout container and
 * forwards the SDK's impression and click events; destroy undoes the binding and drops the cache
 * and load records.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdCache;
import unnamed.AdSourceType;
import unnamed.BaseNativeAd;
import unnamed.ClickEvent;
import unnamed.ErrorCode;
import unnamed.EventLogger;
import unnamed.ImpressionEvent;
import unnamed.ImpressionTracker;
import unnamed.LoadEvent;
import unnamed.LoadRecordManager;
import unnamed.NativeAdapter;
import unnamed.NativeViewHolder;
import unnamed.RequestParameter;
import unnamed.RequestTracker;
import unnamed.ViewHelper;

public class InnerBanner extends NativeAdapter {

    /**
     * Replaced by each loadAd call that finds request parameters; the adapter keeps no other
     * per-request state.
     */
    private InnerBannerLoader loader;

    /**
     * The adapter returns itself at once and the outcome arrives later through listener.
     * network_weight must be stored as a Float and key_native_expire_time as a Long, because the
     * casts unbox them. Without request parameters the load fails at once with UNSPECIFIED.
     */
    @Override
    protected final NativeAdapter loadAd(final Context context, final NativeAdapter.LoadListener listener,
        Map<String, Object> serverExtras) {
        if (serverExtras.containsKey("request_paramters")) {
            RequestParameter requestParams = (RequestParameter) serverExtras.get("request_paramters");
            float networkWeight = (float) serverExtras.get("network_weight");
            long expirationTime = (long) serverExtras.get("key_native_expire_time");
            loader = new InnerBannerLoader(context, requestParams, networkWeight, expirationTime, listener);
            loader.requestAd();
        } else {
            listener.onLoadFailed(ErrorCode.UNSPECIFIED);
        }
        return this;
    }

    /**
     * Class.forName either returns a class or throws, so this is true exactly when
     * InneractiveAdSpot can be loaded.
     */
    @Override
    protected final boolean isSdkAvailable() {
        try {
            if (Class.forName("com.fyber.inneractive.sdk.external.InneractiveAdSpot") != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Reads the app key from the manifest meta-data as an int and initializes the SDK with its
     * decimal text. Any exception, such as a missing package entry or an absent meta-data bundle,
     * is swallowed. The method returns true whether or not the SDK is present or initialization
     * ran.
     */
    @Override
    public final boolean init(Context context) {
        if (isSdkAvailable()) {
            try {
                String appId = String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("com.inner.active_app_key"));
                if (!TextUtils.isEmpty(appId)) {
                    InneractiveAdManager.initialize(context, appId);
                }
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * One instance carries one request from start to display. It is both the ad object handed to
     * the listener and the SDK's request and view-event listener, so load results, impressions and
     * clicks all reach the same object.
     */
    final class InnerBannerLoader extends BaseNativeAd implements InneractiveAdSpot.RequestListener,
        InneractiveAdViewEventsListener {

        // listener
        NativeAdapter.LoadListener listener;

        // data
        Context context;
        InneractiveAdViewUnitController unitController;
        InneractiveAdRequest request;
        InneractiveAdViewVideoContentController videoController;

        // view
        private ImpressionTracker viewBinder;

        // request params
        RequestParameter requestParams;
        String adUnitId;

        // configs
        long timeoutMillis = 15 * 1000;
        /**
         * new Handler() binds to the Looper of the thread that builds the loader, so that thread
         * needs a Looper, and the timeout runnable runs on it.
         */
        Handler handler = new Handler();
        /**
         * Set only by the timeout runnable; once true, trackLoad logs every later outcome as
         * NETWORK_TIMEOUT.
         */
        boolean timedOut = false;
        InneractiveAdSpot spot;
        private ViewGroup adContainer;
        private NativeViewHolder viewHolder;
        private ViewHelper imageLoader;

        /**
         * Keeps the application context rather than the caller's, so the loader does not hold on
         * to an Activity. The 15-second default is always replaced by requestParams.timeout, so a
         * timeout of zero posts the timeout runnable with no delay.
         */
        InnerBannerLoader(Context context, RequestParameter requestParams,
            float networkWeight, long expirationTime, final NativeAdapter.LoadListener listener) {
            this.context = context.getApplicationContext();
            this.requestParams = requestParams;
            this.adUnitId = requestParams.unitId;
            this.timeoutMillis = requestParams.timeout;
            this.listener = listener;
            this.imageLoader = new ViewHelper(this.context);
            this.networkWeight = networkWeight;
            this.expirationTime = expirationTime;
        }


        @Override
        public final boolean isBanner() {
            return true;
        }

        /**
         * Cancels a pending timeout, then releases the spot, the video renderer and the unit
         * controller. It then drops the listener so later SDK callbacks cannot reach it. Finally it
         * clears the load record and cache entry keyed by this ad.
         */
        @Override
        public final void destroy() {
            stopTimeout();
            if (spot != null) {
                spot.destroy();
                spot = null;
            }
            if (videoController != null) {
                videoController.setControlledRenderer(null);
            }
            if (unitController != null) {
                unitController.setEventsListener(null);
                unitController.unbindView(adContainer);
                unitController.destroy();
            }
            if (listener != null) {
                listener = null;
            }
            LoadRecordManager.getInstance().remove(requestParams.placementId,
                AdSourceType.INNER_BANNER.key + requestParams.unitId);
            AdCache.remove(this.getAdId());
        }

        /**
         * Removing every callback and message on the handler also removes the pending timeout
         * runnable. Each outcome calls this so that a late timeout does not report a second
         * result.
         */
        private void stopTimeout() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * If the timeout already fired, the real code moves into the description and
         * NETWORK_TIMEOUT is logged instead. For example, a later failure mapped to SERVER_ERROR
         * is logged as NETWORK_TIMEOUT with SERVER_ERROR.message as desc.
         */
        private void trackLoad(int mResult, ErrorCode erroCode) {
            String desc = null;
            if (timedOut) {
                desc = erroCode.message;
                erroCode = ErrorCode.NETWORK_TIMEOUT;
            }
            EventLogger.log(context, new LoadEvent(getAdId()).withParams(requestParams,
                AdSourceType.INNER_BANNER.key, erroCode, desc)
                .withResultCode(mResult).withAdStyle("2"));

        }

        /**
         * The video controller is attached to the unit controller, and the unit controller and
         * request listener to the spot, before requestAd. This way the SDK finds them when it
         * responds. The timeout is posted last.
         */
        private void requestAd() {
            RequestTracker.trackRequest(context, requestParams, AdSourceType.INNER_BANNER.key);
            spot = InneractiveAdSpotManager.get().createSpot();
            unitController = new InneractiveAdViewUnitController();
            videoController = new InneractiveAdViewVideoContentController();
            unitController.addContentController(videoController);
            request = new InneractiveAdRequest(adUnitId);
            spot.addUnitController(unitController);
            spot.setRequestListener(this);
            spot.requestAd(request);

            // All video callbacks are ignored; this listener is attached only after the request
            // has started.
            videoController.setEventsListener(new VideoContentListener() {
                @Override
                public final void onPlayerError() {
                    // Ignored
                }

                @Override
                public final void onProgress(int position, int videoLength) {
                    // Ignored
                }

                @Override
                public final void onCompleted() {
                    // Ignored
                }
            });

            // Runs after timeoutMillis unless stopTimeout ran first. It marks timedOut, so
            // trackLoad relabels whatever outcome arrives later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timedOut = true;
                    listener.onLoadFailed(ErrorCode.NETWORK_TIMEOUT);
                }
            }, timeoutMillis);
        }

        @Override
        public final void prepare(NativeViewHolder viewHolder, List<View> list) {
            prepare(viewHolder);
        }

        /**
         * Binding needs a FrameLayout bannerContainer. The container is emptied, and the spot's
         * selected unit controller, cast to a view controller, is bound into it with this loader
         * as its events listener. Any exception, for example from a spot already cleared by
         * destroy, is swallowed and may leave the view only partly prepared.
         */
        @Override
        public final void prepare(NativeViewHolder viewHolder) {
            try {
                if (imageLoader != null && viewHolder.mainView != null) {
                    imageLoader.update(viewHolder.mainView);
                }
                this.viewHolder = viewHolder;
                if (viewHolder.bannerContainer != null && viewHolder.bannerContainer instanceof FrameLayout) {
                    this.adContainer = this.viewHolder.bannerContainer;
                    this.adContainer.removeAllViews();
                    InneractiveAdViewUnitController inneractiveAdViewUnitController =
                        (InneractiveAdViewUnitController) spot.getSelectedUnitController();
                    inneractiveAdViewUnitController.setEventsListener(this);
                    inneractiveAdViewUnitController.bindView(adContainer);
                }
                // One ImpressionTracker per loader, rooted at the first mainView seen and reused
                // by later prepare calls.
                if (viewBinder == null) {
                    viewBinder = new ImpressionTracker(viewHolder.mainView);
                }
                if (viewHolder.bannerContainer != null) {
                    viewBinder.addView(viewHolder.bannerContainer, this);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Unbinds from the last bound container but keeps the adContainer reference, so destroy
         * unbinds that same container again.
         */
        @Override
        public final void clear(View view) {
            viewHolder = null;
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            }
            if (this.adContainer != null && this.unitController != null) {
                this.unitController.unbindView(this.adContainer);
            }
        }

        // listener
        @Override
        public final void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
            // The BaseNativeAd fields are filled before the listener sees the ad, and success is
            // logged with result code 1. If the timeout already fired, the log shows
            // NETWORK_TIMEOUT, but a non-null listener still receives the ad.
            stopTimeout();
            List baseAdParcelables = new ArrayList<>();
            sourceType = AdSourceType.INNER_BANNER;
            loadTime = System.currentTimeMillis();
            requestParameter = requestParams;
            baseAdParcelables.add(this);
            trackLoad(1, ErrorCode.RESULT_0K);
            if (listener != null) {
                listener.onLoadSuccess(baseAdParcelables);
            }
        }

        /**
         * Maps the SDK error by its ordinal position in the enum, not by name, so the table
         * depends on the SDK's declaration order. Ordinals 1 and 2 give SERVER_ERROR, 6 and 7 give
         * NETWORK_TIMEOUT, and anything past 8 gives UNSPECIFIED. A null error code cancels the
         * timeout but logs and reports nothing.
         */
        @Override
        public final void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot,
            InneractiveErrorCode errorCode) {
            stopTimeout();

            if (errorCode != null) {
                errorCode.toString();
                ErrorCode rm;
                switch (errorCode.ordinal()) {
                    case 0:
                        rm = ErrorCode.NETWORK_NO_FILL;
                        break;
                    case 1:
                    case 2:
                        rm = ErrorCode.SERVER_ERROR;
                        break;
                    case 3:
                        rm = ErrorCode.SDK_INTERNAL_ERROR;
                        break;
                    case 4:
                        rm = ErrorCode.LOADER_CANCEL;
                        break;
                    case 5:
                        rm = ErrorCode.CONNECTION_ERROR;
                        break;
                    case 6:
                    case 7:
                        rm = ErrorCode.NETWORK_TIMEOUT;
                        break;
                    case 8:
                        rm = ErrorCode.UNKNOWN_APP_ID;
                        break;
                    default:
                        rm = ErrorCode.UNSPECIFIED;
                        break;
                }
                trackLoad(0, rm);
                if (listener != null) {
                    listener.onLoadFailed(rm);
                }
            }
        }

        @Override
        public final void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            this.notifyImpression();
        }

        @Override
        public final void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            notifyClick();
        }

        /**
         * The impression is logged under this loader's ad id only after the base class has
         * recorded it.
         */
        @Override
        public final void recordImpression(View view) {
            super.recordImpression(view);
            EventLogger.log(context, new ImpressionEvent(
                this.getAdId()).withParams(requestParams, AdSourceType.INNER_BANNER.key, "").withAdStyle("2"));
        }

        @Override
        public final void recordClick() {
            super.recordClick();
            EventLogger.log(context, new ClickEvent(
                this.getAdId()).withParams(requestParams, "", AdSourceType.INNER_BANNER.key).withAdStyle("2"));
        }

        @Override
        public final void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            // Ignored
        }

        @Override
        public final void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            // Ignored
        }

        @Override
        public final void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
            // Ignored
        }

        @Override
        public final void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
            // Ignored
        }

        @Override
        public final void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
            // Ignored
        }
    }
}
