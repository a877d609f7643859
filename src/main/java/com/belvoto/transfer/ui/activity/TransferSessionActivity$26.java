package com.belvoto.transfer.ui.activity;

final class TransferSessionActivity$26 implements Runnable {
    final TransferSessionActivity activity;

    TransferSessionActivity$26(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Turns off the radar's scanning state.
     */
    @Override
    public final void run() {
        this.activity.radarView.setScanning(false);
    }
}
