/*
 * Template for network adapters. Subclasses supply isSdkAvailable and loadAd, and the final load
 * checks for the SDK first, so loadAd runs only when the SDK is present. The default init only
 * reports that same check.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * An ad network's adapter with its own SDK. The app calls init once, then asks for ads through
 * load.
 */
public abstract class NativeAdapter {

    public interface LoadListener {
        void onLoadFailed(ErrorCode errorCode);

        void onLoadSuccess(List<? extends BaseNativeAd> ads);
    }

    /**
     * Loads an ad with the request's settings in extras; an adapter whose SDK is missing fails at
     * once with UNSPECIFIED.
     */
    public final NativeAdapter load(Context context, LoadListener listener, Map<String, Object> extras) {
        if (!isSdkAvailable()) {
            // The listener hears of the failure synchronously, before load returns, and loadAd is
            // skipped.
            listener.onLoadFailed(ErrorCode.UNSPECIFIED);
            return this;
        }
        return loadAd(context, listener, extras);
    }

    /** Sets up the SDK; true when it is ready. */
    public boolean init(Context context) {
        return isSdkAvailable();
    }

    protected abstract NativeAdapter loadAd(Context context, LoadListener listener, Map<String, Object> extras);

    protected abstract boolean isSdkAvailable();
}
