package com.belvoto.transfer.ui.activity;

import android.content.DialogInterface;

import unnamed.Peer;

final class TransferSessionActivity$30 implements DialogInterface.OnCancelListener {
    final Peer peer;
    final TransferSessionActivity activity;

    TransferSessionActivity$30(TransferSessionActivity transferSessionActivity, Peer peerArg) {
        this.activity = transferSessionActivity;
        this.peer = peerArg;
    }

    /**
     * Cancelling the peer dialog, for example with back, is treated as rejecting that peer.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.peerManager.reject(this.peer, this.activity.context);
    }
}
