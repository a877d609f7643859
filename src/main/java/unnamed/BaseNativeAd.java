/*
 * Adapters fill the public fields after a load; the hooks prepare, clear, recordImpression,
 * handleClick, destroy and recordClick do nothing here. Use reports go through notifyImpressed and
 * notifyClicked to the optional interactionListener, and a click the SDK reports also reaches
 * recordClick. Each instance gets a random UUID that stands in for the ad id.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One ad as an adapter delivers it: its texts, images and extras, and the impression and click
 * reports of the views it is prepared with.
 */
public abstract class BaseNativeAd {
    public String adId;
    public AdSource source;
    public RequestParameters requestParameters;
    public String title;
    public String text;
    public String callToAction;
    public NativeImage iconImage;
    public NativeImage mainImage;
    /** Minutes an ad may wait before it is shown. */
    public long expireTime;
    public long loadTime;
    public float weight;
    /**
     * A plain HashMap; addExtra overwrites an existing key.
     */
    public final Map<String, Object> extras = new HashMap<>();
    public AdSourceType sourceType;
    public float networkWeight;
    /** Minutes an ad may wait before it is shown (the NativeAdapter adapters' name). */
    public long expirationTime;
    public RequestParameter requestParameter;
    /** The SDK's own ad object. */
    public Object rawAd;
    public InteractionListener interactionListener;
    public boolean shown;
    /**
     * Fixed per instance, so getAdId returns the same id on every call while adId is null, which
     * keeps AdCache keys stable.
     */
    private final String globalId = UUID.randomUUID().toString();

    /**
     * What the app hears of an ad's use.
     */
    public interface InteractionListener {
        void onImpressed(BaseNativeAd ad);

        void onClicked(BaseNativeAd ad);
    }

    public final void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public final String getGlobalId() {
        return globalId;
    }

    /** The network's ad id, or the global id where the network gives none. */
    public final String getAdId() {
        return adId != null ? adId : globalId;
    }

    protected final void notifyImpressed() {
        // With no listener the event is dropped.
        if (interactionListener != null) {
            interactionListener.onImpressed(this);
        }
    }

    protected final void notifyClicked() {
        if (interactionListener != null) {
            interactionListener.onClicked(this);
        }
    }

    /** An impression the ad's SDK reported. */
    protected final void notifyImpression() {
        notifyImpressed();
    }

    /** A click the ad's SDK reported: the app hears it and the adapter records it. */
    protected final void notifyClick() {
        notifyClicked();
        // The app hears the click first, then recordClick runs.
        recordClick();
    }

    public void recordClick() {
    }

    public boolean isBanner() {
        return false;
    }

    public void recordShow() {
        // Only sets the flag; repeated calls leave it true.
        shown = true;
    }

    public void prepare(NativeViewHolder viewHolder) {
    }

    public void prepare(NativeViewHolder viewHolder, List<View> clickableViews) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
