package com.belvoto.transfer.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reacts only when trimmed text goes between empty and non-empty. Typing "  " keeps hasText false
 * and calls nothing.
 */
final class TransferSessionActivity$10 implements TextWatcher {
    private boolean hasText;
    final TransferSessionActivity activity;

    TransferSessionActivity$10(TransferSessionActivity transferSessionActivity) {
        this.activity = transferSessionActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if ((editable.toString().trim().length() > 0) != this.hasText) {
            boolean z = !this.hasText;
            this.hasText = z;
            if (z) {
                TransferSessionActivity.access$3800(this.activity);
            } else {
                TransferSessionActivity.access$4000(this.activity);
            }
        }
    }
}
