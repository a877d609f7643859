package org.galvalor.stark.nativeads.adapter;

import unnamed.ErrorCode;

/**
 * Timeout for a BatNativeAd load. It marks the load timed out, then fails the listener once and
 * drops it so a later result is not delivered too.
 */
final class BatNative$BatNativeAd$1 implements Runnable {
    private BatNative.BatNativeAd nativeAd;

    BatNative$BatNativeAd$1(BatNative.BatNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public final void run() {
        nativeAd.timedOut = true;
        BatNative.BatNativeAd batNativeAd = nativeAd;
        if (batNativeAd.loadListener != null) {
            batNativeAd.loadListener.onLoadFailed(ErrorCode.NETWORK_TIMEOUT);
            batNativeAd.loadListener = null;
        }
    }
}
