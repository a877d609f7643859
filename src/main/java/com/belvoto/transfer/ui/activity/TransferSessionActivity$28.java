package com.belvoto.transfer.ui.activity;

import android.content.Context;
import android.view.View;

import unnamed.Peer;
import unnamed.PeerManager;
import unnamed.PeerMessage;

final class TransferSessionActivity$28 implements View.OnClickListener {
    final Peer peer;
    final TransferSessionActivity activity;

    TransferSessionActivity$28(TransferSessionActivity transferSessionActivity, Peer peerArg) {
        this.activity = transferSessionActivity;
        this.peer = peerArg;
    }

    /**
     * Message type 1 carries local device info and the requested peer. It is sent through the
     * manager's matching peer, and only if that peer has a connection; otherwise the click does
     * nothing.
     */
    @Override
    public final void onClick(View view) {
        PeerManager manager = this.activity.peerManager;
        Peer requested = this.peer;
        Context context = this.activity.context;
        Peer found = manager.find(requested);
        if (found.connection != null) {
            found.send(new PeerMessage(1, Peer.localInfo(context), requested));
        }
    }
}
