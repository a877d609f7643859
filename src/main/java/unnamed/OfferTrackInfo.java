/*
 * Collects an ad's tracking URLs from its extras at construction. For each key, a String under the
 * key and a String array under the key plus "_array" are both gathered, the single value first.
 * trackData is null when neither impression nor click URLs were found. Otherwise both lists are
 * set, and one of them may be empty.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tracking URLs an offer carried in its ad's extras ("athene_impression_url" or its "_array"
 * form, "athene_clickTracking" likewise). trackData stays null when it carried none.
 */
public final class OfferTrackInfo {
    public final Context context;
    public final TrackData trackData;

    public static final class TrackData {
        public final List<String> impressionUrls;
        public final List<String> clickUrls;

        TrackData(List<String> impressionUrls, List<String> clickUrls) {
            this.impressionUrls = impressionUrls;
            this.clickUrls = clickUrls;
        }
    }

    public OfferTrackInfo(Context context, BaseNativeAd ad) {
        this.context = context;
        List<String> impressions = urls(ad, "athene_impression_url");
        List<String> clicks = urls(ad, "athene_clickTracking");
        trackData = impressions.isEmpty() && clicks.isEmpty() ? null : new TrackData(impressions, clicks);
    }

    private static List<String> urls(BaseNativeAd ad, String key) {
        List<String> urls = new ArrayList<>();
        Object one = ad.extras.get(key);
        if (one instanceof String) {
            urls.add((String) one);
        }
        Object many = ad.extras.get(key + "_array");
        // Values of any other type under either key are ignored. For example, a String plus a
        // two-element array gives three URLs.
        if (many instanceof String[]) {
            urls.addAll(Arrays.asList((String[]) many));
        }
        return urls;
    }
}
