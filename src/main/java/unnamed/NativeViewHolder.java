/*
 * Mutable bag of the views of one ad layout. NativeAd.registerViews fills the main view, title,
 * call to action and ad-choice view, and leaves the other fields null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ad's layout.
 */
public class NativeViewHolder {
    public View mainView;
    public ViewGroup mediaLayout;
    /** Where the NativeAdapter adapters put the main image. */
    public ViewGroup mediaViewContainer;
    /** Where a banner ad binds its own view. */
    public ViewGroup bannerContainer;
    public ImageView iconView;
    public TextView titleView;
    public TextView callToActionView;
    public View adChoiceView;
}
