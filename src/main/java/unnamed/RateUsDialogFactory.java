package unnamed;

import android.app.Activity;
import android.app.Dialog;

public final class RateUsDialogFactory {

    /**
     * Shows a rate-us dialog over the activity; null while it is finishing.
     */
    public static Dialog create(Activity activity, RateUsListener listener) {
        if (activity.isFinishing()) {
            return null;
        }
        RateUsDialog dialog = new RateUsDialog(activity, listener);
        dialog.show();
        return dialog;
    }
}
