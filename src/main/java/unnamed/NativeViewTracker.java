/*
 * Binds ads to views. track sets each view's click listener to the ad's handleClick. It also adds
 * a layout listener that records the ad's impression the first time any of its views is shown with
 * a nonzero width. Impressions are deduplicated by global id across every view and ad in this
 * tracker. clear detaches one view's layout and click listeners.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks an ad's views: the first time one of them is laid out and shown, the ad records its
 * impression; a click on one is the ad's click.
 */
public final class NativeViewTracker {
    /**
     * Weak keys let a view that is no longer used be collected together with its entry, even if
     * clear is never called.
     */
    private final Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new WeakHashMap<>();
    /**
     * Set.add returns false for an id already present, so the test and the record happen in one
     * step. Ids are never removed, so an ad records at most one impression per tracker.
     */
    private final Set<String> impressed = new HashSet<>();

    public NativeViewTracker(Context context) {
    }

    public void track(List<View> views, BaseNativeAd ad) {
        for (View view : views) {
            track(view, ad);
        }
    }

    public void track(final View view, final BaseNativeAd ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.handleClick(v);
            }
        });
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.isShown() && view.getWidth() > 0 && impressed.add(ad.getGlobalId())) {
                    ad.recordImpression(view);
                }
            }
        };
        listeners.put(view, listener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Runs the check immediately for views already on screen.
        listener.onGlobalLayout();
    }

    public void clear(View view) {
        ViewTreeObserver.OnGlobalLayoutListener listener = listeners.remove(view);
        if (listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            view.setOnClickListener(null);
        }
    }
}
