/*
 * Hands a dismissed dialog to DialogUtils.dismissSafely, the same call DialogReleaser makes.
 */
package unnamed;

import android.app.Dialog;

public final class DialogHelper {

    /**
     * Called from a dialog's dismiss listener: lets go of the dialog's listeners.
     */
    public static void onDialogDismissed(Dialog dialog) {
        DialogUtils.dismissSafely(dialog);
    }
}
