/*
 * Wraps a BaseNativeAd for the app. getAdContent copies the ad's title and call to action into a
 * NativeAdContent. registerViews resolves the binder's ids inside its main view into a
 * NativeViewHolder and passes that to the ad's prepare.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * The app's face of a loaded ad: its content to show, and the views it is bound to.
 */
public class NativeAd {
    public final BaseNativeAd ad;

    public NativeAd(BaseNativeAd ad) {
        this.ad = ad;
    }

    public NativeAdContent getAdContent() {
        // Returns null only when both texts are missing. If just one is missing, it is copied as
        // null.
        if (ad.title == null && ad.callToAction == null) {
            return null;
        }
        NativeAdContent content = new NativeAdContent();
        content.title = ad.title;
        content.callToAction = ad.callToAction;
        return content;
    }

    /**
     * Finds the binder's views by their ids and prepares the ad with them.
     */
    public void registerViews(NativeViewBinder binder) {
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = binder.mainView;
        View title = binder.mainView.findViewById(binder.titleViewId);
        View callToAction = binder.mainView.findViewById(binder.callToActionViewId);
        // A view that is missing or is not a TextView leaves its slot null instead of failing the
        // cast.
        holder.titleView = title instanceof TextView ? (TextView) title : null;
        holder.callToActionView = callToAction instanceof TextView ? (TextView) callToAction : null;
        holder.adChoiceView = binder.mainView.findViewById(binder.adChoiceViewId);
        ad.prepare(holder);
    }
}
