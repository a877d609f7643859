/*
 * Builds an "ad_load_result" stats event keyed by a global id. setRequestInfo records the request
 * fields, the result's code and the internal error text, and setAdCount records the number of ads.
 */
package unnamed;

public final class LoadResultEvent extends StatsEvent {
    public LoadResultEvent(String globalId) {
        super("ad_load_result", globalId);
    }

    public LoadResultEvent setRequestInfo(RequestParameters request, String sourceTag, ErrorCode result, String internalError) {
        put(request, sourceTag);
        params.put("result", result.code);
        params.put("internal_error", internalError);
        return this;
    }

    public LoadResultEvent setAdCount(int adCount) {
        params.put("ad_count", adCount);
        return this;
    }
}
