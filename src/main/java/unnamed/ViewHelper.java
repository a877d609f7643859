/*
 * Asks a view for a fresh layout pass and a redraw; a null view is skipped without error.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Brings an ad's view up to date when the ad is bound to it or taken off it.
 */
public final class ViewHelper {

    public ViewHelper(Context context) {
    }

    public void update(View view) {
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
