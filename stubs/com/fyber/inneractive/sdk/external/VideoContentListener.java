package com.fyber.inneractive.sdk.external;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls.
 */
public interface VideoContentListener {
    void onPlayerError();

    void onProgress(int position, int videoLength);

    void onCompleted();
}
