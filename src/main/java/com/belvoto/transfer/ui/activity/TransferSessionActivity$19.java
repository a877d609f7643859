package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$19 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$19(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Passes 5 to access$3900; the other such button passes 4.
     */
    @Override
    public final void onClick(View view) {
        TransferSessionActivity.access$3900(this.activity, 5);
    }
}
