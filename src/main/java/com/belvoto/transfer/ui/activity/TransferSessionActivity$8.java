package com.belvoto.transfer.ui.activity;

import android.content.DialogInterface;

import unnamed.DialogReleaser;

final class TransferSessionActivity$8 implements DialogInterface.OnDismissListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$8(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * activeDialog is read when the dismiss happens, not when this listener was created.
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DialogReleaser.release(this.activity.activeDialog);
    }
}
