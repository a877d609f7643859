package com.belvoto.transfer.ui.activity;

import unnamed.ChoiceDialog;
import unnamed.HotspotHelper;

final class TransferSessionActivity$14 implements ChoiceDialog.Callback {
    final TransferSessionActivity activity;

    TransferSessionActivity$14(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Order: access$2000, HotspotHelper.prepare, dismiss, then access$2800. Cancel only dismisses.
     */
    @Override
    public final void onConfirm() {
        TransferSessionActivity.access$2000(this.activity);
        HotspotHelper.prepare(this.activity);
        this.activity.choiceDialog.dismiss();
        TransferSessionActivity.access$2800(this.activity);
    }

    @Override
    public final void onCancel() {
        this.activity.choiceDialog.dismiss();
    }
}
