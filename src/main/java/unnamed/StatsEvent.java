package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad report: a name and its values, in the order they were set.
 */
public class StatsEvent {
    public final String name;
    public final Map<String, Object> params = new LinkedHashMap<>();

    protected StatsEvent(String name, String globalId) {
        this.name = name;
        params.put("global_id", globalId);
    }

    protected final void put(RequestParameters request, String sourceTag) {
        params.put("source", sourceTag);
        if (request != null) {
            params.put("ad_unit_id", request.adUnitId);
            params.put("placement_id", request.placementId);
        }
    }

    public final StatsEvent withAdStyle(String adStyle) {
        params.put("ad_style", adStyle);
        return this;
    }

    protected final void put(RequestParameter request, String sourceKey) {
        params.put("source", sourceKey);
        if (request != null) {
            params.put("unit_id", request.unitId);
            params.put("placement_id", request.placementId);
        }
    }

    public final StatsEvent setExtra(String extra) {
        params.put("extra", extra);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + params;
    }
}
