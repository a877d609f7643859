package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$2 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$2(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Cancel clicks are handled entirely by onCancelClicked.
     */
    @Override
    public final void onClick(View view) {
        this.activity.onCancelClicked();
    }
}
