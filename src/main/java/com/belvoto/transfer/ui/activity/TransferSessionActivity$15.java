package com.belvoto.transfer.ui.activity;

import android.view.View;

final class TransferSessionActivity$15 implements View.OnClickListener {
    final TransferSessionActivity activity;

    TransferSessionActivity$15(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    /**
     * Opens system Wi-Fi settings. 14 is this request's code, and the wireless-settings button
     * passes 15.
     */
    @Override
    public final void onClick(View view) {
        this.activity.openSettings("android.settings.WIFI_SETTINGS", 14);
    }
}
