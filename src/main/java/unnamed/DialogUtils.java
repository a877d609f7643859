package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

public final class DialogUtils {
    /**
     * Shows the dialog unless the Activity it belongs to is finishing; any failure to show is
     * swallowed.
     */
    public static final void show(Dialog dialog) {
        Context context = dialog.getContext();
        if (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Accepts null. Swallows any Throwable from dismissing, and always clears the four listeners,
     * even when nothing was dismissed.
     */
    public static final void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing() && null != dialog) {
                try {
                    Window nativeWindow = dialog.getWindow();
                    if (null != nativeWindow) {
                        WindowManager.LayoutParams layoutParams = nativeWindow.getAttributes();
                        boolean attachedDialog = layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                        // 所属Activity正在结束时不再dismiss
                        boolean activityFinishing = false;

                        if (attachedDialog) {
                            // Only one ContextWrapper layer is unwrapped to reach the Activity.
                            Context context = dialog.getContext();
                            if (context instanceof ContextWrapper) {
                                context = ((ContextWrapper) context).getBaseContext();
                            }
                            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                activityFinishing = true;
                            }
                        }

                        if (!activityFinishing && dialog.isShowing()) {
                            dialog.dismiss();
                            // Once dismiss took effect, the nested call finds the dialog no longer
                            // showing and only clears the listeners. Off the dialog's thread
                            // dismiss is only posted: the dialog still shows, and no call is made.
                            if (!dialog.isShowing()) {
                                dismissSafely(dialog);
                            }
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
            dialog.setOnKeyListener(null);
            dialog.setOnCancelListener(null);
        }
    }
}
