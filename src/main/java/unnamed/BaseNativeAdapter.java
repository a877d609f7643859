/*
 * loadNativeAds is final, so every adapter runs checkSdkAvailable before load, and it returns this
 * on failure or whatever load returns otherwise.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * An ad network's adapter. The app asks it for ads through loadNativeAds.
 */
public abstract class BaseNativeAdapter {

    public interface LoadListener {
        void onLoadFailed(ErrorCode errorCode);

        /**
         * Takes a list, so one load may deliver several ads.
         */
        void onLoaded(List<? extends BaseNativeAd> ads);
    }

    /**
     * Loads ads with the request's settings in extras; an adapter whose SDK is missing fails at
     * once with UNSPECIFIED.
     */
    public final BaseNativeAdapter loadNativeAds(Context context, LoadListener listener, Map<String, Object> extras) {
        if (!checkSdkAvailable()) {
            listener.onLoadFailed(ErrorCode.UNSPECIFIED);
            return this;
        }
        return load(context, listener, extras);
    }

    /**
     * The raw Map receives the caller's extras unchanged.
     */
    protected abstract BaseNativeAdapter load(Context context, LoadListener listener, Map map);

    protected abstract boolean checkSdkAvailable();
}
