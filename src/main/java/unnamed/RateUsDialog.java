package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Asks for a rating. actionView carries the rate action (ViewActions): it closes the dialog and
 * tells the listener.
 */
public final class RateUsDialog extends Dialog {
    public final View actionView;

    RateUsDialog(Context context, final RateUsListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.dialog_rate_us);
        actionView = findViewById(com.ameliorate.fm.R.id.btn_rate);
        actionView.setTag(com.ameliorate.fm.R.id.view_action, new Runnable() {
            @Override
            public void run() {
                dismiss();
                listener.onRate();
            }
        });
        findViewById(com.ameliorate.fm.R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
