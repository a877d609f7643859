package com.belvoto.transfer.ui.activity;

import unnamed.DeviceUtils;

final class TransferSessionActivity$35 implements Runnable {
    final int[] location;
    final int offset;
    final TransferSessionActivity activity;

    TransferSessionActivity$35(TransferSessionActivity transferSessionActivity, int[] iArr, int i) {
        this.activity = transferSessionActivity;
        this.location = iArr;
        this.offset = i;
    }

    /**
     * Gravity 0 puts the popup at window coordinates. x is 5dp left of tipAnchor's left edge, and
     * y is location[1] minus offset; 800 and 120 give 680. Message 12 follows 3000 ms later.
     */
    @Override
    public final void run() {
        this.activity.tipPopup.showAtLocation(this.activity.tipAnchor, 0, this.activity.tipAnchor.getLeft() - DeviceUtils.dpToPx(this.activity.context, 5.0f), this.location[1] - this.offset);
        TransferSessionActivity.access$5000(this.activity);
        this.activity.handler.sendEmptyMessageDelayed(12, 3000);
    }
}
