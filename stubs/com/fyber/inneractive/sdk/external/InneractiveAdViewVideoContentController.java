package com.fyber.inneractive.sdk.external;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. Video content of a banner; the stand-in's banners have none.
 */
public class InneractiveAdViewVideoContentController {
    VideoContentListener listener;
    Object renderer;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }

    public void setControlledRenderer(Object renderer) {
        this.renderer = renderer;
    }
}
