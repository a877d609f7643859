/*
 * Both public methods hand their URL list to request, which runs on a bolts background task and
 * calls each URL in order, one at a time.
 */
package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import bolts.Task;

/**
 * Requests an offer's impression or click tracking URLs in the background.
 */
public final class AtheneTrackReporter {

    public static void reportImpression(Context context, OfferTrackInfo.TrackData trackData) {
        request(trackData.impressionUrls);
    }

    public static void reportClick(Context context, OfferTrackInfo.TrackData trackData) {
        request(trackData.clickUrls);
    }

    private static void request(final List<String> urls) {
        Task.callInBackground(new java.util.concurrent.Callable<Void>() {
            @Override
            public Void call() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        // Sends the request and waits only for the status; the body is never read.
                        // Each URL gets 15 s to connect and 15 s to read, and any failure moves on
                        // to the next URL.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            }
        });
    }
}
