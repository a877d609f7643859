package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
 * Stand-in for the Inneractive ad SDK (an ad service that can't be had here): only what the
 * banner adapter calls. Shows a loaded banner in a container: a
 * text view with the banner's text, whose click is the ad's click; binding it is its impression.
 */
public class InneractiveAdViewUnitController {
    InneractiveAdSpot spot;
    private InneractiveAdViewEventsListener listener;
    private TextView bannerView;

    /**
     * The controller is dropped in this stub, so its VideoContentListener never hears anything. In
     * the Inneractive SDK it is attached and receives the banner's video events.
     */
    public void addContentController(InneractiveAdViewVideoContentController controller) {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup container) {
        bannerView = new TextView(container.getContext());
        bannerView.setText(spot.bannerText);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(spot);
                }
            }
        });
        container.addView(bannerView);
        if (listener != null) {
            listener.onAdImpression(spot);
        }
    }

    public void unbindView(ViewGroup container) {
        if (container != null && bannerView != null) {
            container.removeView(bannerView);
        }
    }

    public void destroy() {
        listener = null;
        bannerView = null;
    }
}
