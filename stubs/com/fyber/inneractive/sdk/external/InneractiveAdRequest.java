package com.fyber.inneractive.sdk.external;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. A request for one ad spot.
 */
public class InneractiveAdRequest {
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
