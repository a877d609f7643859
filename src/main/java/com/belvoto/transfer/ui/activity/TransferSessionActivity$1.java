package com.belvoto.transfer.ui.activity;

import android.view.ViewTreeObserver;

/**
 * One-shot layout listener that hides bottomPanel just below its laid-out position.
 */
final class TransferSessionActivity$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$1(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing the listener first means it runs once; otherwise every layout pass would reset
        // the translation.
        this.activity.bottomPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.bottomPanelHeight = this.activity.bottomPanel.getHeight();
        this.activity.bottomPanel.setTranslationY(this.activity.bottomPanelHeight);
    }
}
