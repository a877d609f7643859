package com.belvoto.transfer.ui.activity;

import android.content.Context;
import android.view.View;

import unnamed.Peer;
import unnamed.PeerManager;
import unnamed.PeerMessage;

final class TransferSessionActivity$3 implements View.OnClickListener {
    final Peer peer;
    final TransferSessionActivity activity;

    TransferSessionActivity$3(TransferSessionActivity transferSessionActivity, Peer peerArg) {
        this.activity = transferSessionActivity;
        this.peer = peerArg;
    }

    /**
     * Type 1 peers open the peer dialog instead. Others get message type 0 with local info, sent
     * only over an existing connection.
     */
    @Override
    public final void onClick(View view) {
        if (this.peer.type == 1) {
            this.activity.showPeerDialog(this.peer);
            return;
        }
        PeerManager manager = this.activity.peerManager;
        Peer requested = this.peer;
        Context context = this.activity.context;
        Peer found = manager.find(requested);
        if (found.connection != null) {
            found.send(new PeerMessage(0, Peer.localInfo(context), requested));
        }
    }
}
