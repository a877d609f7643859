package com.belvoto.transfer.ui.activity;

import android.content.DialogInterface;

import unnamed.DialogReleaser;

final class TransferSessionActivity$17 implements DialogInterface.OnDismissListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$17(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DialogReleaser.release(this.activity.activeDialog);
    }
}
