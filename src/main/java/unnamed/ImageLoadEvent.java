/*
 * An "ad_image_load" stats event that records the ad id and the result's code. setAdInfo and
 * withParams add the same fields, but one takes a RequestParameters and the other a
 * RequestParameter.
 */
package unnamed;

public final class ImageLoadEvent extends StatsEvent {
    public ImageLoadEvent(String globalId) {
        super("ad_image_load", globalId);
    }

    public ImageLoadEvent setAdInfo(RequestParameters request, String sourceTag, String adId, ErrorCode result) {
        put(request, sourceTag);
        params.put("ad_id", adId);
        params.put("result", result.code);
        return this;
    }

    public ImageLoadEvent withParams(RequestParameter request, String sourceKey, String adId, ErrorCode result) {
        put(request, sourceKey);
        params.put("ad_id", adId);
        params.put("result", result.code);
        return this;
    }
}
