package com.fyber.inneractive.sdk.external;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. Why a request failed.
 */
public enum InneractiveErrorCode {
    NO_FILL,
    SERVER_INTERNAL_ERROR,
    SERVER_INVALID_RESPONSE,
    SDK_INTERNAL_ERROR,
    CANCELLED,
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT,
    LOAD_TIMEOUT,
    UNKNOWN_APP_ID,
    UNSPECIFIED
}
