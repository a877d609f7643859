package unnamed;

public final class ShowEvent extends StatsEvent {
    public ShowEvent(String globalId) {
        super("ad_show", globalId);
    }

    public ShowEvent setAdInfo(RequestParameters request, String adId, String sourceTag) {
        put(request, sourceTag);
        params.put("ad_id", adId);
        return this;
    }
}
