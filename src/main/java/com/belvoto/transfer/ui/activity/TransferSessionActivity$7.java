package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$7 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$7(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Retry clicks go to retryConnect.
     */
    @Override
    public final void onClick(View view) {
        this.activity.retryConnect();
        int state = this.activity.state;
    }
}
