/*
 * Keeps one process-wide manager and the last ad it loaded. Each getInstance call made while there
 * is no ad starts a new load. The result arrives through onLoaded, so callers can see hasAd false
 * until then.
 */
package unnamed;

import android.content.Context;

import org.galvalor.stark.nativeads.adapter.AtheneNative;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The deleting dialog's ad, loaded through the Athene adapter for the placement that
 * file_del_ad.prop names. While there is none, getInstance starts a load, so the ad is ready for
 * a later dialog.
 */
public final class FileDelAdManager implements BaseNativeAdapter.LoadListener {
    private static FileDelAdManager instance;
    public NativeAd nativeAd;

    public static synchronized FileDelAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDelAdManager();
        }
        if (instance.nativeAd == null) {
            instance.load(context.getApplicationContext());
        }
        return instance;
    }

    private void load(Context context) {
        RequestParameters params = new RequestParameters();
        // The placement id from file_del_ad.prop is used both as the placement id and as the ad
        // unit id.
        params.placementId = FileDelAdConfig.getInstance(context).get("file_del.native.ad.placement.id");
        params.adUnitId = params.placementId;
        params.requestKey = "file_del";
        Map<String, Object> extras = new HashMap<>();
        // The extras handed to the adapter are the request, a weight of 1, and 60 under the
        // expire-time key.
        extras.put("request_paramters", params);
        extras.put("network_weight", 1f);
        extras.put("key_native_expire_time", 60L);
        new AtheneNative().loadNativeAds(context, this, extras);
    }

    public boolean hasAd() {
        return nativeAd != null;
    }

    /**
     * A failed load leaves nativeAd null, so the next getInstance call tries again.
     */
    @Override
    public void onLoadFailed(ErrorCode errorCode) {
    }

    @Override
    public void onLoaded(List<? extends BaseNativeAd> ads) {
        // Only the first ad of the list is kept, and it replaces any earlier one.
        nativeAd = new NativeAd(ads.get(0));
    }
}
