/*
 * Shows a two-button question from a layout. Its texts are resource ids set through the chained
 * with-methods before show. onCreate binds the stored ids to the views and sends both buttons to
 * one onClick. That method closes the dialog, then runs the action of the button pressed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A question with two buttons; a button runs its action and closes the dialog.
 */
public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * All four ids start at 0, and each must be set before the first show, since setText with an
     * id of 0 throws.
     */
    private int titleRes;
    private int messageRes;
    private int primaryRes;
    private int secondaryRes;
    private View.OnClickListener primaryAction;
    private View.OnClickListener secondaryAction;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog withTitle(int resId) {
        titleRes = resId;
        return this;
    }

    public ConfirmDialog withMessage(int resId) {
        messageRes = resId;
        return this;
    }

    public ConfirmDialog withPrimaryButton(int resId, View.OnClickListener action) {
        primaryRes = resId;
        primaryAction = action;
        return this;
    }

    public ConfirmDialog withSecondaryButton(int resId, View.OnClickListener action) {
        secondaryRes = resId;
        secondaryAction = action;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.dialog_confirm);
        ((TextView) findViewById(com.ameliorate.fm.R.id.tvTitle)).setText(titleRes);
        ((TextView) findViewById(com.ameliorate.fm.R.id.tvContent)).setText(messageRes);
        TextView primary = (TextView) findViewById(com.ameliorate.fm.R.id.btnOK);
        primary.setText(primaryRes);
        primary.setOnClickListener(this);
        TextView secondary = (TextView) findViewById(com.ameliorate.fm.R.id.btnCancel);
        secondary.setText(secondaryRes);
        secondary.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the action runs after the dialog is gone, so it may open another
        // dialog. Any view other than btnOK counts as the secondary button.
        dismiss();
        View.OnClickListener action = view.getId() == com.ameliorate.fm.R.id.btnOK ? primaryAction : secondaryAction;
        // A button added without an action just closes the dialog.
        if (action != null) {
            action.onClick(view);
        }
    }
}
