package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$5 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$5(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Closes the session screen.
     */
    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
