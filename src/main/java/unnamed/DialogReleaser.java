/*
 * Passes the dialog to DialogUtils.dismissSafely, doing exactly what
 * DialogHelper.onDialogDismissed does.
 */
package unnamed;

import android.app.Dialog;

public final class DialogReleaser {

    /**
     * Called when a screen's dialog is dismissed: lets go of the dialog's listeners, which hold
     * the screen.
     */
    public static void release(Dialog dialog) {
        DialogUtils.dismissSafely(dialog);
    }
}
