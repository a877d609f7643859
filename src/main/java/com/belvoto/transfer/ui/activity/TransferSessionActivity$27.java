package com.belvoto.transfer.ui.activity;

import unnamed.SessionEvent;

final class TransferSessionActivity$27 implements Runnable {
    final TransferSessionActivity activity;
    final SessionEvent event;

    TransferSessionActivity$27(TransferSessionActivity transferSessionActivity, SessionEvent sessionEvent) {
        this.activity = transferSessionActivity;
        this.event = sessionEvent;
    }

    /**
     * Skips access$3500 when the activity is already finishing, because this may run after finish
     * began.
     */
    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            TransferSessionActivity.access$3500(this.activity, this.event);
        }
    }
}
