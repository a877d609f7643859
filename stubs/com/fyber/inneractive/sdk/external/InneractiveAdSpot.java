package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. One ad spot. A request is answered on
 * the main thread from InneractiveAdSpotManager.RESPONSES for its spot id: a String (a banner
 * with that text), an InneractiveErrorCode, or SILENCE (no answer); with nothing there, NO_FILL.
 */
public class InneractiveAdSpot {
    private InneractiveAdViewUnitController unitController;
    private RequestListener listener;
    String bannerText;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    public void addUnitController(InneractiveAdViewUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public Object getSelectedUnitController() {
        return unitController;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object response = InneractiveAdSpotManager.RESPONSES.get(request.spotId);
                if (listener == null || response == InneractiveAdSpotManager.SILENCE) {
                    return;
                }
                if (response instanceof String) {
                    bannerText = (String) response;
                    listener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                } else {
                    listener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, response instanceof InneractiveErrorCode
                            ? (InneractiveErrorCode) response : InneractiveErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
