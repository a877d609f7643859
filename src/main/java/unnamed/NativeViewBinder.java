/*
 * Immutable set of an ad layout's main view and view ids, made through Builder. The Builder's id
 * fields are assigned directly, then build copies them. Ids that are never set stay 0.
 * NativeAd.registerViews looks up each id with findViewById inside the main view.
 */
package unnamed;

import android.view.View;

/**
 * Which views of an ad layout show what, by id, inside the layout's main view.
 */
public final class NativeViewBinder {
    public final View mainView;
    public final int adChoiceViewId;
    public final int titleViewId;
    public final int callToActionViewId;

    private NativeViewBinder(Builder builder) {
        mainView = builder.mainView;
        adChoiceViewId = builder.adChoiceViewId;
        titleViewId = builder.titleViewId;
        callToActionViewId = builder.callToActionViewId;
    }

    public static final class Builder {
        private final View mainView;
        public int adChoiceViewId;
        public int titleViewId;
        public int callToActionViewId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
