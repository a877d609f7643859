package com.belvoto.transfer.ui.activity;

import bolts.Continuation;
import bolts.Task;

import com.ameliorate.fm.R;

import unnamed.ToastUtils;

/**
 * Task continuation that only shows the hotspot guide toast; the task's result is ignored.
 */
final class TransferSessionActivity$13 implements Continuation {
    final TransferSessionActivity activity;

    TransferSessionActivity$13(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ToastUtils.show(this.activity, R.string.open_wifi_ap_guide_hit);
        return null;
    }
}
