package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$18 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$18(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Opens system wireless settings with code 15; the Wi-Fi settings button uses 14.
     */
    @Override
    public final void onClick(View view) {
        this.activity.openSettings("android.settings.WIRELESS_SETTINGS", 15);
    }
}
