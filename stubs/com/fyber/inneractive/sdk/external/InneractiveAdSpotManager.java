package com.fyber.inneractive.sdk.external;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. Makes spots; RESPONSES holds what a
 * caller serves each spot id (see InneractiveAdSpot).
 */
public final class InneractiveAdSpotManager {
    public static final Object SILENCE = new Object();
    public static final Map<String, Object> RESPONSES = new ConcurrentHashMap<>();
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
