package com.belvoto.transfer.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class TransferSessionActivity$37 implements View.OnTouchListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$37(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * On ACTION_DOWN (0) while overlayView is VISIBLE (0), calls access$5500. Returning false lets
     * the touch carry on to the view.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0 && this.activity.overlayView.getVisibility() == 0) {
            TransferSessionActivity.access$5500(this.activity);
        }
        return false;
    }
}
