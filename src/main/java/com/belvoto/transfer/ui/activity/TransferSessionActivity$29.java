package com.belvoto.transfer.ui.activity;

import android.view.View;

import unnamed.Peer;

final class TransferSessionActivity$29 implements View.OnClickListener {
    final Peer peer;
    final TransferSessionActivity activity;

    TransferSessionActivity$29(TransferSessionActivity transferSessionActivity, Peer peerArg) {
        this.activity = transferSessionActivity;
        this.peer = peerArg;
    }

    /**
     * Rejects this peer through the shared PeerManager.
     */
    @Override
    public final void onClick(View view) {
        this.activity.peerManager.reject(this.peer, this.activity.context);
    }
}
