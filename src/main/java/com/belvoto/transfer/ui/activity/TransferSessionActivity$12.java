package com.belvoto.transfer.ui.activity;

import java.util.concurrent.Callable;

import unnamed.PeerManager;

/**
 * Resets the shared PeerManager as background work and returns no result.
 */
final class TransferSessionActivity$12 implements Callable {
    final TransferSessionActivity activity;

    TransferSessionActivity$12(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    @Override
    public final Object call() throws Exception {
        PeerManager.getInstance().reset();
        return null;
    }
}
