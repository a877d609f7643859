package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$16 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$16(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Passes 4 to access$3900; the other such button passes 5.
     */
    @Override
    public final void onClick(View view) {
        TransferSessionActivity.access$3900(this.activity, 4);
    }
}
