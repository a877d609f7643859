package com.belvoto.transfer.ui.activity;

import android.view.ViewTreeObserver;

final class TransferSessionActivity$21 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$21(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * One-shot: stores headerView's width after contentLayout's first layout. Until then,
     * headerWidth keeps its earlier value.
     */
    @Override
    public final void onGlobalLayout() {
        this.activity.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.headerWidth = this.activity.headerView.getWidth();
    }
}
