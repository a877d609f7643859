/*
 * Watches one view at a time. attach drops any earlier listener, then adds a global-layout
 * listener that calls the ad's recordShow while the ad's shown flag is false and the view is
 * visible with a nonzero width inside a visible main view. destroy clears the listener and forgets
 * the main view, after which the check treats the main view as absent.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the view an ad's content is shown in, inside the ad's main view: once it is laid out
 * and shown, the ad records its show.
 */
public final class NativeViewMonitor {
    private View mainView;
    private View attachedView;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public NativeViewMonitor(View mainView) {
        this.mainView = mainView;
    }

    public void attach(final View view, final BaseNativeAd ad) {
        clear();
        attachedView = view;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!ad.shown && view.isShown() && view.getWidth() > 0
                        && (mainView == null || mainView.isShown())) {
                    ad.recordShow();
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Checks at once, so a view already on screen records its show without waiting for a
        // layout pass.
        listener.onGlobalLayout();
    }

    public void clear() {
        if (attachedView != null) {
            attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            attachedView = null;
            listener = null;
        }
    }

    public void destroy() {
        clear();
        mainView = null;
    }
}
