/*
 * Builds an "ad_load" stats event keyed by a request id. withParams adds the request fields, the
 * error code's code and a description, and withResultCode adds the ad count.
 */
package unnamed;

public final class LoadEvent extends StatsEvent {
    public LoadEvent(String requestId) {
        super("ad_load", requestId);
    }

    public LoadEvent withParams(RequestParameter request, String sourceKey, ErrorCode result, String description) {
        put(request, sourceKey);
        params.put("result", result.code);
        params.put("description", description);
        return this;
    }

    public LoadEvent withResultCode(int adCount) {
        params.put("ad_count", adCount);
        return this;
    }
}
