/*
 * Records at most one impression per tracker. Each added view gets a global-layout listener that
 * calls the ad's recordImpression once the view is shown with a nonzero width and the main view,
 * if there is one, is shown too. The impressed flag is shared by all listeners, so only the first
 * view to qualify counts. clear detaches every listener but leaves the flag set.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Records an ad's impression the first time one of its views is laid out and shown inside the
 * ad's main view.
 */
public final class ImpressionTracker {
    private final View mainView;
    private final Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();
    private boolean impressed;

    public ImpressionTracker(View mainView) {
        this.mainView = mainView;
    }

    public void addView(final View view, final BaseNativeAd ad) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!impressed && view.isShown() && view.getWidth() > 0 && (mainView == null || mainView.isShown())) {
                    impressed = true;
                    ad.recordImpression(view);
                }
            }
        };
        listeners.put(view, listener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Runs the check at once, so a view that is already laid out and visible counts without
        // waiting for the next layout pass.
        listener.onGlobalLayout();
    }

    public void clear() {
        for (Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> entry : listeners.entrySet()) {
            entry.getKey().getViewTreeObserver().removeOnGlobalLayoutListener(entry.getValue());
        }
        listeners.clear();
    }
}
