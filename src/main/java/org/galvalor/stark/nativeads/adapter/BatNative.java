/*
 * loadAd checks the request parameters, builds a BatNativeAd and starts it; the ad is its own SDK
 * callback and posts a LoadTimeout on its Handler. Whichever of onLoaded, onError or the timeout
 * runs first reports and sets loadListener to null, and that null keeps any later outcome silent.
 * destroy clears the pending timeout and the listener and removes the load record.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

import unnamed.AdSourceType;
import unnamed.BaseNativeAd;
import unnamed.BatAd;
import unnamed.BatSdk;
import unnamed.ErrorCode;
import unnamed.LoadRecordManager;
import unnamed.NativeAdapter;
import unnamed.NativeImage;
import unnamed.RequestParameter;
import unnamed.RequestTracker;

/**
 * Adapter that loads one native ad through the Bat SDK and reports success or failure once.
 */
public class BatNative extends NativeAdapter {

    /**
     * Fails with NETWORK_INVALID_PARAMETER when the parameter entry is absent or has an empty
     * unitId. Always returns this.
     */
    @Override
    protected final NativeAdapter loadAd(Context context, LoadListener listener, Map<String, Object> serverExtras) {
        // The key is read exactly as spelled here and must match the one the caller stores.
        RequestParameter requestParams = (RequestParameter) serverExtras.get("request_paramters");
        if (requestParams == null || TextUtils.isEmpty(requestParams.unitId)) {
            listener.onLoadFailed(ErrorCode.NETWORK_INVALID_PARAMETER);
            return this;
        }
        BatNativeAd ad = new BatNativeAd(context, requestParams, listener);
        // Both entries must be present and boxed as Float and Long; a missing one throws
        // NullPointerException on unboxing, and another type throws ClassCastException.
        ad.networkWeight = (float) serverExtras.get("network_weight");
        ad.expirationTime = (long) serverExtras.get("key_native_expire_time");
        ad.load();
        return this;
    }

    @Override
    protected final boolean isSdkAvailable() {
        try {
            // Class.forName either returns the class or throws; a ClassNotFoundException lands in
            // the catch, so the result is false.
            return Class.forName("unnamed.BatSdk") != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * One request, and the ad it delivers. The first outcome, ad, error or timeout
     * (LoadTimeout), reaches loadListener and drops it.
     */
    static final class BatNativeAd extends BaseNativeAd implements BatSdk.Callback {
        final Context context;
        final RequestParameter requestParams;
        /**
         * Bound to the Looper of the thread that creates the ad, so the timeout runs on that
         * thread; the ad must be built on a thread that has one.
         */
        final Handler handler = new Handler();
        LoadListener loadListener;
        boolean timedOut;

        BatNativeAd(Context context, RequestParameter requestParams, LoadListener loadListener) {
            this.context = context;
            this.requestParams = requestParams;
            this.loadListener = loadListener;
        }

        void load() {
            RequestTracker.trackRequest(context, requestParams, AdSourceType.BAT_NATIVE.key);
            BatSdk.load(context, requestParams.unitId, this);
            // A timeout of 0 or less uses 15000 ms, while 8000 stays 8000. The post comes after
            // BatSdk.load, so a callback that arrives during load is not cancelled, but the
            // timeout then finds loadListener null and only sets timedOut.
            handler.postDelayed(new LoadTimeout(this), requestParams.timeout > 0 ? requestParams.timeout : 15000L);
        }

        @Override
        public void onLoaded(BatAd ad) {
            // Removes the pending LoadTimeout so it cannot fail the load after this success.
            handler.removeCallbacksAndMessages(null);
            title = ad.title;
            text = ad.description;
            callToAction = ad.callToAction;
            iconImage = new NativeImage(ad.iconUrl);
            mainImage = new NativeImage(ad.imageUrl);
            sourceType = AdSourceType.BAT_NATIVE;
            loadTime = System.currentTimeMillis();
            requestParameter = requestParams;
            rawAd = ad;
            if (loadListener != null) {
                loadListener.onLoadSuccess(Collections.singletonList(this));
                loadListener = null;
            }
        }

        @Override
        public void onError(int code) {
            handler.removeCallbacksAndMessages(null);
            if (loadListener != null) {
                // Code 1 maps to NETWORK_NO_FILL; any other code maps to UNSPECIFIED.
                loadListener.onLoadFailed(code == 1 ? ErrorCode.NETWORK_NO_FILL : ErrorCode.UNSPECIFIED);
                loadListener = null;
            }
        }

        @Override
        public void destroy() {
            handler.removeCallbacksAndMessages(null);
            loadListener = null;
            // The slot is the source key joined to the unit id, e.g. btn with unit u1 gives btnu1.
            LoadRecordManager.getInstance().remove(requestParams.placementId, AdSourceType.BAT_NATIVE.key + requestParams.unitId);
        }

        /**
         * Timeout for a BatNativeAd load. It marks the load timed out, then fails the listener once and
         * drops it so a later result is not delivered too.
         */
        static final class LoadTimeout implements Runnable {
            private BatNativeAd nativeAd;

            LoadTimeout(BatNativeAd nativeAd) {
                this.nativeAd = nativeAd;
            }

            @Override
            public final void run() {
                nativeAd.timedOut = true;
                if (nativeAd.loadListener != null) {
                    nativeAd.loadListener.onLoadFailed(ErrorCode.NETWORK_TIMEOUT);
                    nativeAd.loadListener = null;
                }
            }
        }
    }
}
