/*
 * Builds an "ad_impression" stats event keyed by a global id. Each setter stores the request's
 * fields through StatsEvent.put, adds the ad id and returns this for chaining.
 */
package unnamed;

public final class ImpressionEvent extends StatsEvent {
    public ImpressionEvent(String globalId) {
        super("ad_impression", globalId);
    }

    public ImpressionEvent setAdInfo(RequestParameters request, String sourceTag, String adId) {
        put(request, sourceTag);
        params.put("ad_id", adId);
        return this;
    }

    public ImpressionEvent withParams(RequestParameter request, String sourceKey, String adId) {
        put(request, sourceKey);
        params.put("ad_id", adId);
        return this;
    }
}
