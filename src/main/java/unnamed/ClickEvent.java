/*
 * An "ad_click" stats event. withParams calls put with the request and source key, adds "ad_id",
 * and returns this for chaining.
 */
package unnamed;

public final class ClickEvent extends StatsEvent {
    public ClickEvent(String globalId) {
        super("ad_click", globalId);
    }

    public ClickEvent withParams(RequestParameter request, String adId, String sourceKey) {
        put(request, sourceKey);
        params.put("ad_id", adId);
        return this;
    }
}
