package com.belvoto.transfer.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ameliorate.fm.R;

final class TransferSessionActivity$22 extends AnimatorListenerAdapter {
    final TransferSessionActivity activity;

    TransferSessionActivity$22(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Only in mode 1 does the button read "send" and tipAnchor become GONE (8).
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.activity.mode == 1) {
            this.activity.actionButton.setText(R.string.send);
            this.activity.tipAnchor.setVisibility(8);
        }
    }
}
