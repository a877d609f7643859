package com.fyber.inneractive.sdk.external;

import android.content.Context;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls.
 */
public final class InneractiveAdManager {
    static volatile String appId;

    /**
     * In this stub it only records the app id and ignores the context, unlike the Inneractive SDK,
     * which starts itself up here.
     */
    public static void initialize(Context context, String appId) {
        InneractiveAdManager.appId = appId;
    }
}
