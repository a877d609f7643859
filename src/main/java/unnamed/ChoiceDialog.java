/*
 * Builds an AlertDialog whose message comes from a string resource. Its OK and Cancel buttons each
 * forward to one Callback method.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with OK and Cancel, answered through its Callback.
 */
public final class ChoiceDialog extends AlertDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public ChoiceDialog(Context context, int messageRes, final Callback callback) {
        super(context);
        setMessage(context.getString(messageRes));
        // AlertDialog closes itself after a button's listener runs. Dismissing with back or an
        // outside touch calls neither callback method.
        setButton(BUTTON_POSITIVE, context.getString(com.ameliorate.fm.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(com.ameliorate.fm.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
    }
}
